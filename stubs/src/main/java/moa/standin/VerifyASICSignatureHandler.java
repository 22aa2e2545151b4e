/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a VerifyASICSignatureRequest with one moa:ASiCSignatureResult per
 * signature in the container (a ZIP file, read with the JDK): its signed files and a
 * moa:CMSSignatureResult for each signer of a CMS signature file (META-INF/*signature*.p7s,
 * checked with BouncyCastle over its ASiCManifest, whose digests of the files must match, or else
 * over the one data file) or a moa:XMLSignatureResult for each ds:Signature of an XML signature
 * file (META-INF/*signature*.xml, checked with the JDK's javax.xml.crypto.dsig, references
 * resolved to the container's files).
 * A container that can't be read or holds no signature is answered with the fault asic.0017.
 */
package moa.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VerifyASICSignatureHandler implements RequestHandler {

  private static final String NO_SIGNATURE = "asic.0017";
  private static final String ASIC_NS = "http://uri.etsi.org/02918/v1.2.1#";

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    List<X509Certificate> trustProfile = Results.trustProfile(server, request);
    Date date = Results.dateTime(request);
    String text = Results.moaText(request, "ASICSignature");
    Map<String, byte[]> entries = read(text == null ? new byte[0] : Base64.getMimeDecoder().decode(text));
    List<String> dataFiles = new ArrayList<>();
    for (String name : entries.keySet()) {
      if (!name.startsWith("META-INF/") && !name.equals("mimetype")) {
        dataFiles.add(name);
      }
    }
    Element response = Results.createResponse("VerifyASICSignatureResponse");
    boolean found = false;
    for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
      String name = entry.getKey();
      String lowerCase = name.toLowerCase();
      if (!lowerCase.startsWith("meta-inf/") || !lowerCase.contains("signature")) {
        continue;
      }
      if (lowerCase.endsWith(".p7s")) {
        found = true;
        appendCMSResults(response, name, entry.getValue(), entries, dataFiles, trustProfile, date);
      } else if (lowerCase.endsWith(".xml")) {
        found |= appendXMLResults(response, entry.getValue(), entries, trustProfile, date);
      }
    }
    if (!found) {
      throw new MOAFault(NO_SIGNATURE, "The container holds no signature.");
    }
    return response;
  }

  /**
   * @return the files of the ZIP container by name, in their order.
   * @throws MOAFault asic.0017 if the container can't be read or is empty.
   */
  private static Map<String, byte[]> read(byte[] container) throws MOAFault {
    Map<String, byte[]> entries = new LinkedHashMap<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(container))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (!entry.isDirectory()) {
          entries.put(entry.getName(), zip.readAllBytes());
        }
      }
    } catch (IOException e) {
      throw new MOAFault(NO_SIGNATURE, "Cannot read the container: " + e.getMessage());
    }
    if (entries.isEmpty()) {
      throw new MOAFault(NO_SIGNATURE, "The container can't be read or is empty.");
    }
    return entries;
  }

  private static void appendCMSResults(Element response, String name, byte[] signature, Map<String, byte[]> entries,
      List<String> dataFiles, List<X509Certificate> trustProfile, Date date) throws MOAFault {
    byte[] content = dataFiles.size() == 1 ? entries.get(dataFiles.get(0)) : null;
    List<String> signedFiles = dataFiles;
    boolean filesIntact = true;
    for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
      if (entry.getKey().startsWith("META-INF/ASiCManifest")) {
        Element manifest = Results.parse(new ByteArrayInputStream(entry.getValue())).getDocumentElement();
        Element sigReference = Results.child(manifest, ASIC_NS, "SigReference");
        if (sigReference != null && name.equals("META-INF/" + sigReference.getAttribute("URI").replaceFirst("^META-INF/", ""))) {
          content = entry.getValue();
          signedFiles = new ArrayList<>();
          NodeList references = manifest.getElementsByTagNameNS(ASIC_NS, "DataObjectReference");
          for (int i = 0; i < references.getLength(); i++) {
            Element reference = (Element) references.item(i);
            signedFiles.add(reference.getAttribute("URI"));
            filesIntact &= digestMatches(reference, entries.get(URLDecoder.decode(reference.getAttribute("URI"),
                StandardCharsets.UTF_8)));
          }
        }
      }
    }
    CMSSignedData signedData = VerifyCMSSignatureHandler.parse(signature, null);
    if (signedData.getSignedContent() == null && content != null) {
      signedData = VerifyCMSSignatureHandler.parse(signature, content);
    }
    for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
      Element result = appendResult(response, signedFiles);
      VerifyCMSSignatureHandler.appendResult(Results.appendMOA(result, "CMSSignatureResult", null), signedData,
          signer, trustProfile, date, filesIntact);
    }
  }

  /**
   * @param reference an asic:DataObjectReference with its ds:DigestMethod and ds:DigestValue.
   * @param file the file that it names, or null if the container does not hold it.
   * @return whether the file is there and its digest is the reference's.
   */
  private static boolean digestMatches(Element reference, byte[] file) {
    Element method = Results.child(reference, Results.DSIG_NS, "DigestMethod");
    Element value = Results.child(reference, Results.DSIG_NS, "DigestValue");
    if (file == null || method == null || value == null) {
      return false;
    }
    // e.g. http://www.w3.org/2001/04/xmlenc#sha256 gives SHA-256
    String algorithm = method.getAttribute("Algorithm");
    algorithm = algorithm.substring(algorithm.indexOf('#') + 1).toUpperCase().replaceFirst("^SHA(1|\\d{3})$", "SHA-$1");
    try {
      return MessageDigest.isEqual(MessageDigest.getInstance(algorithm).digest(file),
          Base64.getMimeDecoder().decode(value.getTextContent().trim()));
    } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * @return whether the file holds a signature.
   */
  private static boolean appendXMLResults(Element response, byte[] file, Map<String, byte[]> entries,
      List<X509Certificate> trustProfile, Date date) throws MOAFault {
    Document document = Results.parse(new ByteArrayInputStream(file));
    NodeList signatures = document.getElementsByTagNameNS(Results.DSIG_NS, "Signature");
    for (int i = 0; i < signatures.getLength(); i++) {
      Element signatureElement = (Element) signatures.item(i);
      X509Certificate[] signer = new X509Certificate[1];
      DOMValidateContext context = new DOMValidateContext(new CertificateKeySelector(signer), signatureElement);
      markIds(document.getDocumentElement(), context);
      URIDereferencer standard = XMLSignatureFactory.getInstance("DOM").getURIDereferencer();
      context.setURIDereferencer((reference, ctx) -> {
        String uri = reference.getURI();
        if (uri != null && !uri.isEmpty() && !uri.startsWith("#")) {
          byte[] data = entries.get(URLDecoder.decode(uri, StandardCharsets.UTF_8));
          if (data != null) {
            return new OctetStreamData(new ByteArrayInputStream(data), uri, null);
          }
        }
        return standard.dereference(reference, ctx);
      });
      int signatureCheck;
      List<String> signedFiles = new ArrayList<>();
      try {
        XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        for (Object reference : signature.getSignedInfo().getReferences()) {
          String uri = ((Reference) reference).getURI();
          if (uri != null && !uri.isEmpty() && !uri.startsWith("#")) {
            signedFiles.add(URLDecoder.decode(uri, StandardCharsets.UTF_8));
          }
        }
        signatureCheck = signature.validate(context) ? 0 : 1;
      } catch (Exception e) {
        signatureCheck = 1;
      }
      if (signer[0] == null) {
        throw new MOAFault("2246", "The XML signature holds no signer certificate.");
      }
      Element result = Results.appendMOA(appendResult(response, signedFiles), "XMLSignatureResult", null);
      Results.appendSignerInfo(result, signer[0]);
      Results.appendSignatureCheck(result, signatureCheck);
      Results.appendCertificateCheck(result, Results.certificateCheckCode(signer[0], trustProfile, date));
    }
    return signatures.getLength() > 0;
  }

  private static Element appendResult(Element response, List<String> signedFiles) {
    Element result = Results.appendMOA(response, "ASiCSignatureResult", null);
    for (String signedFile : signedFiles) {
      Results.appendMOA(result, "signedFiles", signedFile);
    }
    return result;
  }

  /** Lets same-document references find the elements by their Id attribute. */
  private static void markIds(Element element, DOMValidateContext context) {
    if (element.hasAttributeNS(null, "Id")) {
      context.setIdAttributeNS(element, null, "Id");
    }
    for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        markIds((Element) node, context);
      }
    }
  }

  /** Takes the key of the first certificate in the KeyInfo, and keeps that certificate. */
  private static final class CertificateKeySelector extends KeySelector {
    private final X509Certificate[] signer;

    private CertificateKeySelector(X509Certificate[] signer) {
      this.signer = signer;
    }

    @Override
    public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
        XMLCryptoContext context) throws KeySelectorException {
      if (keyInfo != null) {
        for (Object content : keyInfo.getContent()) {
          if (content instanceof X509Data) {
            for (Object data : ((X509Data) content).getContent()) {
              if (data instanceof X509Certificate) {
                signer[0] = (X509Certificate) data;
                Key key = signer[0].getPublicKey();
                return () -> key;
              }
            }
          }
        }
      }
      throw new KeySelectorException("The KeyInfo holds no certificate.");
    }
  }

}
