package at.iaik.commons.util;

/**
 * A checked exception of {@link XMLUtil}, e.g. for an XPath expression that cannot be evaluated.
 */
public class XMLUtilException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Throwable takes the message from the cause's toString() for this constructor.
   */
  public XMLUtilException(Throwable cause) {
    super(cause);
  }

}
