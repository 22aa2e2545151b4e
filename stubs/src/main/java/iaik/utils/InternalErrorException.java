/*
 * Stand-in of an outside library that no registry serves: an unchecked error for a state that
 * cannot happen.
 */
package iaik.utils;

public class InternalErrorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InternalErrorException(String message) {
    super(message);
  }

}
