/*
 * Stand-in of an outside library that no registry serves: how a CMS signer names its certificate.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;

public interface CertificateIdentifier {

  /**
   * @return the identifier as ASN.1: an IssuerAndSerialNumber sequence or a [0] subject key
   *         identifier.
   */
  ASN1Object toASN1Object();

}
