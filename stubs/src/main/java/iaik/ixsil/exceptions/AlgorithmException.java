/*
 * Stand-in for an exception of an outside XML signature library that no registry serves: a
 * transform that can't be set up, e.g. a stylesheet that doesn't compile.
 */
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {

  private static final long serialVersionUID = 1L;

  public AlgorithmException(String message, Throwable cause) {
    super(message, cause);
  }

}
