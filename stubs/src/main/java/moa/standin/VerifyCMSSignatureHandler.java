/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a VerifyCMSSignatureRequest: per signer (or per index of the
 * Signatories attribute, counted from 1) the signer certificate, the signature check over the
 * encapsulated content or the data object, and the certificate check against the trust profile,
 * handed on to BouncyCastle.
 */
package moa.standin;

import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.w3c.dom.Element;

public class VerifyCMSSignatureHandler implements RequestHandler {

  private static final Provider BC = new BouncyCastleProvider();

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    List<X509Certificate> trustProfile = Results.trustProfile(server, request);
    Date date = Results.dateTime(request);
    String signature = Results.moaText(request, "CMSSignature");
    CMSSignedData signedData = parse(signature == null ? null : Base64.getMimeDecoder().decode(signature),
        dataObject);
    List<SignerInformation> signers = new ArrayList<>(signedData.getSignerInfos().getSigners());
    List<Integer> indices = new ArrayList<>();
    String signatories = request.getAttribute("Signatories").trim();
    if (signatories.isEmpty()) {
      for (int i = 1; i <= signers.size(); i++) {
        indices.add(i);
      }
    } else {
      for (String index : signatories.split("\\s+")) {
        indices.add(Integer.valueOf(index));
      }
    }
    Element response = Results.createResponse("VerifyCMSSignatureResponse");
    for (int index : indices) {
      if (index < 1 || index > signers.size()) {
        throw new MOAFault("2249", "The signature has no signer " + index);
      }
      appendResult(response, signedData, signers.get(index - 1), trustProfile, date, true);
    }
    return response;
  }

  /**
   * @param signature the DER encoded CMS signature.
   * @param content the signed content of a detached signature, or null.
   * @throws MOAFault (code 2245) if the bytes are no CMS signature.
   */
  static CMSSignedData parse(byte[] signature, byte[] content) throws MOAFault {
    try {
      if (content != null) {
        return new CMSSignedData(new CMSProcessableByteArray(content), signature);
      }
      return new CMSSignedData(signature);
    } catch (CMSException | RuntimeException e) {
      throw new MOAFault("2245", "Cannot read the CMS signature: " + e.getMessage());
    }
  }

  /**
   * Appends the signer certificate, the signature check and the certificate check of one signer.
   *
   * @param filesIntact false gives the signature check 1, as for files that a signed manifest
   *          names but that are missing or changed.
   */
  static void appendResult(Element parent, CMSSignedData signedData, SignerInformation signer,
      List<X509Certificate> trustProfile, Date date, boolean filesIntact) throws MOAFault {
    X509Certificate certificate = signerCertificate(signedData, signer);
    Results.appendSignerInfo(parent, certificate);
    Results.appendSignatureCheck(parent, filesIntact ? signatureCheckCode(signer, certificate) : 1);
    Results.appendCertificateCheck(parent, Results.certificateCheckCode(certificate, trustProfile, date));
  }

  /**
   * @throws MOAFault (code 2246) if the signature does not hold the signer's certificate.
   */
  @SuppressWarnings("unchecked")
  static X509Certificate signerCertificate(CMSSignedData signedData, SignerInformation signer) throws MOAFault {
    Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
    if (matches.isEmpty()) {
      throw new MOAFault("2246", "The signature does not hold the signer certificate.");
    }
    try {
      return new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
    } catch (CertificateException e) {
      throw new MOAFault("2246", "Cannot read the signer certificate: " + e.getMessage());
    }
  }

  /**
   * @return 0 if the signer's signature verifies over the signed content with the key of the
   *         certificate, else 1.
   */
  static int signatureCheckCode(SignerInformation signer, X509Certificate certificate) {
    try {
      return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate)) ? 0 : 1;
    } catch (Exception e) {
      return 1;
    }
  }

}
