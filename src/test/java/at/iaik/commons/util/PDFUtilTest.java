/*
 * Checks PDFUtil's recognition of PDF bytes, its counting and naming of the signatures in a PDF,
 * and its rendering of XML through an XSL-FO stylesheet into a PDF. plainPDF() builds an unsigned
 * one-page document and sign() adds one signature to given bytes, so nesting the two calls gives a
 * PDF signed twice. text() parses the result again and extracts page 1, which lets the rendering
 * tests check content by substring. The rendering tests send the same XML and XSL pair through
 * createPDF and through the toPDF overloads, one of which also takes a configuration file and an
 * accessibility flag.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.moa.sp.multipart.StandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.xml.transform.TransformerConfigurationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class PDFUtilTest {

  /**
   * The note element's text is what the stylesheet writes onto the page and what the rendering
   * tests then look for on page 1.
   */
  private static final byte[] XML = "<note>Hello from XML</note>".getBytes(StandardCharsets.UTF_8);

  /** A stylesheet that puts the note's text on a page of the configured default size. */
  private static final byte[] XSL = ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
      + " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:template match='/'><fo:root xml:lang='en'>"
      + "<fo:layout-master-set><fo:simple-page-master master-name='page'>"
      + "<fo:region-body margin='2cm'/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference='page'><fo:flow flow-name='xsl-region-body'>"
      + "<fo:block><xsl:value-of select='/note'/></fo:block></fo:flow></fo:page-sequence>"
      + "</fo:root></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8);

  /**
   * Builds a new PdfReader on every call and returns the text of page 1 only, since page numbers
   * here start at 1.
   */
  private static String text(byte[] pdf) throws Exception {
    return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
  }

  /**
   * Builds an in-memory PDF with one paragraph and no signature field, so the signature tests have
   * a zero baseline.
   */
  private static byte[] plainPDF() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Document document = new Document();
    // The writer must be bound to the document and the stream before open(), or the paragraph
    // would not be written into out.
    PdfWriter.getInstance(document, out);
    // The bytes are complete only after close() finishes the file, which is why toByteArray is
    // called last.
    document.open();
    document.add(new Paragraph("unsigned"));
    document.close();
    return out.toByteArray();
  }

  /**
   * Adds one signature made with the STRANGER key and certificate and no CRLs; append decides
   * whether the stamper rewrites the file or adds an incremental update after the existing bytes.
   */
  private static byte[] sign(byte[] pdf, boolean append) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // '\0' keeps the input's PDF version and the null temp file keeps the work in memory; append
    // must be true when the input is already signed, because a full rewrite would break the
    // earlier signature.
    PdfStamper stamper = PdfStamper.createSignature(new PdfReader(pdf), out, '\0', null, append);
    stamper.getSignatureAppearance().setCrypto(StandIn.STRANGER.privateKey,
        new Certificate[] { StandIn.STRANGER.certificate }, null, PdfSignatureAppearance.WINCER_SIGNED);
    // close() computes and embeds the signature, so out holds a signed file only after this call.
    stamper.close();
    return out.toByteArray();
  }

  @Test
  void isPDF() throws Exception {
    assertTrue(PDFUtil.isPDF(plainPDF()));
    // A bare header is not enough for isPDF, and null input gives false rather than an exception.
    assertFalse(PDFUtil.isPDF("%PDF".getBytes(StandardCharsets.US_ASCII)));
    assertFalse(PDFUtil.isPDF("<xml/>".getBytes(StandardCharsets.US_ASCII)));
    assertFalse(PDFUtil.isPDF(null));
  }

  @Test
  void adobeSignatures() throws Exception {
    byte[] unsigned = plainPDF();
    // The first signature is made with a full rewrite of the unsigned file and the second is
    // appended, so the result carries two signature fields.
    byte[] signedTwice = sign(sign(unsigned, false), true);

    // Each call gets its own stream, because each method reads the stream it is given.
    assertArrayEquals(new String[] {}, PDFUtil.getAdobeSignatureNames(new ByteArrayInputStream(unsigned)));
    assertEquals(0, PDFUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(unsigned)));
    assertFalse(PDFUtil.isAdobeSigned(new ByteArrayInputStream(unsigned)));

    String[] names = PDFUtil.getAdobeSignatureNames(new ByteArrayInputStream(signedTwice));
    // Sorted so the check does not depend on the order the names come back in; Signature1 and
    // Signature2 are the field names the stamper chose.
    Arrays.sort(names);
    assertArrayEquals(new String[] { "Signature1", "Signature2" }, names);
    assertEquals(2, PDFUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(signedTwice)));
    assertTrue(PDFUtil.isAdobeSigned(new ByteArrayInputStream(signedTwice)));
  }

  @Test
  void xmlToPDF() throws Exception {
    byte[] created = PDFUtil.createPDF(XML, XSL);
    assertTrue(PDFUtil.isPDF(created));
    assertTrue(text(created).contains("Hello from XML"));
    // Without the accessibility flag the catalog has no structure tree root, so the result is not
    // a tagged PDF.
    assertFalse(new PdfReader(created).getCatalog().contains(PdfName.STRUCTTREEROOT));
    assertTrue(text(PDFUtil.toPDF(XML, XSL)).contains("Hello from XML"));
  }

  @Test
  void xmlToAccessiblePDFWithConfiguration(@TempDir Path dir) throws Exception {
    File configuration = dir.resolve("fop.xconf").toFile();
    // The configuration sets the default page to 80 mm wide and 100 mm tall, and the stylesheet's
    // page master gives no size of its own, so this default applies.
    Files.writeString(configuration.toPath(), "<fop version='1.0'><default-page-settings height='100mm' width='80mm'/></fop>");

    PdfReader pdf = new PdfReader(PDFUtil.toPDF(XML, XSL, configuration, true));
    // 80 mm in points is 80 × 72 / 25.4 ≈ 226.8; the tolerance of 0.5 allows for rounding in the
    // page box.
    assertEquals(80 * 72 / 25.4, pdf.getPageSize(1).getWidth(), 0.5);
    // With the flag set to true the catalog does hold a structure tree root.
    assertTrue(pdf.getCatalog().contains(PdfName.STRUCTTREEROOT));
    assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Hello from XML"));
  }

  @Test
  void stylesheetThatIsNotXSL() {
    // A stylesheet that XSLT cannot compile surfaces as PDFException, with the transformer's
    // configuration error kept as its cause.
    PDFException e = assertThrows(PDFException.class,
        () -> PDFUtil.toPDF(XML, "<not-xsl/>".getBytes(StandardCharsets.UTF_8)));
    assertInstanceOf(TransformerConfigurationException.class, e.getCause());
  }

}
