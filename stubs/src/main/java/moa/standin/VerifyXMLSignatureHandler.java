/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a VerifyXMLSignatureRequest: finds the signature at the
 * VerifySignatureLocation (an XPath with the namespaces declared on it) in the XML or base64 content,
 * checks it with the (first) certificate it holds and answers the signer certificate, the hashed data
 * of its references (if asked for), the signature check and the certificate check against the trust
 * profile, handed on to the JDK's javax.xml.crypto.dsig.
 */
package moa.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VerifyXMLSignatureHandler implements RequestHandler {

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    List<X509Certificate> trustProfile = Results.trustProfile(server, request);
    Date date = Results.dateTime(request);
    Element info = Results.child(request, Results.MOA_NS, "VerifySignatureInfo");
    Element environment = Results.child(info, Results.MOA_NS, "VerifySignatureEnvironment");
    Element xmlContent = Results.child(environment, Results.MOA_NS, "XMLContent");
    Document document;
    if (xmlContent != null) {
      document = Results.newDocument();
      document.appendChild(document.importNode(XMLSignatures.firstElement(xmlContent), true));
    } else {
      document = Results.parse(new ByteArrayInputStream(
          Base64.getMimeDecoder().decode(Results.moaText(environment, "Base64Content"))));
    }
    Element location = Results.child(info, Results.MOA_NS, "VerifySignatureLocation");
    Node signature = XMLSignatures.select(document, location);
    if (!(signature instanceof Element) || !Results.DSIG_NS.equals(signature.getNamespaceURI())
        || !"Signature".equals(signature.getLocalName())) {
      throw new MOAFault("2230", "No signature at the signature location " + location.getTextContent());
    }
    Element response = Results.createResponse("VerifyXMLSignatureResponse");
    appendResult(response, (Element) signature, Results.child(request, Results.MOA_NS, "ReturnHashInputData") != null,
        trustProfile, date);
    return response;
  }

  /**
   * Appends the signer certificate, the hashed data of the references (if asked for), the signature
   * check (1 also for a signature that can't be read) and the certificate check of the signature.
   *
   * @throws MOAFault (code 2231) if the signature holds no signer certificate.
   */
  private static void appendResult(Element parent, Element signature, boolean returnHashInputData,
      List<X509Certificate> trustProfile, Date date) throws MOAFault {
    Node certificate = signature.getElementsByTagNameNS(Results.DSIG_NS, "X509Certificate").item(0);
    if (certificate == null) {
      throw new MOAFault("2231", "The signature holds no signer certificate.");
    }
    X509Certificate signer;
    try {
      signer = Results.certificate(certificate);
    } catch (CertificateException | IllegalArgumentException e) {
      throw new MOAFault("2231", "Cannot read the signer certificate: " + e.getMessage());
    }
    DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(signer.getPublicKey()),
        signature);
    XMLSignatures.allowAllTransforms(context);
    context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.valueOf(returnHashInputData));
    XMLSignature xmlSignature;
    boolean valid;
    try {
      xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
      valid = xmlSignature.validate(context);
    } catch (MarshalException | XMLSignatureException e) {
      xmlSignature = null;
      valid = false;
    }
    Results.appendSignerInfo(parent, signer);
    if (returnHashInputData && xmlSignature != null) {
      for (Object reference : xmlSignature.getSignedInfo().getReferences()) {
        try (InputStream in = ((Reference) reference).getDigestInputStream()) {
          Results.appendMOA(Results.appendMOA(parent, "HashInputData", null), "Base64Content",
              in == null ? "" : Base64.getEncoder().encodeToString(in.readAllBytes()));
        } catch (IOException e) {
          throw new MOAFault("2231", "Cannot read the hashed data: " + e.getMessage());
        }
      }
    }
    Results.appendSignatureCheck(parent, valid ? 0 : 1);
    Results.appendCertificateCheck(parent, Results.certificateCheckCode(signer, trustProfile, date));
  }

}
