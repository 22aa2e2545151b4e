/*
 * Stand-in of an outside library that no registry serves: a certificate named by issuer and serial
 * number, decoded by BouncyCastle.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.SignerId;

public class IssuerAndSerialNumber {

  private final org.bouncycastle.asn1.cms.IssuerAndSerialNumber value;

  /**
   * @param obj an IssuerAndSerialNumber sequence.
   * @throws CodingException if obj is no such sequence.
   */
  public IssuerAndSerialNumber(ASN1Object obj) throws CodingException {
    try {
      value = org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(obj.toASN1Primitive());
    } catch (IllegalArgumentException e) {
      throw new CodingException("No IssuerAndSerialNumber: " + e.getMessage());
    }
  }

  public Name getIssuer() {
    try {
      return new Name(new X500Principal(value.getName().getEncoded(ASN1Encoding.DER)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public BigInteger getSerialNumber() {
    return value.getSerialNumber().getValue();
  }

  /**
   * @return a selector of the certificates this names.
   */
  SignerId toSelector() {
    return new SignerId(value.getName(), getSerialNumber());
  }

  @Override
  public String toString() {
    return "Serial: " + getSerialNumber() + ", Issuer: " + getIssuer();
  }

}
