/*
 * Stand-in of an outside library that no registry serves: thrown for bytes that BouncyCastle cannot
 * parse as the CMS structure asked for.
 */
package iaik.cms;

public class CMSParsingException extends CMSException {

  private static final long serialVersionUID = 1L;

  public CMSParsingException(String message) {
    super(message);
  }

}
