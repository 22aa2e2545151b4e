/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. An error that the server answers with a SOAP fault whose detail holds
 * moa:ErrorResponse with the error code and message.
 */
package moa.standin;

public class MOAFault extends Exception {

  private static final long serialVersionUID = 1L;

  private final String code;

  public MOAFault(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

}
