/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. XML helpers for requests and for the parts every result holds (signer
 * certificate, check codes), and the certificate check against a trust profile, handed on to the
 * JDK's DOM and certificate classes.
 */
package moa.standin;

import asit.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Results {

  public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  private Results() {
  }

  /**
   * @return a new, empty, namespace aware document.
   */
  public static Document newDocument() {
    try {
      return Utils.getDocumentBuilderFactory().newDocumentBuilder().newDocument();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Parses XML namespace aware.
   */
  public static Document parse(InputStream in) throws MOAFault {
    try {
      return Utils.getDocumentBuilderFactory().newDocumentBuilder().parse(in);
    } catch (Exception e) {
      throw new MOAFault("0000", "Cannot parse the XML: " + e.getMessage());
    }
  }

  /**
   * Creates the response element moa:LOCALNAME in a new document, with the moa and dsig prefixes
   * declared.
   */
  public static Element createResponse(String localName) {
    Document document = newDocument();
    Element response = document.createElementNS(MOA_NS, "moa:" + localName);
    response.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:moa", MOA_NS);
    response.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig", DSIG_NS);
    document.appendChild(response);
    return response;
  }

  /**
   * Appends a child element moa:LOCALNAME (text may be null) and returns it.
   */
  public static Element appendMOA(Element parent, String localName, String text) {
    return append(parent, MOA_NS, "moa:" + localName, text);
  }

  /**
   * Appends a child element of the given namespace and qualified name (text may be null) and
   * returns it.
   */
  public static Element append(Element parent, String namespace, String qualifiedName, String text) {
    Element element = parent.getOwnerDocument().createElementNS(namespace, qualifiedName);
    if (text != null) {
      element.setTextContent(text);
    }
    parent.appendChild(element);
    return element;
  }

  /**
   * @return the first child element of the given namespace (any if null) and local name (any if
   *         null), or null.
   */
  public static Element child(Element parent, String namespace, String localName) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && (namespace == null || namespace.equals(node.getNamespaceURI()))
          && (localName == null || localName.equals(node.getLocalName()))) {
        return (Element) node;
      }
    }
    return null;
  }

  /**
   * @return the trimmed text of the first moa child element of that local name, or null.
   */
  public static String moaText(Element parent, String localName) {
    Element child = child(parent, MOA_NS, localName);
    return child == null ? null : child.getTextContent().trim();
  }

  /**
   * @return the moa:DateTime of the request, or null if it has none.
   */
  public static Date dateTime(Element request) throws MOAFault {
    String text = moaText(request, "DateTime");
    if (text == null) {
      return null;
    }
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar().getTime();
    } catch (DatatypeConfigurationException | IllegalArgumentException e) {
      throw new MOAFault("0000", "Invalid DateTime " + text);
    }
  }

  /**
   * @return the certificates of the trust profile that the request's moa:TrustProfileID names.
   * @throws MOAFault (code 2203) if the server has no such trust profile.
   */
  public static List<X509Certificate> trustProfile(MOAStandInServer server, Element request) throws MOAFault {
    String id = moaText(request, "TrustProfileID");
    List<X509Certificate> profile = server.getTrustProfile(id);
    if (profile == null) {
      throw new MOAFault("2203", "Unknown trust profile " + id);
    }
    return profile;
  }

  /**
   * Appends moa:SignerInfo/dsig:X509Data with dsig:X509SubjectName, dsig:X509IssuerSerial (issuer
   * name as RFC 2253, decimal serial number) and dsig:X509Certificate (base64 DER).
   *
   * @return the dsig:X509Data element.
   */
  public static Element appendSignerInfo(Element parent, X509Certificate certificate) {
    Element x509Data = append(appendMOA(parent, "SignerInfo", null), DSIG_NS, "dsig:X509Data", null);
    append(x509Data, DSIG_NS, "dsig:X509SubjectName",
        certificate.getSubjectX500Principal().getName(X500Principal.RFC2253));
    Element issuerSerial = append(x509Data, DSIG_NS, "dsig:X509IssuerSerial", null);
    append(issuerSerial, DSIG_NS, "dsig:X509IssuerName",
        certificate.getIssuerX500Principal().getName(X500Principal.RFC2253));
    append(issuerSerial, DSIG_NS, "dsig:X509SerialNumber", certificate.getSerialNumber().toString());
    try {
      append(x509Data, DSIG_NS, "dsig:X509Certificate",
          Base64.getEncoder().encodeToString(certificate.getEncoded()));
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
    return x509Data;
  }

  /**
   * @return the certificate in the Base64 text of a dsig:X509Certificate element.
   */
  public static X509Certificate certificate(Node x509Certificate) throws CertificateException {
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
        new ByteArrayInputStream(Base64.getMimeDecoder().decode(x509Certificate.getTextContent().trim())));
  }

  /**
   * Appends moa:SignatureCheck/moa:Code.
   */
  public static Element appendSignatureCheck(Element parent, int code) {
    Element check = appendMOA(parent, "SignatureCheck", null);
    appendMOA(check, "Code", String.valueOf(code));
    return check;
  }

  /**
   * Appends moa:CertificateCheck/moa:Code.
   */
  public static Element appendCertificateCheck(Element parent, int code) {
    Element check = appendMOA(parent, "CertificateCheck", null);
    appendMOA(check, "Code", String.valueOf(code));
    return check;
  }

  /**
   * @param signer the signer certificate.
   * @param trustProfile the certificates of the trust profile.
   * @param date the date of the check, or null for now.
   * @return 0 when the signer certificate or the certificate that issued it is in the trust
   *         profile and the signer certificate is valid at the date, else 1.
   */
  public static int certificateCheckCode(X509Certificate signer, List<X509Certificate> trustProfile, Date date) {
    if (signer == null) {
      return 1;
    }
    try {
      signer.checkValidity(date != null ? date : new Date());
    } catch (GeneralSecurityException e) {
      return 1;
    }
    // Only the signer and the certificate that issued it are examined, with no revocation check,
    // so the result is only ever 0 or 1. MOA SP instead builds the whole chain up to a trust
    // anchor and reports further codes, such as for a revoked certificate.
    for (X509Certificate trusted : trustProfile) {
      if (trusted.equals(signer)) {
        return 0;
      }
      if (trusted.getSubjectX500Principal().equals(signer.getIssuerX500Principal())) {
        try {
          signer.verify(trusted.getPublicKey());
          return 0;
        } catch (GeneralSecurityException e) {
          // another certificate of the same name
        }
      }
    }
    return 1;
  }

  /**
   * @return the SOAP envelope, serialised, whose body holds the given response element.
   */
  public static byte[] envelope(Element response) {
    Document document = newDocument();
    Element envelope = document.createElementNS(SOAP_NS, "soapenv:Envelope");
    document.appendChild(envelope);
    append(envelope, SOAP_NS, "soapenv:Body", null).appendChild(document.importNode(response, true));
    return serialise(document);
  }

  /**
   * @return the SOAP envelope, serialised, of a fault whose detail holds moa:ErrorResponse with
   *         moa:ErrorCode (if code is not null) and moa:Info.
   */
  public static byte[] fault(String code, String message) {
    Document document = newDocument();
    Element envelope = document.createElementNS(SOAP_NS, "soapenv:Envelope");
    document.appendChild(envelope);
    Element fault = append(append(envelope, SOAP_NS, "soapenv:Body", null), SOAP_NS, "soapenv:Fault", null);
    append(fault, null, "faultcode", "soapenv:Server");
    append(fault, null, "faultstring", message);
    Element errorResponse = append(append(fault, null, "detail", null), MOA_NS, "moa:ErrorResponse", null);
    errorResponse.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:moa", MOA_NS);
    if (code != null) {
      appendMOA(errorResponse, "ErrorCode", code);
    }
    appendMOA(errorResponse, "Info", message);
    return serialise(document);
  }

  /**
   * @return the document as UTF-8 bytes.
   */
  public static byte[] serialise(Document document) {
    try {
      // the JDK's own transformer, whatever other one the class path offers
      Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(document), new StreamResult(out));
      return out.toByteArray();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

}
