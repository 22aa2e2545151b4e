/*
 * Stand-in of an outside library that no registry serves: a signed S/MIME entity, either a
 * multipart/signed (explicit) or an application/pkcs7-mime signed-data (implicit). The MIME parts
 * are handled by javax.mail, the CMS SignedData by BouncyCastle.
 */
package iaik.smime;

import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class SignedContent {

  private final String contentType;

  /** The multipart/signed with the data as first and the signature as second part; null if implicit. */
  private final MimeMultipart multipart;

  private final SignedData signedData;

  /**
   * @param ds a multipart/signed entity, or the DER encoded SignedData of an implicit signature.
   */
  SignedContent(DataSource ds) throws IOException, MessagingException, CMSException {
    contentType = ds.getContentType();
    if (new ContentType(contentType).match("multipart/signed")) {
      multipart = new MimeMultipart(ds);
      signedData = new SignedData(multipart.getBodyPart(1).getInputStream());
    } else {
      multipart = null;
      signedData = new SignedData(ds.getInputStream());
    }
  }

  public String getContentType() {
    return contentType;
  }

  /**
   * @return "certs-only" if the SignedData has no signer, else "signed-data".
   */
  public String getSMimeType() {
    return signedData.getSignerInfos().length == 0 ? "certs-only" : "signed-data";
  }

  public SignerInfo[] getSignerInfos() {
    return signedData.getSignerInfos();
  }

  public Certificate[] getCertificates() {
    return signedData.getCertificates();
  }

  /**
   * @throws CMSException if the signature includes no such certificate.
   */
  public X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber) throws CMSException {
    return signedData.getCertificate(issuerAndSerialNumber);
  }

  /**
   * Replaces the certificates included in the signature.
   */
  public void setCertificates(Certificate[] certificates) {
    signedData.setCertificates(certificates);
    if (multipart != null) {
      try {
        InternetHeaders headers = new InternetHeaders();
        headers.setHeader("Content-Type", multipart.getBodyPart(1).getContentType());
        headers.setHeader("Content-Transfer-Encoding", "base64");
        BodyPart signature = new MimeBodyPart(headers, Base64.getMimeEncoder().encode(signedData.getEncoded()));
        multipart.removeBodyPart(1);
        multipart.addBodyPart(signature);
      } catch (MessagingException | IOException e) {
        throw new IllegalStateException("Signature part cannot be replaced: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Writes the multipart/signed entity with its Content-Type header if explicit, else the DER
   * encoded SignedData.
   */
  public void writeTo(OutputStream os) throws IOException, MessagingException {
    if (multipart != null) {
      os.write(("Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      multipart.writeTo(os);
    } else {
      os.write(signedData.getEncoded());
    }
  }

}
