/*
 * Stand-in for a transform of an outside XML signature library that no registry serves: the
 * enveloped signature transform, which leaves the signature out of the signed data.
 */
package iaik.ixsil.algorithms;

public class TransformImplEnvelopedSignature extends Transform {

  @Override
  public String getAlgorithmURI() {
    return javax.xml.crypto.dsig.Transform.ENVELOPED;
  }

}
