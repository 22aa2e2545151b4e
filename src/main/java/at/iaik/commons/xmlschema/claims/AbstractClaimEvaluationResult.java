package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.xmlschema.AbstractXMLObject;

/**
 * Shared namespace and optional claimIdentifier attribute for all claim result elements;
 * subclasses supply the local name and the parsing.
 */
public abstract class AbstractClaimEvaluationResult extends AbstractXMLObject {
 
  /** The static namespace. */
  public static final String PREFIX = "c";

  /** The static namespace. */
  public static final String URI = "http://reference.e-government.gv.at/namespace/claims/20090213#";

  /** Optional */
  private String claimIdentifier = null;
  
  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getPrefix()
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getURI()
   */
  public String getURI() {
    return URI;
  }

  /**
   * @return the claimIdentifier
   */
  public String getClaimIdentifier() {
    return claimIdentifier;
  }

  /**
   * @param claimIdentifier the claimIdentifier to set
   */
  public void setClaimIdentifier(String claimIdentifier) {
    this.claimIdentifier = claimIdentifier;
  }

}
