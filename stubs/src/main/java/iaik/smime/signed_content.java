/*
 * Stand-in of an outside library that no registry serves: the javax.activation content handler
 * that gives a SignedContent for multipart/signed and application/pkcs7-signature.
 */
package iaik.smime;

import iaik.cms.CMSException;

import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.MessagingException;

public class signed_content extends SMimeContentHandler {

  public signed_content() {
    super(SignedContent.class, "multipart/signed");
  }

  @Override
  public Object getContent(DataSource ds) throws IOException {
    try {
      return new SignedContent(ds);
    } catch (MessagingException | CMSException e) {
      throw new IOException("No signed content: " + e.getMessage(), e);
    }
  }

}
