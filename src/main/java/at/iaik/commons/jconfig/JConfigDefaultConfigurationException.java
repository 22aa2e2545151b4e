package at.iaik.commons.jconfig;

/**
 * Thrown when a {@link JConfigDefaultConfiguration} cannot be loaded.
 */
public class JConfigDefaultConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public JConfigDefaultConfigurationException(String message) {
    super(message);
  }

  /**
   * Keeps the cause; the message becomes the cause's toString.
   */
  public JConfigDefaultConfigurationException(Exception cause) {
    super(cause);
  }

}
