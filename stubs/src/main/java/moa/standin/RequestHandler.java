/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers one kind of request.
 */
package moa.standin;

import org.w3c.dom.Element;

public interface RequestHandler {

  /**
   * @param request the request element, the child of the SOAP body.
   * @param dataObject the bytes of the multipart part named "fileupload", or null.
   * @param server the server, for its trust profiles and key store.
   * @return the response element that goes into the SOAP body.
   * @throws MOAFault for an error that the server answers with a SOAP fault.
   */
  Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault;

}
