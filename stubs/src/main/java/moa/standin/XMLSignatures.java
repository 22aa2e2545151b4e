/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Helpers of the XML signature requests: request parts, signature locations
 * (XPath, handed on to the JDK's javax.xml.xpath) and the javax.xml.crypto.dsig settings.
 */
package moa.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.XMLCryptoContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XMLSignatures {

  private XMLSignatures() {
  }

  /**
   * @return the moa child elements of the given local name.
   */
  static List<Element> children(Element parent, String localName) {
    List<Element> children = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && Results.MOA_NS.equals(node.getNamespaceURI())
          && localName.equals(node.getLocalName())) {
        children.add((Element) node);
      }
    }
    return children;
  }

  /**
   * @return the first child element, or null.
   */
  static Element firstElement(Element parent) {
    return parent == null ? null : Results.child(parent, null, null);
  }

  /**
   * @param location an element whose text is an XPath and on which (or above) its prefixes are
   *          declared.
   * @return the first node that the XPath selects in the document, or null.
   * @throws MOAFault (code 2224) if the XPath is invalid.
   */
  static Node select(Document document, Element location) throws MOAFault {
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      @Override
      public String getNamespaceURI(String prefix) {
        return location.lookupNamespaceURI(prefix);
      }

      @Override
      public String getPrefix(String namespaceURI) {
        return location.lookupPrefix(namespaceURI);
      }

      @Override
      public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.singletonList(getPrefix(namespaceURI)).iterator();
      }
    });
    try {
      return (Node) xpath.evaluate(location.getTextContent().trim(), document, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      throw new MOAFault("2224", "Invalid signature location " + location.getTextContent() + ": " + e.getMessage());
    }
  }

  /**
   * Lets javax.xml.crypto.dsig apply every transform a signature names (the JDK's secure validation
   * forbids XSLT).
   */
  static void allowAllTransforms(XMLCryptoContext context) {
    context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
  }

}
