/*
 * Stand-in of an outside library that no registry serves: thrown for a distinguished name that is
 * not RFC 2253 text.
 */
package iaik.utils;

public class RFC2253NameParserException extends Exception {

  private static final long serialVersionUID = 1L;

  public RFC2253NameParserException(String message) {
    super(message);
  }

}
