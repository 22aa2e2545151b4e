/*
 * Stand-in for an exception of an outside signature server client library that no registry serves:
 * a request that can't be built from what the client was given.
 */
package asit.moa.client.exception;

public class RequestException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequestException(String message) {
    super(message);
  }

}
