/*
 * Tests VerifyCMSSignatureClient against the StandIn server: good encapsulated and detached
 * signatures, the choice of one signer by number, and requests that are rejected before sending.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.iaik.commons.moa.sp.multipart.StandIn;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class VerifyCMSSignatureClientTest extends StandIn {

  private static final byte[] DATA = "signed content".getBytes(StandardCharsets.US_ASCII);

  /**
   * Builds and sends one request per call; tests pass null as dataObject when the signature
   * encapsulates its content.
   */
  private VerifyCMSSignatureResponse verify(byte[] signature, byte[] dataObject, int... signatories) throws Exception {
    VerifyCMSSignatureClient client = new VerifyCMSSignatureClient();
    client.setCMSSignature(signature);
    client.setTrustProfileID("test");
    client.setDataObject(dataObject);
    client.addSignator(signatories);
    client.setEndpointAddress(url);
    return client.sendVerifyCMSSignatureRequest();
  }

  @Test
  void goodSignatureVerifiesWithSignerOfTrustedIssuer() throws Exception {
    VerifyCMSSignatureResponse response = verify(cms(DATA, true, SIGNER), null);
    assertEquals(0, response.getSignatureCheckCode());
    assertEquals(0, response.getCertificateCheckCode());
    assertEquals("CN=Signer,O=Test", response.getSubjectName().getRFC2253String());
    assertEquals("CN=Test CA,O=Test", response.getIssuerName().getRFC2253String());
    assertEquals(SIGNER.certificate.getSerialNumber(), response.getSubjectSerialNumber());
    // The returned certificate must equal SIGNER's own, not just match its names.
    assertEquals(SIGNER.certificate, response.getSubjectCertificate());
  }

  @Test
  void detachedSignatureIsCheckedOverDataObject() throws Exception {
    byte[] signature = cms(DATA, false, SIGNER);
    assertEquals(0, verify(signature, DATA).getSignatureCheckCode());
    // The same detached signature checked over different data must get signature check code 1
    // instead of 0.
    assertEquals(1, verify(signature, "other content".getBytes(StandardCharsets.US_ASCII)).getSignatureCheckCode());
  }

  @Test
  void signatoriesSelectSignerAndStrangerFailsCertificateCheck() throws Exception {
    // Signatory 2 picks the second signer, STRANGER: its signature checks out with code 0, but its
    // self-signed certificate does not chain to the trusted CA, giving code 1.
    byte[] signature = cms(DATA, true, SIGNER, STRANGER);
    VerifyCMSSignatureResponse response = verify(signature, null, 2);
    assertEquals("CN=Stranger,O=Elsewhere", response.getSubjectName().getRFC2253String());
    assertEquals(0, response.getSignatureCheckCode());
    assertEquals(1, response.getCertificateCheckCode());
  }

  @Test
  void requestWithoutSignatureOrTrustProfileFailsBeforeSending() throws Exception {
    // First the signature is missing, then the trust profile is cleared; both requests must be
    // rejected before anything is sent.
    VerifyCMSSignatureClient client = new VerifyCMSSignatureClient();
    client.setTrustProfileID("test");
    assertFailsBeforeSending(VerifyCMSSignatureClientException.class, () -> client.sendVerifyCMSSignatureRequest(url));
    // A one-byte signature is enough here, because the failure must now come from the missing
    // trust profile.
    client.setCMSSignature(new byte[] {1});
    client.setTrustProfileID(null);
    assertFailsBeforeSending(VerifyCMSSignatureClientException.class, () -> client.sendVerifyCMSSignatureRequest(url));
  }
}
