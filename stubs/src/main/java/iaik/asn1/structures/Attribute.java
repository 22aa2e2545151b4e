/*
 * Stand-in of an outside library that no registry serves: an attribute of a CMS signer, held as a
 * BouncyCastle attribute.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.cms.attributes.SigningTime;

public class Attribute {

  private final org.bouncycastle.asn1.cms.Attribute attribute;

  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    this.attribute = attribute;
  }

  /**
   * @return the first value, decoded: a {@link SigningTime} for the signing time attribute, else the
   *         {@link ASN1Object}.
   * @throws CodingException if the value does not decode as its type.
   */
  public Object getAttributeValue() throws CodingException {
    ASN1Object value = new ASN1Object(attribute.getAttrValues().getObjectAt(0).toASN1Primitive());
    if (ObjectID.signingTime.toASN1ObjectIdentifier().equals(attribute.getAttrType())) {
      return new SigningTime(value);
    }
    return value;
  }

}
