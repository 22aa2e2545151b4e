/*
 * Gives the multipart client tests shared keys and a running verification server for each test.
 * CA, SIGNER and STRANGER are built once, when the class loads. start writes the CA certificate
 * into trust profile test, starts MOAStandInServer and builds url. stop shuts the server down
 * after each test. cms signs data for the tests, and assertFailsBeforeSending checks that a call
 * fails on its own input.
 */
package at.iaik.commons.moa.sp.multipart;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.data.InvalidDataException;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import moa.standin.MOAStandInServer;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests: a CA, a signer it issued (trusted through trust profile "test") and a
 * self-signed stranger, and the signature server stand-in on a free port with that trust profile.
 */
public abstract class StandIn {

  /**
   * Built in declaration order, so CA exists before SIGNER uses it as its issuer.
   */
  public static final Key CA = new Key("CN=Test CA,O=Test", null);
  public static final Key SIGNER = new Key("CN=Signer,O=Test", CA);
  public static final Key STRANGER = new Key("CN=Stranger,O=Elsewhere", null);

  protected MOAStandInServer server;
  protected String url;

  @BeforeEach
  void start(@TempDir File folder) throws Exception {
    // The subfolder name matches the trust profile ID test that the clients send, and this code
    // puts only the CA certificate in it.
    File profile = new File(folder, "test");
    profile.mkdirs();
    Files.write(new File(profile, "ca.cer").toPath(), CA.certificate.getEncoded());
    // Port 0 lets the system choose a free port, which getPort then reports for building url.
    server = new MOAStandInServer(0, folder, null, null);
    server.start();
    url = "http://127.0.0.1:" + server.getPort() + "/moa-spss/services/SignatureVerification";
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  /** Asserts that the call fails on the request's data, with no server to send it to. */
  protected void assertFailsBeforeSending(Class<? extends Exception> type, Executable call) {
    // With the server stopped, a request that was actually sent would fail for another reason; an
    // InvalidDataException at the root shows the request was rejected before sending.
    server.stop();
    assertTrue(ExceptionUtils.getRootCause(assertThrows(type, call)) instanceof InvalidDataException);
  }

  /** A CMS signature of the data by the signers, with the data inside when encapsulate. */
  public static byte[] cms(byte[] data, boolean encapsulate, Key... signers) throws Exception {
    // Each signer adds a SHA256withRSA signer info and its certificate; with encapsulate false the
    // signature is detached and the verifier needs the data separately.
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    for (Key signer : signers) {
      generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
          new JcaDigestCalculatorProviderBuilder().build()).build(
              new JcaContentSignerBuilder("SHA256withRSA").build(signer.privateKey), signer.certificate));
      generator.addCertificates(new JcaCertStore(java.util.List.of(signer.certificate)));
    }
    return generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
  }

  /** A key pair and its certificate, issued by the issuer or self-signed. */
  public static final class Key {
    public final PrivateKey privateKey;
    public final X509Certificate certificate;

    Key(String subject, Key issuer) {
      try {
        // A new 2048-bit RSA pair; the certificate is signed with the issuer's key, or with its
        // own key when issuer is null.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        long now = System.currentTimeMillis();
        X500Principal name = new X500Principal(subject);
        // The serial number is the current time in milliseconds, and validity runs from one minute
        // before now to one day after it, which tolerates small clock differences.
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            issuer == null ? name : issuer.certificate.getSubjectX500Principal(), BigInteger.valueOf(now),
            new Date(now - 60000), new Date(now + 86400000L), name, pair.getPublic()).build(
                new JcaContentSignerBuilder("SHA256withRSA").build(issuer == null ? privateKey : issuer.privateKey)));
      } catch (Exception e) {
        // Rethrown unchecked because the static field initializers that build keys cannot throw
        // checked exceptions.
        throw new IllegalStateException(e);
      }
    }
  }
}
