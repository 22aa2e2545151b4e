/*
 * Parses a security-layer CreateCMSSignatureResponse XML element into the Base64-decoded bytes of
 * its single CMSSignature text node. Both constructors route to parse with the default namespace,
 * which stores the result in the one field read by the getter and toString.
 */
package at.iaik.commons.securitylayer.v11;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.securitylayer.SecurityLayerException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import javax.xml.namespace.NamespaceContext;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateCMSSignatureResponse {
  private static final String NAMESPACE = "http://www.buergerkarte.at/namespaces/securitylayer/20020225#";
  private byte[] cmsSignature;

  {
    cmsSignature = null;
  }

  protected void parse(Element rootElement, String namespace) throws SecurityLayerException {
    MiscUtil.assertNotNull(rootElement, "Root element");

    // Decoding goes into this local and reaches the field only after every check passes, so a
    // failed parse leaves the field unchanged.
    byte[] cmsSignature = null;

    // The "sl" prefix is bound to the given namespace, or to the default one when
    // MiscUtil.isNotEmpty rejects it.
    NamespaceContext ns = new NamespaceContextImpl("sl", MiscUtil.isNotEmpty(namespace) ? namespace
        : NAMESPACE);

    // /sl:CreateCMSSignatureResponse/sl:CMSSignature/text()
    NodeList nodeList = XMLUtil.evaluateXPathExpression(rootElement, ns,
        "/sl:CreateCMSSignatureResponse/sl:CMSSignature/text()");
    // A missing element, an empty element (no text node) and several matching text nodes are all
    // rejected here.
    if (nodeList.getLength() != 1) {
      throw new SecurityLayerException("Exactly one single node \"CMSSignature\" was expected.");
    }

    Node node = nodeList.item(0);
    if (node.getNodeType() != Node.TEXT_NODE) {
      throw new SecurityLayerException("Unable to find text node for \"CMSSignature\".");
    }

    String base64Signature = node.getTextContent();
    if (MiscUtil.isEmpty(base64Signature)) {
      throw new SecurityLayerException("Unable to find content of \"CMSSignature\".");
    }

    try {
      cmsSignature = Util.Base64Decode(base64Signature.getBytes());
    } catch (Base64Exception e) {
      throw new SecurityLayerException(e);
    }

    // use new object values
    this.cmsSignature = cmsSignature;
  }

  public CreateCMSSignatureResponse(Element rootElement) throws SecurityLayerException {
    this.parse(rootElement, NAMESPACE);
  }

  public CreateCMSSignatureResponse(Document document) throws SecurityLayerException {
    // A null document fails on getDocumentElement before parse runs.
    this(document.getDocumentElement());
  }

  public byte[] getCmsSignature() {
    return this.cmsSignature;
  }

  @Override
  public String toString() {
    // The bytes are shown re-encoded as Base64, or null when no signature is set.
    return (new ToStringBuilder(this)).append("CMSSignature", (this.cmsSignature != null) ? Util.toBase64String(this.cmsSignature) : null).toString();
  }
}
