/*
 * Stand-in of an outside library that no registry serves: an ASN.1 value, held as a BouncyCastle
 * ASN1Primitive.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Object {

  private final ASN1Primitive primitive;

  public ASN1Object(ASN1Primitive primitive) {
    this.primitive = primitive;
  }

  /**
   * @return the value as BouncyCastle primitive.
   */
  public ASN1Primitive toASN1Primitive() {
    return primitive;
  }

}
