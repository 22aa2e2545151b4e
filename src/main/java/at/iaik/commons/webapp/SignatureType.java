package at.iaik.commons.webapp;

/**
 * The signature formats a web application creates or verifies.
 */
public enum SignatureType {

  /** XML signature */
  XML,

  /** CMS signature */
  CMS,

  /** PDF signature */
  PDF

}
