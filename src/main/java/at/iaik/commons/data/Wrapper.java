package at.iaik.commons.data;

/**
 * Holds a value, so that a method can hand back a value besides its result.
 *
 * @param <T> the type of the wrapped value.
 */
public class Wrapper<T> {

  /**
   * Null until wrap is called; a later wrap replaces the value.
   */
  private T value;

  public Wrapper() {
  }

  /**
   * @param value the value to hold.
   */
  public void wrap(T value) {
    this.value = value;
  }

  /**
   * @return the value held, or null if none was wrapped.
   */
  public T unwrap() {
    return this.value;
  }

}
