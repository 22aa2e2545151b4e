/*
 * Stand-in for a part of an outside signature server client library that no registry serves: the
 * answer of the server to a VerifyXMLSignatureRequest.
 */
package asit.moa.client.verify;

import org.w3c.dom.Element;

public class VerifyResult {

  private final Element response;

  VerifyResult(Element response) {
    this.response = response;
  }

  /**
   * @return the moa:VerifyXMLSignatureResponse element with moa:SignerInfo, moa:SignatureCheck and
   *         moa:CertificateCheck.
   */
  public Element getVerifyXMLSignatureResponse() {
    return response;
  }

}
