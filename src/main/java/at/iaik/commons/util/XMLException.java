package at.iaik.commons.util;

/**
 * An unchecked exception for failures while parsing, validating, transforming or searching XML.
 */
public class XMLException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Extends RuntimeException, so callers of the XML helpers need not catch or declare it.
   */
  public XMLException(String message) {
    super(message);
  }

  public XMLException(String message, Throwable cause) {
    super(message, cause);
  }

  public XMLException(Throwable cause) {
    super(cause);
  }

}
