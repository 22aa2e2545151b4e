/*
 * Stand-in of an outside library that no registry serves: the javax.activation content handler for
 * application/pkcs7-mime. By the CMS content type, handed on to BouncyCastle, it gives a
 * SignedContent (signed-data and certs-only), an EncryptedContent (enveloped-data) or a
 * CompressedContent (compressed-data).
 */
package iaik.smime;

import iaik.cms.CMSException;

import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;

public class encrypted_content extends SMimeContentHandler {

  public encrypted_content() {
    super(EncryptedContent.class, "application/pkcs7-mime");
  }

  @Override
  public Object getContent(DataSource ds) throws IOException {
    byte[] cms = ds.getInputStream().readAllBytes();
    try {
      ASN1ObjectIdentifier type = ContentInfo.getInstance(cms).getContentType();
      if (CMSObjectIdentifiers.signedData.equals(type)) {
        return new SignedContent(new ByteArrayDataSource(cms, ds.getContentType()));
      } else if (CMSObjectIdentifiers.envelopedData.equals(type)) {
        return new EncryptedContent(new CMSEnvelopedData(cms));
      } else if (CMSObjectIdentifiers.compressedData.equals(type)) {
        return new CompressedContent(new CMSCompressedData(cms));
      }
      throw new IOException("Unsupported CMS content type " + type + ".");
    } catch (IllegalArgumentException | org.bouncycastle.cms.CMSException | MessagingException | CMSException e) {
      throw new IOException("No CMS content: " + e.getMessage(), e);
    }
  }

}
