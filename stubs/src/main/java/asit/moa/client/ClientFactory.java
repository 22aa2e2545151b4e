/*
 * Stand-in for the factory of an outside signature server client library that no registry serves:
 * the signature creation client and the parts of its request.
 */
package asit.moa.client;

import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;

public final class ClientFactory {

  private ClientFactory() {
  }

  /**
   * @return a new client without address and key identifier.
   */
  public static CreateSignatureClient getSignatureClient() {
    return new CreateSignatureClient();
  }

  public static MetaInfo getMetaInfo(String mimeType, String description) {
    return new MetaInfo(mimeType, description);
  }

  public static SignReference getSignReference() {
    return new SignReference();
  }

  public static SingleSignatureInfo getSingleSignatureInfo() {
    return new SingleSignatureInfo();
  }

}
