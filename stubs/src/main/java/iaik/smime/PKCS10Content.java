/*
 * Stand-in of an outside library that no registry serves: an application/pkcs10 certificate
 * request, held as a BouncyCastle PKCS10CertificationRequest.
 */
package iaik.smime;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class PKCS10Content {

  /**
   * @param request the parsed request; its callers only tell the entities apart by their class.
   */
  PKCS10Content(PKCS10CertificationRequest request) {
  }

}
