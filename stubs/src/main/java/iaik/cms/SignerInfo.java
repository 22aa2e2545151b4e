/*
 * Stand-in of an outside library that no registry serves: one signer of a CMS SignedData, held as a
 * BouncyCastle SignerInformation.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.SignerInformation;

public class SignerInfo {

  private final SignerInformation signer;

  public SignerInfo(SignerInformation signer) {
    this.signer = signer;
  }

  /**
   * @return the signed attribute of that type, or null if there is none.
   */
  public Attribute getSignedAttribute(ObjectID type) {
    return getAttribute(signer.getSignedAttributes(), type);
  }

  /**
   * @return the unsigned attribute of that type, or null if there is none.
   */
  public Attribute getUnsignedAttribute(ObjectID type) {
    return getAttribute(signer.getUnsignedAttributes(), type);
  }

  public CertificateIdentifier getSignerIdentifier() {
    return () -> new ASN1Object(signer.toASN1Structure().getSID().toASN1Primitive());
  }

  private static Attribute getAttribute(AttributeTable table, ObjectID type) {
    org.bouncycastle.asn1.cms.Attribute attribute = table == null ? null : table.get(type.toASN1ObjectIdentifier());
    return attribute == null ? null : new Attribute(attribute);
  }

}
