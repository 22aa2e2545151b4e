package at.iaik.commons.moa;

/**
 * An unchecked exception for failures while talking to the signature server (MOA SS, MOA SP): a
 * request that can't be built or sent, or an error that the server answers.
 */
public class MOAException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so callers of the server need not declare it; the cause is kept.
   */
  public MOAException(String message, Throwable cause) {
    super(message, cause);
  }

}
