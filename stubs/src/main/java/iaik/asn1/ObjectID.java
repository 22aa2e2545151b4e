/*
 * Stand-in of an outside library that no registry serves: an ASN.1 object identifier, with the
 * values of BouncyCastle's constants.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSAttributes;

public class ObjectID {

  /**
   * The signing time attribute (PKCS #9).
   */
  public static final ObjectID signingTime = new ObjectID(CMSAttributes.signingTime);

  private final ASN1ObjectIdentifier oid;

  private ObjectID(ASN1ObjectIdentifier oid) {
    this.oid = oid;
  }

  /**
   * @return the identifier as BouncyCastle object identifier.
   */
  public ASN1ObjectIdentifier toASN1ObjectIdentifier() {
    return oid;
  }

}
