/*
 * Turns a parsed SOAP reply element into a list of PDFSignatureResult objects. The constructor
 * finds the first VerifyPDFSignatureResponse element in the element's document and wraps each
 * SignatureResult element child. Any failure during lookup or wrapping is rethrown as
 * VerifyPDFSignatureClientException. If no response element is found, the list stays empty. The
 * getter returns the list itself, so callers can change results in place.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyPDFSignatureResponse 
{

  private final Logger log = Logger.getLogger(this.getClass());
  
  List<PDFSignatureResult> pdfSignatureResults = new ArrayList<PDFSignatureResult>();

  /**
   * @param response
   *   The parsed response document.
   * @throws VerifyPDFSignatureClientException
   *   If the response cannot be evaluated.
   */
  protected VerifyPDFSignatureResponse(Element response) throws VerifyPDFSignatureClientException
  {
    if(response == null)
    {
      // This is thrown before the try block, so it is not wrapped in
      // VerifyPDFSignatureClientException.
      throw new NullPointerException("Element must not be null.");
    }
    
    // XPath prefixes need a node that carries namespace declarations, and this detached element
    // supplies the moa and dsig bindings.
    Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
    nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

    try
    {
      // The leading // searches from the document root, not just below the given element.
      Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyPDFSignatureResponse", nsNode);
      if (responseNode != null)
      {
        NodeList  pdfSignatureResultNodes = XPathAPI.selectNodeList(responseNode, "moa:SignatureResult", nsNode);
        for(int i = 0; i < pdfSignatureResultNodes.getLength(); i++)
        {
          Node pdfSignatureResultNode = pdfSignatureResultNodes.item(i);
          // Only element nodes can be cast to Element for PDFSignatureResult.
          if(pdfSignatureResultNode.getNodeType() == Node.ELEMENT_NODE) 
          {
            PDFSignatureResult result = new PDFSignatureResult ((Element) pdfSignatureResultNode);
            this.pdfSignatureResults.add(result);
          }
        }
      }
    }
    catch(Exception e)
    {
      throw new VerifyPDFSignatureClientException(e);
    }
  }

  /**
   * Gets the pdfSignatureResults.
   *
   * @return the pdfSignatureResults.
   */
  public List<PDFSignatureResult> getPdfSignatureResults()
  {
    return this.pdfSignatureResults;
  }

  /**
   * Sets the pdfSignatureResults of this {@link VerifyPDFSignatureResponse}.
   *
   * @param pdfSignatureResults the pdfSignatureResults to set.
   */
  public void setPdfSignatureResults(List<PDFSignatureResult> pdfSignatureResults)
  {
    this.pdfSignatureResults = pdfSignatureResults;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this);
  }
}
