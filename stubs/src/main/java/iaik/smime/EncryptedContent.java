/*
 * Stand-in of an outside library that no registry serves: an application/pkcs7-mime enveloped-data
 * entity, held as a BouncyCastle CMSEnvelopedData.
 */
package iaik.smime;

import org.bouncycastle.cms.CMSEnvelopedData;

public class EncryptedContent {

  /**
   * @param envelopedData the parsed entity; its callers only tell the entities apart by their class.
   */
  EncryptedContent(CMSEnvelopedData envelopedData) {
  }

}
