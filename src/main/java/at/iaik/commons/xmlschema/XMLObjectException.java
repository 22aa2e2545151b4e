package at.iaik.commons.xmlschema;

/**
 * Exception thrown when an XML object cannot be parsed or created.
 * 
 */
public class XMLObjectException extends Exception {

  /** The serial version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param message
   * @param exception
   */
  public XMLObjectException(String message, Exception exception) {
    // Wraps a cause while keeping its own message.
    super(message, exception);
  }

  /**
   * Constructor.
   * 
   * @param message
   */
  public XMLObjectException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param exception
   */
  public XMLObjectException(Exception exception) {
    // Used by the parsers to wrap XPath, reset and DOM failures.
    super(exception);
  }

  /**
   * Constructor.
   */
  public XMLObjectException() {
    super();
  }

}
