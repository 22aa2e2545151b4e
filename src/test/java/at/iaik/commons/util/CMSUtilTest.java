/*
 * Builds S/MIME messages with Bouncy Castle around a detached or encapsulated signature by
 * StandIn.STRANGER and checks how CMSUtil finds, unwraps and completes them. sign makes the CMS
 * blob, base64, clearSigned, opaqueSigned and certsOnly turn it into MIME entities, and mail adds
 * the MIME-Version header that makes a full message. setUp must run first because sign reads
 * signer and cert. The tests cover detection in four forms, the other types that must not count as
 * signed, data and signature extraction, the signing time by signer index, and fetching a missing
 * signer certificate through an LDAPClientFactory.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.moa.sp.multipart.StandIn;

import iaik.cms.CMSException;
import iaik.cms.SignedData;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKEKRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.CollectionStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CMSUtilTest {

  private static final String PART = "Content-Type: text/plain\r\n\r\nHello";

  /** A second after the start of the signer certificate's validity. */
  private static final Date SIGNING_TIME = new Date(StandIn.STRANGER.certificate.getNotBefore().getTime() + 1000);

  /**
   * The signer certificate as an IAIK X509Certificate, rebuilt from its DER encoding, which is the
   * type the assertions on CMSUtil and SignedData results compare against.
   */
  private static X509Certificate cert;

  private static ContentSigner signer;

  @BeforeAll
  static void setUp() throws Exception {
    signer = new JcaContentSignerBuilder("SHA256withRSA").build(StandIn.STRANGER.privateKey);
    cert = new X509Certificate(StandIn.STRANGER.certificate.getEncoded());
  }

  /**
   * data is signed as US-ASCII bytes. encapsulate puts them inside the CMS, while false leaves a
   * detached signature. withCert decides whether the signer certificate is included.
   */
  private static byte[] sign(String data, boolean encapsulate, boolean withCert) throws Exception {
    CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
    // A fixed signing time, one second into the certificate's validity, lets tests compare the
    // value read back exactly; the default generator adds the other signed attributes around it.
    AttributeTable attributes = new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(SIGNING_TIME))));
    gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(attributes)).build(signer, cert));
    if (withCert) {
      gen.addCertificates(new CollectionStore<>(List.of(new org.bouncycastle.cert.X509CertificateHolder(cert.getEncoded()))));
    }
    return gen.generate(new CMSProcessableByteArray(data.getBytes(StandardCharsets.US_ASCII)), encapsulate).getEncoded();
  }

  private static String base64(String type, byte[] der) {
    // The MIME encoder breaks the base64 text into lines, and the trailing CRLF ends the entity
    // body.
    return "Content-Type: " + type + "\r\nContent-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(der) + "\r\n";
  }

  /**
   * The signature covers PART exactly, headers and CRLF line ends included, since in a
   * clear-signed message the first body part is what gets signed. Boundary b separates it from the
   * base64 signature part.
   */
  private static String clearSigned(boolean withCert) throws Exception {
    return "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"b\"\r\n\r\n--b\r\n"
        + PART + "\r\n--b\r\n" + base64("application/pkcs7-signature; name=smime.p7s", sign(PART, false, withCert)) + "--b--\r\n";
  }

  /**
   * The opaque form carries PART inside the CMS, so the entity has no separate text part.
   */
  private static String opaqueSigned() throws Exception {
    return base64("application/pkcs7-mime; smime-type=signed-data", sign(PART, true, true));
  }

  /**
   * A SignedData with a certificate but no signers and no content, which CMSUtil must not count as
   * a signed message.
   */
  private static String certsOnly() throws Exception {
    CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
    gen.addCertificates(new CollectionStore<>(List.of(new org.bouncycastle.cert.X509CertificateHolder(cert.getEncoded()))));
    return base64("application/pkcs7-mime; smime-type=certs-only", gen.generate(new CMSAbsentContent()).getEncoded());
  }

  private static byte[] mail(String entity) {
    return ("MIME-Version: 1.0\r\n" + entity).getBytes(StandardCharsets.US_ASCII);
  }

  private static SignedContent signedContent(String entity) throws Exception {
    return CMSUtil.extractSignedContents(mail(entity)).get(0);
  }

  /**
   * Verifies the first signer against cert, so a failure means the signature no longer matches the
   * data or the key.
   */
  private static void assertVerifies(org.bouncycastle.cms.CMSSignedData cms) throws Exception {
    SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
    assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
  }

  @Test
  void signedMailsAreFoundInEachForm() throws Exception {
    // The clear-signed message is nested as the second part of a multipart/mixed, after a plain
    // text part.
    String nested = "Content-Type: multipart/mixed; boundary=\"m\"\r\n\r\n--m\r\nContent-Type: text/plain\r\n\r\nintro\r\n--m\r\n"
        + clearSigned(true) + "\r\n--m--\r\n";
    // The compressed data wraps the whole opaque entity, so the signature appears only after
    // decompression.
    byte[] compressed = new CMSCompressedDataGenerator().generate(new CMSProcessableByteArray(opaqueSigned().getBytes(
        StandardCharsets.US_ASCII)), new ZlibCompressor()).getEncoded();
    // Pairs of message body and expected isImplicit: false for detached clear signing, true where
    // the content lies inside the CMS.
    Object[][] cases = { { clearSigned(true), false }, { opaqueSigned(), true }, { nested, false },
        { base64("application/pkcs7-mime; smime-type=compressed-data", compressed), true } };
    for (Object[] c : cases) {
      byte[] mail = mail((String) c[0]);
      assertTrue(CMSUtil.isSignedSMime(mail));
      assertTrue(CMSUtil.isMime(mail));
      List<SignedContent> found = CMSUtil.extractSignedContents(mail);
      // Each form holds one signature, so exactly one content must be found, nested and compressed
      // forms included.
      assertEquals(1, found.size());
      assertEquals(c[1], CMSUtil.isImplicit(found.get(0)));
    }
  }

  @Test
  void unsignedMailsAreNotSigned() throws Exception {
    byte[] text = mail("Content-Type: text/plain\r\n\r\nHello\r\n");
    assertFalse(CMSUtil.isSignedSMime(text));
    // A plain text message does not count as MIME for isMime, even with the MIME-Version header.
    assertFalse(CMSUtil.isMime(text));

    CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
    gen.addRecipientInfoGenerator(new JceKEKRecipientInfoGenerator(new byte[] { 1 }, new SecretKeySpec(new byte[16], "AES")));
    byte[] enveloped = gen.generate(new CMSProcessableByteArray(PART.getBytes(StandardCharsets.US_ASCII)),
        new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
    byte[] request = new JcaPKCS10CertificationRequestBuilder(cert.getSubjectX500Principal(), cert.getPublicKey()).build(signer)
        .getEncoded();
    // Certs-only, enveloped data and a PKCS#10 request are all recognised as MIME, but none of
    // them is a signed message.
    for (String entity : new String[] { certsOnly(), base64("application/pkcs7-mime; smime-type=enveloped-data", enveloped),
        base64("application/pkcs10", request) }) {
      assertFalse(CMSUtil.isSignedSMime(mail(entity)));
      assertTrue(CMSUtil.isMime(mail(entity)));
    }
    // A pkcs7-mime entity without smime-type and with a one-byte body cannot be parsed, and the
    // check throws rather than returning false.
    assertThrows(CMSUtilException.class, () -> CMSUtil.isSignedSMime(mail(base64("application/pkcs7-mime", new byte[] { 1 }))));
  }

  @Test
  void cmsSignedDataGivesVerifiableSignatureAndData() throws Exception {
    CMSSignedData explicit = CMSUtil.getCMSSignedData(signedContent(clearSigned(true)));
    // For the detached form, getSignedData gives the signed part itself and getSignature the
    // detached CMS; joined again, they must verify.
    assertArrayEquals(PART.getBytes(StandardCharsets.US_ASCII), explicit.getSignedData());
    assertVerifies(new org.bouncycastle.cms.CMSSignedData(new CMSProcessableByteArray(explicit.getSignedData()),
        explicit.getSignature()));

    CMSSignedData implicit = CMSUtil.getCMSSignedData(signedContent(opaqueSigned()));
    // For the opaque form, the signature alone carries the content, which must equal PART and
    // verify.
    org.bouncycastle.cms.CMSSignedData cms = new org.bouncycastle.cms.CMSSignedData(implicit.getSignature());
    assertArrayEquals(PART.getBytes(StandardCharsets.US_ASCII), (byte[]) cms.getSignedContent().getContent());
    assertVerifies(cms);

    // The certs-only message is read straight through JavaMail, whose content here is a
    // SignedContent without signers, and getCMSSignedData rejects it with CMSException.
    SignedContent certs = (SignedContent) new javax.mail.internet.MimeMessage(null, new ByteArrayInputStream(mail(certsOnly())))
        .getContent();
    assertThrows(CMSException.class, () -> CMSUtil.getCMSSignedData(certs));
  }

  @Test
  void signingTimeIsReadBySignerIndex() throws Exception {
    // Signer indices start at 1, so index 1 is the only signer.
    assertEquals(SIGNING_TIME, CMSUtil.getSigningTime(signedContent(clearSigned(true)), 1));
    // The same lookup works on the raw DER of an encapsulated signature.
    byte[] cms = sign(PART, true, false);
    assertEquals(SIGNING_TIME, CMSUtil.getSigningTime(cms, 1));
    // Index 2 lies past the last signer and gives null, not an exception.
    assertNull(CMSUtil.getSigningTime(cms, 2));
  }

  @Test
  void missingCertificatesAreCompletedByLDAP() throws Exception {
    // The factory maps an issuer name to a lookup by serial number. It asserts that the query uses
    // the signer's issuer DN in RFC 2253 form and its serial number, then returns cert.
    LDAPClientFactory factory = issuer -> serial -> {
      assertEquals(cert.getIssuerX500Principal().getName(), issuer.getRFC2253String());
      assertEquals(cert.getSerialNumber(), serial);
      return cert;
    };
    // The detached signature lacks its certificate, so completion must query the factory and add
    // the one certificate found.
    SignedContent content = signedContent(clearSigned(false));
    CMSUtil.completeMissingCertificatesByLDAP(content, factory);
    assertArrayEquals(new java.security.cert.Certificate[] { cert }, content.getCertificates());

    // The IAIK SignedData is completed the same way, after which the certificate is reachable
    // through the signer's issuer and serial number.
    SignedData signedData = new SignedData(new ByteArrayInputStream(sign(PART, true, false)));
    CMSUtil.completeMissingCertificatesByLDAP(signedData, factory);
    assertEquals(cert, signedData.getCertificate(CMSUtil.getIssuerAndSerialNumber(signedData.getSignerInfos()[0])));

    // a signer whose certificate is included needs no LDAP
    CMSUtil.completeMissingCertificatesByLDAP(signedContent(clearSigned(true)), issuer -> {
      throw new AssertionError("LDAP queried");
    });
  }

}
