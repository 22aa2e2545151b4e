/*
 * Stand-in for the signature verification client of an outside signature server client library
 * that no registry serves: builds a VerifyXMLSignatureRequest for the signature at a location in
 * XML content (an element or base64 encoded bytes), posts it as SOAP to the server's address
 * (SOAPTransport) and returns the answer.
 */
package asit.moa.client.verify;

import static moa.standin.Results.append;

import asit.moa.client.SOAPTransport;
import asit.moa.client.exception.ClientException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import moa.standin.Results;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VerifySignatureClient {

  private static final String MOA = Results.MOA_NS;

  private final String address;
  private final Map<String, String> additionalNamespaces = new LinkedHashMap<>();
  private String trustProfileID;
  private Element xmlContent;
  private byte[] base64Content;
  private String signatureLocation;
  private boolean returnHashInputData;
  private Date date;
  private boolean extendedValidation;

  /**
   * @param address the URL of the signature verification service.
   * @throws ClientException if it is no URL.
   */
  public VerifySignatureClient(String address) throws ClientException {
    try {
      new URL(address);
    } catch (MalformedURLException e) {
      throw new ClientException("Invalid address " + address, e);
    }
    this.address = address;
  }

  public void setTrustProfileID(String trustProfileID) {
    this.trustProfileID = trustProfileID;
  }

  /**
   * @param content the root of the XML document that holds the signature.
   */
  public void setContent(Element content) {
    this.xmlContent = content;
    this.base64Content = null;
  }

  /**
   * @param content the XML document that holds the signature, sent base64 encoded.
   */
  public void setContent(byte[] content) {
    this.base64Content = content;
    this.xmlContent = null;
  }

  /**
   * Declares a namespace prefix that the signature location uses.
   */
  public void addAdditionalNamespace(String prefix, String uri) {
    additionalNamespaces.put(prefix, uri);
  }

  /**
   * @param signatureLocation the XPath of the signature in the content.
   */
  public void setSignatureLocation(String signatureLocation) {
    this.signatureLocation = signatureLocation;
  }

  /**
   * @param returnHashInputData whether the answer holds the data that each reference hashes.
   */
  public void setReturnHashInputData(boolean returnHashInputData) {
    this.returnHashInputData = returnHashInputData;
  }

  /**
   * @param date the date the signer certificate is checked at; now if not set.
   */
  public void setDate(Date date) {
    this.date = date;
  }

  public void setExtendedValidation(boolean extendedValidation) {
    this.extendedValidation = extendedValidation;
  }

  /**
   * @return the VerifyXMLSignatureRequest.
   */
  public Element getRequest() {
    Document document = Results.newDocument();
    Element request = document.createElementNS(MOA, "moa:VerifyXMLSignatureRequest");
    request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:moa", MOA);
    document.appendChild(request);
    if (date != null) {
      append(request, MOA, "moa:DateTime", date.toInstant().toString());
    }
    append(request, MOA, "moa:ExtendedValidation", String.valueOf(extendedValidation));
    Element info = append(request, MOA, "moa:VerifySignatureInfo", null);
    Element environment = append(info, MOA, "moa:VerifySignatureEnvironment", null);
    if (xmlContent != null) {
      append(environment, MOA, "moa:XMLContent", null).appendChild(document.importNode(xmlContent, true));
    } else if (base64Content != null) {
      append(environment, MOA, "moa:Base64Content", Base64.getEncoder().encodeToString(base64Content));
    }
    Element location = append(info, MOA, "moa:VerifySignatureLocation", signatureLocation);
    for (Map.Entry<String, String> namespace : additionalNamespaces.entrySet()) {
      location.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + namespace.getKey(), namespace.getValue());
    }
    if (returnHashInputData) {
      append(request, MOA, "moa:ReturnHashInputData", null);
    }
    append(request, MOA, "moa:TrustProfileID", trustProfileID);
    return request;
  }

  /**
   * Sends the request.
   *
   * @throws ClientException if the server can't be reached or answers an error.
   */
  public VerifyResult sendVerifyRequest() throws ClientException {
    return new VerifyResult(SOAPTransport.send(address, getRequest()));
  }

}
