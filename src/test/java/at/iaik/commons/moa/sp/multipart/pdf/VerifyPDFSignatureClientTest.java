/*
 * Builds a one-page PDF with an invisible detached PKCS#7 signature and checks what
 * VerifyPDFSignatureClient reports for it from the server at url. The inherited StandIn members
 * SIGNER, url, cms and assertFailsBeforeSending supply the key, the endpoint, the CMS blob and the
 * failure check. signedPdf writes the plain PDF with iText, reserves a signature slot, signs the
 * byte ranges the slot leaves out and fills the slot. The first test sends that PDF and checks the
 * reported properties; the second sends no PDF and expects a client exception.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.moa.sp.multipart.StandIn;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VerifyPDFSignatureClientTest extends StandIn {

  /** A PDF titled "Original title", signed by the key with an invisible signature. */
  private static byte[] signedPdf(Key key) throws Exception {
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    Document document = new Document();
    PdfWriter.getInstance(document, plain);
    document.addTitle("Original title");
    document.open();
    document.add(new Paragraph("Hello"));
    document.close();
    ByteArrayOutputStream signed = new ByteArrayOutputStream();
    PdfStamper stamper = PdfStamper.createSignature(new PdfReader(plain.toByteArray()), signed, '\0');
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    PdfSignature dictionary = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
    dictionary.setDate(new PdfDate(Calendar.getInstance()));
    appearance.setCryptoDictionary(dictionary);
    // Reserves the Contents hex string: 8192 bytes take 16384 hex digits, plus 2 for the angle
    // brackets, which makes 16386 characters.
    appearance.preClose(Map.of(PdfName.CONTENTS, 8192 * 2 + 2));
    // getRangeStream yields the file without the reserved Contents slot, which is exactly what the
    // signature has to cover.
    byte[] cms = cms(appearance.getRangeStream().readAllBytes(), false, key);
    PdfDictionary update = new PdfDictionary();
    // Arrays.copyOf pads the CMS with zero bytes to exactly 8192, so its hex form fills the 16386
    // characters reserved above.
    update.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(cms, 8192)).setHexWriting(true));
    appearance.close(update);
    return signed.toByteArray();
  }

  @Test
  void goodSignatureVerifiesWithItsProperties() throws Exception {
    VerifyPDFSignatureClient client = new VerifyPDFSignatureClient();
    client.setPdfSignature(signedPdf(SIGNER));
    client.setTrustProfileID("test");
    Date dateOfVerification = new Date();
    client.setDateOfVerification(dateOfVerification);
    // The PDF holds a single signature, so one result comes back.
    List<PDFSignatureResult> results = client.sendVerifyPDFSignatureRequest(url).getPdfSignatureResults();
    assertEquals(1, results.size());
    PDFSignatureResult result = results.get(0);
    // Code 0 for both checks means the server accepted the signature value and the certificate
    // chain.
    assertEquals(0, result.getSignatureCheckCode());
    assertEquals(0, result.getCertificateCheckCode());
    assertEquals("CN=Signer,O=Test", result.getSubjectName().getRFC2253String());
    assertEquals("CN=Test CA,O=Test", result.getIssuerName().getRFC2253String());
    assertEquals(SIGNER.certificate.getSerialNumber(), result.getSubjectSerialNumber());
    // No bytes follow the signed revision, so the two byte ranges run from offset 0 to the end of
    // the file, in the form "0 n n n" that the pattern checks.
    assertTrue(result.isSignatureCoversFullPDF());
    assertTrue(result.getSignatureByteRange().matches("0 \\d+ \\d+ \\d+"));
    assertEquals("SHA256withRSA", result.getSignatureAlgorithm());
    assertNotNull(result.getSignatureDate());
    // The date set on the client comes back unchanged in the result.
    assertEquals(dateOfVerification, result.getDateOfVerification());
  }

  @Test
  void requestWithoutPdfFailsBeforeSending() throws Exception {
    VerifyPDFSignatureClient client = new VerifyPDFSignatureClient();
    client.setTrustProfileID("test");
    // Only a trust profile is set and the PDF signature is missing, so the send must throw
    // VerifyCMSSignatureClientException.
    assertFailsBeforeSending(VerifyCMSSignatureClientException.class, () -> client.sendVerifyPDFSignatureRequest(url));
  }
}
