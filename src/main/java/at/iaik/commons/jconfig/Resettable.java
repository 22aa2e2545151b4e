package at.iaik.commons.jconfig;

/**
 * An object that can be reset to its initial state.
 */
public interface Resettable {

  /**
   * Resets the object to its initial state.
   *
   * @throws CannotResetException if the object cannot be reset.
   */
  void reset() throws CannotResetException;

}
