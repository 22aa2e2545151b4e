/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a VerifyASICSignatureRequest.
 */
package moa.standin;

import org.w3c.dom.Element;

public class VerifyASICSignatureHandler implements RequestHandler {

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    throw new MOAFault("asic.0017", "The container holds no signature.");
  }

}
