package at.iaik.commons.moa.profile;

import asit.moa.client.sign.CreateSignatureClient;

/**
 * The connection to the signature creation service (MOA SS) and the key it signs with.
 */
public interface MOASSProfile extends MOAProfile {

  /**
   * Set it before getMOASSClient, which signs with this key; callers must expect a null client.
   */
  String getKeyIdentifier();

  void setKeyIdentifier(String keyIdentifier);

  /**
   * @return a client that signs with the key identifier at this profile's address, or null if
   *         none can be made.
   */
  CreateSignatureClient getMOASSClient();

}
