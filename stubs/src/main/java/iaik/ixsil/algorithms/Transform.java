/*
 * Stand-in for the transforms of an outside XML signature library that no registry serves: a
 * transform names its XML-DSig algorithm and writes its parameters into a dsig:Transform element,
 * which the signature server (javax.xml.crypto.dsig there) applies.
 */
package iaik.ixsil.algorithms;

import org.w3c.dom.Element;

public abstract class Transform {

  /**
   * @return the XML-DSig algorithm URI of this transform.
   */
  public abstract String getAlgorithmURI();

  /**
   * Writes the parameters of this transform as children of the given dsig:Transform element; none
   * by default.
   */
  public void appendParameters(Element transformElement) {
  }

}
