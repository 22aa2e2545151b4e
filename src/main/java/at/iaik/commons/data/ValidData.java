package at.iaik.commons.data;

/**
 * An object that can check whether its data is complete and valid.
 */
public interface ValidData {

  /**
   * Checks the data of this object.
   *
   * @throws InvalidDataException if the data is incomplete or invalid.
   */
  void validateData() throws InvalidDataException;

}
