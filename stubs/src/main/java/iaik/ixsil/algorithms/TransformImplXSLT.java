/*
 * Stand-in for a transform of an outside XML signature library that no registry serves: an XSLT
 * transform with its stylesheet, which is compiled with the JDK's javax.xml.transform when set.
 */
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {

  private Element styleSheet;

  @Override
  public String getAlgorithmURI() {
    return javax.xml.crypto.dsig.Transform.XSLT;
  }

  /**
   * @param styleSheet the xsl:stylesheet element.
   * @param baseURI the URI that relative references in the stylesheet resolve against, or null.
   * @throws AlgorithmException if the stylesheet doesn't compile.
   */
  public void setStyleSheet(Element styleSheet, URI baseURI) throws AlgorithmException {
    try {
      // The JDK's own XSLT compiler takes a stylesheet only as a whole document.
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      document.appendChild(document.importNode(styleSheet, true));
      TransformerFactory.newInstance().newTemplates(
          new DOMSource(document, baseURI != null ? baseURI.toString() : null));
    } catch (ParserConfigurationException | TransformerConfigurationException e) {
      throw new AlgorithmException("The stylesheet doesn't compile: " + e.getMessage(), e);
    }
    this.styleSheet = styleSheet;
  }

  @Override
  public void appendParameters(Element transformElement) {
    transformElement.appendChild(transformElement.getOwnerDocument().importNode(styleSheet, true));
  }

}
