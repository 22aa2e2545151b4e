/*
 * Tests VerifyASICSignatureClient against the server from StandIn. The tests build ASiC-S zip
 * containers in memory around a single file, data.txt, with a CMS or XML signature over it. verify
 * sends a container under trust profile test to url. The tests check the results and signed-file
 * list for each signature. For a container with no signature or for an unknown profile, they check
 * that the server's fault code appears somewhere in the exception chain.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;

import at.iaik.commons.moa.sp.multipart.StandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class VerifyASICSignatureClientTest extends StandIn {

  private static final byte[] DATA = "signed content".getBytes(StandardCharsets.US_ASCII);

  /** An ASiC-S container of data.txt with the given content and, if not null, a signature file. */
  private static byte[] container(byte[] content, String signatureName, byte[] signature) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      // Entries are written in order, with the mimetype entry first and data.txt after it.
      zip.putNextEntry(new ZipEntry("mimetype"));
      zip.write("application/vnd.etsi.asic-s+zip".getBytes(StandardCharsets.US_ASCII));
      zip.putNextEntry(new ZipEntry("data.txt"));
      zip.write(content);
      // signatureName sets the file name under META-INF; a null signature leaves the container
      // without a signature file, which the asic.0017 test relies on.
      if (signature != null) {
        zip.putNextEntry(new ZipEntry("META-INF/" + signatureName));
        zip.write(signature);
      }
    }
    return out.toByteArray();
  }

  /** An XML signature file whose ds:Signature by the key refers to data.txt. */
  private static byte[] xmlSignature(Key key) throws Exception {
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    KeyInfoFactory keyInfos = factory.getKeyInfoFactory();
    DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
    builders.setNamespaceAware(true);
    Document document = builders.newDocumentBuilder().newDocument();
    // The ds:Signature is placed inside an asic:XAdESSignatures root in the ETSI ASiC namespace.
    document.appendChild(document.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "asic:XAdESSignatures"));
    DOMSignContext context = new DOMSignContext(key.privateKey, document.getDocumentElement());
    // The dereferencer answers the reference data.txt with DATA, so the digest covers the same
    // bytes the container holds, with no file needed at that URI.
    context.setURIDereferencer((reference, ctx) -> new OctetStreamData(new ByteArrayInputStream(DATA)));
    // Inclusive canonicalization, RSA-SHA256 and one SHA-256 reference to data.txt; the KeyInfo
    // carries the signer certificate so the verifier can check it against the trust profile.
    factory.newXMLSignature(factory.newSignedInfo(
        factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
        factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
        List.of(factory.newReference("data.txt", factory.newDigestMethod(DigestMethod.SHA256, null)))),
        keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(key.certificate))))).sign(context);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
    return out.toByteArray();
  }

  private VerifyASICSignatureResponse verify(byte[] container) throws Exception {
    // Each call uses a new client, so no container or profile carries over between requests.
    VerifyASICSignatureClient client = new VerifyASICSignatureClient();
    client.setAsicContainer(container);
    client.setTrustProfileID("test");
    return client.sendVerifyASICSignatureRequest(url);
  }

  @Test
  void goodCMSSignatureVerifiesWithItsSignedFile() throws Exception {
    // The CMS signature is detached, so the verifier must take the signed content from data.txt
    // inside the container.
    VerifyASICSignatureResponse response = verify(
        container(DATA, "signature.p7s", cms(DATA, false, SIGNER)));
    assertEquals(1, response.getAsicCMSSignatureResult().size());
    ASICCMSSignatureResult result = response.getAsicCMSSignatureResult().get(0);
    // Both check codes are 0, since SIGNER was issued by the CA in the trusted profile.
    assertEquals(0, result.getSignatureCheckCode());
    assertEquals(0, result.getCertificateCheckCode());
    assertEquals("CN=Signer,O=Test", result.getSubjectName().getRFC2253String());
    assertEquals("CN=Test CA,O=Test", result.getIssuerName().getRFC2253String());
    assertEquals(SIGNER.certificate.getSerialNumber(), result.getSubjectSerialNumber());
    assertEquals(List.of("data.txt"), result.getSignedFiles());
  }

  @Test
  void goodXMLSignatureVerifiesWithItsSignedFile() throws Exception {
    VerifyASICSignatureResponse response = verify(
        container(DATA, "signatures.xml", xmlSignature(SIGNER)));
    assertEquals(1, response.getAsicXMLSignatureResult().size());
    ASICXMLSignatureResultImpl result = response.getAsicXMLSignatureResult().get(0);
    assertEquals(0, result.getSignatureCheckCode());
    assertEquals(0, result.getCertificateCheckCode());
    assertEquals(List.of("data.txt"), result.getSignedFiles());
  }

  @Test
  void containerWithoutSignatureThrowsAsic0017() throws Exception {
    // The whole exception chain is searched for the message, because the fault code may sit in a
    // cause rather than the top exception.
    Exception e = assertThrows(VerifyASICSignatureClientException.class, () -> verify(container(DATA, null, null)));
    assertTrue(ExceptionUtils.getThrowableList(e).stream().anyMatch(t -> "asic.0017".equals(t.getMessage())));
  }

  @Test
  void unknownTrustProfileThrowsItsFaultCode() throws Exception {
    VerifyASICSignatureClient client = new VerifyASICSignatureClient();
    client.setAsicContainer(container(DATA, "signature.p7s", cms(DATA, false, SIGNER)));
    // Same valid container as the CMS test, so only the unknown profile can cause the failure with
    // fault code 2203.
    client.setTrustProfileID("unknown");
    Exception e = assertThrows(VerifyASICSignatureClientException.class, () -> client.sendVerifyASICSignatureRequest(url));
    assertTrue(ExceptionUtils.getThrowableList(e).stream().anyMatch(t -> "2203".equals(t.getMessage())));
  }
}
