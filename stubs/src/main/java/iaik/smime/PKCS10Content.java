/*
 * Stand-in of an outside library that no registry serves: an application/pkcs10 certificate
 * request, held as a BouncyCastle PKCS10CertificationRequest.
 */
package iaik.smime;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class PKCS10Content {

  private final PKCS10CertificationRequest request;

  PKCS10Content(PKCS10CertificationRequest request) {
    this.request = request;
  }

  @Override
  public String toString() {
    return "PKCS10Content of " + request.getSubject();
  }

}
