/*
 * Runs MOAUtil against a local MOAStandInServer that holds trust profile "test" with the CA
 * certificate and the key "signer". start writes the trust folder and a PKCS#12 key store into the
 * shared temporary folder, starts the server and puts url and the verification URL into PROFILE,
 * so the tests depend on it having run. Documents are signed through the server's
 * SignatureCreation service. They are then checked both locally with the signer's public key and
 * through the server's verification, whose check codes show the effect of time and tampering.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.moa.sp.multipart.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Date;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import moa.standin.MOAStandInServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MOAUtilTest {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
  private static final String DOCUMENT = "<root><a>text</a></root>";
  private static final NamespaceContextImpl NS = new NamespaceContextImpl("dsig", DSIG);

  /**
   * Static, so the folder lasts for the whole class while the server reads from it.
   */
  @TempDir
  static File folder;
  private static MOAStandInServer server;
  private static String url;
  private static final Profile PROFILE = new Profile();

  /** The stand-in with trust profile "test" (the CA) and key "signer" (issued by the CA). */
  @BeforeAll
  static void start() throws Exception {
    char[] password = "secret".toCharArray();
    // The CA goes under trust/test, matching the trust profile ID test used by the requests.
    new File(folder, "trust/test").mkdirs();
    Files.write(new File(folder, "trust/test/ca.cer").toPath(), StandIn.CA.certificate.getEncoded());
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    // The key entry carries the chain up to the CA, so the signer's path can reach the trusted
    // certificate.
    keyStore.setKeyEntry("signer", StandIn.SIGNER.privateKey, password,
        new Certificate[] { StandIn.SIGNER.certificate, StandIn.CA.certificate });
    File keyStoreFile = new File(folder, "keys.p12");
    try (OutputStream out = new FileOutputStream(keyStoreFile)) {
      keyStore.store(out, password);
    }
    // Port 0 lets the server pick a free port, which getPort then gives for the URLs.
    server = new MOAStandInServer(0, new File(folder, "trust"), keyStoreFile, password);
    server.start();
    url = "http://127.0.0.1:" + server.getPort() + "/moa-spss/services";
    PROFILE.setConnectionUrl(url + "/SignatureVerification");
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  private static Document parse(String xml) {
    return XMLUtil.parseXML(xml.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Signs through the SignatureCreation service with the key signer; styleSheet may be null.
   */
  private static Document sign(String xml, Document styleSheet) {
    return MOAUtil.signDocumentByMOA(parse(xml), styleSheet, url, "SignatureCreation", "signer");
  }

  /** Checks the signature, which must be the root's last child, with the signer's key. */
  private static boolean valid(Document document) throws Exception {
    Node signature = document.getDocumentElement().getLastChild();
    assertEquals(DSIG + "Signature", signature.getNamespaceURI() + signature.getLocalName());
    DOMValidateContext context = new DOMValidateContext(StandIn.SIGNER.certificate.getPublicKey(), signature);
    // Secure validation is switched off, so the JDK's secure-validation limits are not applied to
    // this signature.
    context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
    return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
  }

  private static String text(Node response, String xpath) {
    return XMLUtil.selectSingleNode(response, new NamespaceContextImpl("moa", MOAUtil.MOA_NAMESPACE_URI), xpath)
        .getTextContent();
  }

  /**
   * Joins the signature check code and the certificate check code. "00" means both passed, "01" a
   * certificate problem and "10" a changed document.
   */
  private static String codes(VerifyResult result) {
    Element response = result.getVerifyXMLSignatureResponse();
    return text(response, "moa:SignatureCheck/moa:Code") + text(response, "moa:CertificateCheck/moa:Code");
  }

  @Test
  void signedDocumentVerifies() throws Exception {
    assertTrue(valid(sign(DOCUMENT, null)));
    // A prefixed, namespaced root must sign and verify just like the plain one.
    assertTrue(valid(sign("<p:root xmlns:p=\"urn:test\"><p:a>text</p:a></p:root>", null)));
  }

  @Test
  void unknownKeyIdentifierThrows() {
    // A key identifier the server does not hold makes the call throw MOAException.
    assertThrows(MOAException.class,
        () -> MOAUtil.signDocumentByMOA(parse(DOCUMENT), url, "SignatureCreation", "unknown"));
  }

  @Test
  void styleSheetOutputIsSignedAndVerifiesBase64Encoded() throws Exception {
    Document styleSheet = parse("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/\"><html><body><xsl:value-of select=\"/root/a\"/></body></html></xsl:template>"
        + "</xsl:stylesheet>");
    Document signed = sign(DOCUMENT, styleSheet);
    assertTrue(valid(signed));
    // The signed document is sent as base64 bytes, and the signature is found by a path that uses
    // the dsig prefix from NS.
    VerifyResult result = MOAUtil.verifySignatureByMOABase64Encoded(XMLUtil.toByteArray(signed),
        "/root/dsig:Signature", null, true, NS, PROFILE, false);
    assertEquals("00", codes(result));
    // The hash input the server reports, stripped of whitespace, is the stylesheet's HTML output,
    // showing that the transformed form of the document was signed.
    String hashed = text(result.getVerifyXMLSignatureResponse(), "moa:HashInputData/moa:Base64Content");
    assertEquals("<html><body>text</body></html>",
        new String(Base64.getDecoder().decode(hashed), StandardCharsets.UTF_8).replaceAll("\\s", ""));
  }

  @Test
  void signatureVerifiesUntilDocumentChangesOrCertificateExpires() {
    Document signed = sign(DOCUMENT, null);
    assertEquals("00", codes(MOAUtil.verifySignatureByMOA(signed, "//dsig:Signature", null, false, NS, PROFILE, true)));
    // One second after the signer certificate's notAfter, the signature check stays 0 but the
    // certificate check turns to 1.
    Date afterExpiry = new Date(StandIn.SIGNER.certificate.getNotAfter().getTime() + 1000);
    assertEquals("01", codes(MOAUtil.verifySignatureByMOA(signed, "//dsig:Signature", afterExpiry, false, NS, PROFILE,
        false)));
    // The change comes last so the earlier checks see the unaltered document. It alters the signed
    // text, and the signature check turns to 1.
    signed.getDocumentElement().getFirstChild().setTextContent("changed");
    assertEquals("10", codes(MOAUtil.verifySignatureByMOA(signed, "//dsig:Signature", null, false, NS, PROFILE, true)));
  }

  @Test
  void emptySignatureLocationThrowsBeforeRequest() {
    // An empty or null signature location ends in NullPointerException.
    assertThrows(NullPointerException.class,
        () -> MOAUtil.verifySignatureByMOA(parse(DOCUMENT), "", null, false, NS, PROFILE, false));
    assertThrows(NullPointerException.class,
        () -> MOAUtil.verifySignatureByMOABase64Encoded(new byte[1], null, null, false, NS, PROFILE, false));
  }

  @Test
  void rawRequestGetsResponse() throws Exception {
    // A hand-built CMS request carrying the base64 signature over the single byte 1 and trust
    // profile test.
    Element request = parse("<moa:VerifyCMSSignatureRequest xmlns:moa=\"" + MOAUtil.MOA_NAMESPACE_URI + "\">"
        + "<moa:CMSSignature>" + Base64.getEncoder().encodeToString(StandIn.cms(new byte[] { 1 }, true, StandIn.SIGNER))
        + "</moa:CMSSignature><moa:TrustProfileID>test</moa:TrustProfileID></moa:VerifyCMSSignatureRequest>")
        .getDocumentElement();
    // The same request goes once through the profile and once straight to url, and both replies
    // must report signature check 0.
    for (Document response : new Document[] { MOAUtil.sendMOARequest(PROFILE, request),
        MOAUtil.sendMOARequestWithoutConfiguration(request, url, null) }) {
      assertEquals("VerifyCMSSignatureResponse", response.getDocumentElement().getLocalName());
      assertEquals("0", text(response.getDocumentElement(), "moa:SignatureCheck/moa:Code"));
    }
  }

  /** A verification profile with trust profile "test". */
  private static final class Profile implements MOASPProfile {
    private String connectionUrl;
    private String serviceUri;

    public String getConnectionUrl() {
      return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
      this.connectionUrl = connectionUrl;
    }

    public String getServiceUri() {
      return serviceUri;
    }

    public void setServiceUri(String serviceUri) {
      this.serviceUri = serviceUri;
    }

    /**
     * Creates a new client for connectionUrl on each call, fixed to trust profile test, and
     * rethrows a ClientException unchecked as IllegalStateException.
     */
    public VerifySignatureClient getMOASPClient() {
      try {
        VerifySignatureClient client = new VerifySignatureClient(connectionUrl);
        client.setTrustProfileID("test");
        return client;
      } catch (ClientException e) {
        throw new IllegalStateException(e);
      }
    }
  }

}
