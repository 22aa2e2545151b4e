package at.iaik.commons.moa.profile;

import asit.moa.client.verify.VerifySignatureClient;

/**
 * The connection to the signature verification service (MOA SP).
 */
public interface MOASPProfile extends MOAProfile {

  /**
   * @return a client that verifies at this profile's address with its trust profile.
   */
  VerifySignatureClient getMOASPClient();

}
