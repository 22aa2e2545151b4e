package at.iaik.commons;

/**
 * An unchecked exception of this library.
 */
public class CommonsIAIKRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so callers need not declare it; only the message is kept.
   */
  public CommonsIAIKRuntimeException(String message) {
    super(message);
  }

}
