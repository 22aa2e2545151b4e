package at.iaik.commons.securitylayer;

/**
 * Exception thrown when a security layer response cannot be read.
 * 
 */
public class SecurityLayerException extends Exception {

  /** The serial version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param message
   */
  public SecurityLayerException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param exception
   */
  public SecurityLayerException(Exception exception) {
    // getMessage then gives the cause's toString rather than a message of its own.
    super(exception);
  }

}
