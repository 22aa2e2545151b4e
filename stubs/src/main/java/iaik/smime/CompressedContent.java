/*
 * Stand-in of an outside library that no registry serves: an application/pkcs7-mime compressed-data
 * entity, expanded by BouncyCastle and parsed by javax.mail.
 */
package iaik.smime;

import iaik.cms.CMSException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;

public class CompressedContent {

  private final CMSCompressedData compressedData;

  CompressedContent(CMSCompressedData compressedData) {
    this.compressedData = compressedData;
  }

  /**
   * @return the content of the MIME entity that was compressed.
   * @throws CMSException if the data cannot be expanded.
   */
  public Object getContent() throws CMSException, MessagingException, IOException {
    byte[] entity;
    try {
      entity = compressedData.getContent(new ZlibExpanderProvider());
    } catch (org.bouncycastle.cms.CMSException e) {
      throw new CMSException("Compressed data cannot be expanded: " + e.getMessage());
    }
    return new MimeBodyPart(new ByteArrayInputStream(entity)).getContent();
  }

}
