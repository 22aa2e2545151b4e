/*
 * Stand-in for a part of an outside signature server client library that no registry serves: one
 * reference of a signature to create, i.e. the data (a URI), how it is structured, the transforms
 * it passes and the meta info of the result.
 */
package asit.moa.client.sign;

import iaik.ixsil.algorithms.Transform;

public class SignReference {

  private MetaInfo metaInfo;
  private String reference;
  private int structure;
  private Transform[] transformations;

  public void setMetaInfo(MetaInfo metaInfo) {
    this.metaInfo = metaInfo;
  }

  /**
   * @param reference the URI of the signed data; "" is the whole document the signature is
   *          embedded in.
   */
  public void setReference(String reference) {
    this.reference = reference;
  }

  /**
   * @param structure 0: detached (the data stays where the reference points to), 1: enveloping
   *          (the data goes into the signature).
   */
  public void setStructure(int structure) {
    this.structure = structure;
  }

  public void setTransformations(Transform[] transformations) {
    this.transformations = transformations;
  }

  MetaInfo getMetaInfo() {
    return metaInfo;
  }

  String getReference() {
    return reference;
  }

  int getStructure() {
    return structure;
  }

  Transform[] getTransformations() {
    return transformations;
  }

}
