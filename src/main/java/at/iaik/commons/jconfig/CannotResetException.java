package at.iaik.commons.jconfig;

/**
 * Thrown when an object cannot be reset.
 */
public class CannotResetException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked; thrown from Resettable.reset when the initial state cannot be restored.
   */
  public CannotResetException(String message) {
    super(message);
  }

}
