/*
 * Stand-in for a transform of an outside XML signature library that no registry serves: inclusive
 * canonical XML 1.0 without comments.
 */
package iaik.ixsil.algorithms;

import javax.xml.crypto.dsig.CanonicalizationMethod;

public class TransformImplCanonicalXML extends Transform {

  @Override
  public String getAlgorithmURI() {
    return CanonicalizationMethod.INCLUSIVE;
  }

}
