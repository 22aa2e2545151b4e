/*
 * Stand-in for the XML factory helpers of an outside library that no registry serves: the two
 * factories that the commons library asks for, from the JAXP implementations on the class path.
 */
package asit.common;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

public final class Utils {

  private Utils() {
  }

  /**
   * @return a new transformer factory; errors in a stylesheet are thrown (as
   *         TransformerConfigurationException from newTemplates), not printed with a null result.
   */
  public static TransformerFactory getTransformerFactory() {
    TransformerFactory factory = TransformerFactory.newInstance();
    factory.setErrorListener(new ErrorListener() {
      @Override
      public void warning(TransformerException exception) {
      }

      @Override
      public void error(TransformerException exception) throws TransformerException {
        throw exception;
      }

      @Override
      public void fatalError(TransformerException exception) throws TransformerException {
        throw exception;
      }
    });
    return factory;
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
