package at.iaik.commons.data;

/**
 * An object that can tell whether it holds any data.
 */
public interface Empty {

  /**
   * @return true if the object holds no data, otherwise false.
   */
  boolean isEmpty();

}
