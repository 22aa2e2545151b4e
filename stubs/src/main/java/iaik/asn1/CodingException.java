/*
 * Stand-in of an outside library that no registry serves: thrown for an ASN.1 value that cannot be
 * decoded into the structure asked for.
 */
package iaik.asn1;

public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  public CodingException(String message) {
    super(message);
  }

}
