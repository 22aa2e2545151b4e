/*
 * Stand-in of an outside library (the signature server's client) that no registry serves: the
 * exception its clients throw when they cannot be set up or a request fails.
 */
package asit.moa.client.exception;

public class ClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public ClientException(String message) {
    super(message);
  }

  public ClientException(String message, Throwable cause) {
    super(message, cause);
  }

}
