/*
 * Stand-in of an outside library that no registry serves: an application/pkcs7-mime enveloped-data
 * entity, held as a BouncyCastle CMSEnvelopedData.
 */
package iaik.smime;

import org.bouncycastle.cms.CMSEnvelopedData;

public class EncryptedContent {

  private final CMSEnvelopedData envelopedData;

  EncryptedContent(CMSEnvelopedData envelopedData) {
    this.envelopedData = envelopedData;
  }

  @Override
  public String toString() {
    return "EncryptedContent for " + envelopedData.getRecipientInfos().size() + " recipient(s)";
  }

}
