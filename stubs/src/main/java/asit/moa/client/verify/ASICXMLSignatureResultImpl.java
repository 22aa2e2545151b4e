/*
 * Stand-in of an outside library (the signature server's client) that no registry serves: the
 * result of one XML signature of an ASiC container, read from the moa:XMLSignatureResult element
 * of the server's reply with the JDK's DOM and certificate classes.
 */
package asit.moa.client.verify;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASICXMLSignatureResultImpl {

  private static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  private static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  private final List<String> signedFiles;
  private final X509Certificate signerCertificate;
  private final int signatureCheckCode;
  private final int certificateCheckCode;

  /**
   * @param xmlSignatureResult the moa:XMLSignatureResult element.
   * @param signedFiles the names of the files in the container that the signature covers.
   * @throws CertificateException if the signer certificate cannot be read.
   */
  public ASICXMLSignatureResultImpl(Element xmlSignatureResult, List<String> signedFiles)
      throws CertificateException {
    this.signedFiles = signedFiles;
    Element certificate = first(xmlSignatureResult, DSIG_NS, "X509Certificate");
    this.signerCertificate = certificate == null ? null
        : (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificate.getTextContent().trim())));
    this.signatureCheckCode = code(xmlSignatureResult, "SignatureCheck");
    this.certificateCheckCode = code(xmlSignatureResult, "CertificateCheck");
  }

  private static Element first(Element parent, String namespace, String localName) {
    NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
    return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
  }

  /** The moa:Code of the child check element of that name, -1 if there is none. */
  private static int code(Element parent, String check) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && MOA_NS.equals(node.getNamespaceURI()) && check.equals(node.getLocalName())) {
        Element code = first((Element) node, MOA_NS, "Code");
        return code == null ? -1 : Integer.parseInt(code.getTextContent().trim());
      }
    }
    return -1;
  }

  public List<String> getSignedFiles() {
    return signedFiles;
  }

  public X509Certificate getSignerCertificate() {
    return signerCertificate;
  }

  public int getSignatureCheckCode() {
    return signatureCheckCode;
  }

  public int getCertificateCheckCode() {
    return certificateCheckCode;
  }

}
