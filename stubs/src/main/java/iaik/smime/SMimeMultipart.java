/*
 * Stand-in of an outside library that no registry serves: a multipart that may hold S/MIME parts,
 * parsed by javax.mail.
 */
package iaik.smime;

import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {

  private static final String[] SMIME_TYPES = { "application/pkcs7-signature", "application/x-pkcs7-signature",
      "application/pkcs7-mime", "application/x-pkcs7-mime", "application/pkcs10", "application/x-pkcs10" };

  /**
   * @param ds the multipart; without a boundary parameter, the first line starting with "--" is
   *          taken as boundary.
   */
  public SMimeMultipart(DataSource ds) throws MessagingException {
    super(ds);
  }

  /**
   * @param recursive whether the parts of nested multiparts are checked too.
   * @return true if a part is of an S/MIME content type.
   */
  public boolean checkForSMimeParts(boolean recursive) throws MessagingException, IOException {
    for (int i = 0; i < getCount(); i++) {
      BodyPart part = getBodyPart(i);
      ContentType type = new ContentType(part.getContentType());
      for (String smimeType : SMIME_TYPES) {
        if (type.match(smimeType)) {
          return true;
        }
      }
      if (recursive && type.getPrimaryType().equalsIgnoreCase("multipart")
          && new SMimeMultipart(part.getDataHandler().getDataSource()).checkForSMimeParts(true)) {
        return true;
      }
    }
    return false;
  }

}
