package at.iaik.commons.data;

/**
 * Thrown when the data of an object is incomplete or invalid.
 */
public class InvalidDataException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked, so callers of validateData must handle or declare it.
   */
  public InvalidDataException(String message) {
    super(message);
  }

}
