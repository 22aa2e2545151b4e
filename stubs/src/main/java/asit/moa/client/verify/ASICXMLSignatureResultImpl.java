/*
 * Stand-in of an outside library (the signature server's client) that no registry serves: the
 * result of one XML signature of an ASiC container, read from the moa:XMLSignatureResult element
 * of the server's reply with the JDK's DOM and certificate classes (with the XML helpers of the
 * server stand-in, moa.standin.Results).
 */
package asit.moa.client.verify;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import moa.standin.Results;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ASICXMLSignatureResultImpl {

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
    Element certificate = first(xmlSignatureResult, Results.DSIG_NS, "X509Certificate");
    this.signerCertificate = certificate == null ? null : Results.certificate(certificate);
    this.signatureCheckCode = code(xmlSignatureResult, "SignatureCheck");
    this.certificateCheckCode = code(xmlSignatureResult, "CertificateCheck");
  }

  private static Element first(Element parent, String namespace, String localName) {
    NodeList nodes = parent.getElementsByTagNameNS(namespace, localName);
    return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
  }

  /** The moa:Code of the child check element of that name, -1 if there is none. */
  private static int code(Element parent, String check) {
    Element checkElement = Results.child(parent, Results.MOA_NS, check);
    Element code = checkElement == null ? null : first(checkElement, Results.MOA_NS, "Code");
    return code == null ? -1 : Integer.parseInt(code.getTextContent().trim());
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
