/*
 * Stand-in of an outside library that no registry serves: the signing time attribute value, decoded
 * by BouncyCastle's CMS time.
 */
package iaik.cms.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.util.Date;

import org.bouncycastle.asn1.cms.Time;

public class SigningTime {

  private final Date date;

  /**
   * @param value a UTCTime or GeneralizedTime.
   * @throws CodingException if the value is no time.
   */
  public SigningTime(ASN1Object value) throws CodingException {
    try {
      date = Time.getInstance(value.toASN1Primitive()).getDate();
    } catch (IllegalArgumentException | IllegalStateException e) {
      throw new CodingException("No signing time: " + e.getMessage());
    }
  }

  /**
   * @return the signing time.
   */
  public Date get() {
    return date;
  }

}
