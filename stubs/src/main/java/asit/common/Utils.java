/*
 * Stand-in for the XML factory helpers of an outside library that no registry serves: the two
 * factories that the commons library asks for, from the JAXP implementations on the class path.
 */
package asit.common;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

public final class Utils {

  private Utils() {
  }

  /**
   * @return a new transformer factory.
   */
  public static TransformerFactory getTransformerFactory() {
    return TransformerFactory.newInstance();
  }

  /**
   * @return a new namespace aware document builder factory.
   */
  public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory;
  }

}
