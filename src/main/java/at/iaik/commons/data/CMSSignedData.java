package at.iaik.commons.data;

import at.iaik.commons.util.ConvertUtil;

import iaik.smime.SignedContent;

/**
 * The CMS signature of a signed S/MIME content and the data it signs. An implicit signature holds
 * the data itself, so the signed data is null then.
 */
public class CMSSignedData {

  private byte[] signature;

  /**
   * Null for an implicit signature, whose CMS structure holds the data itself.
   */
  private byte[] signedData;

  private SignedContent signedContent;

  /**
   * Leaves all fields null; toString then shows "none" for both.
   */
  public CMSSignedData() {
  }

  /**
   * @param cms the CMS SignedData of an implicit signature, holding the signed data.
   * @param signedContent the signed content it was taken from.
   */
  public CMSSignedData(byte[] cms, SignedContent signedContent) {
    // The signed data is null because the CMS structure itself holds it.
    this(cms, null, signedContent);
  }

  /**
   * @param signature the CMS SignedData of an explicit signature.
   * @param signedData the data it signs.
   * @param signedContent the signed content it was taken from.
   */
  public CMSSignedData(byte[] signature, byte[] signedData, SignedContent signedContent) {
    this.signature = signature;
    this.signedData = signedData;
    this.signedContent = signedContent;
  }

  /**
   * @return the DER encoded CMS SignedData.
   */
  public byte[] getSignature() {
    return signature;
  }

  /**
   * @return the data an explicit signature signs, or null if the signature holds it.
   */
  public byte[] getSignedData() {
    return signedData;
  }

  /**
   * @param verbose whether the bytes are shown in Base64, or only their lengths.
   */
  public String toString(boolean verbose) {
    return "CMSSignedData [ signature: " + toString(signature, verbose) + ", signed data: "
        + toString(signedData, verbose) + " ]";
  }

  /**
   * Null gives "none", so a missing array stays apart from an empty one ("0 bytes"); {1, 2, 3}
   * gives "AQID" verbose and "3 bytes" otherwise.
   */
  private static String toString(byte[] data, boolean verbose) {
    if (data == null) {
      return "none";
    }
    return verbose ? ConvertUtil.toBase64String(data) : data.length + " bytes";
  }

}
