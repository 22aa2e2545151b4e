/*
 * Part of the stand-in of an outside signature server client library that no registry serves: posts
 * a request element as a SOAP 1.1 message (text/xml) to the server's address and returns the
 * element in the reply's body, handed on to the JDK's HttpURLConnection and DOM.
 */
package asit.moa.client;

import asit.moa.client.exception.ClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SOAPTransport {

  public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  private SOAPTransport() {
  }

  /**
   * @return a new, empty, namespace aware document.
   */
  public static Document newDocument() {
    try {
      return builderFactory().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Posts the request in a SOAP envelope to the address.
   *
   * @return the first element in the body of the reply.
   * @throws ClientException if the server can't be reached, answers a SOAP fault (its moa:ErrorCode
   *           and moa:Info, or else its faultstring, become the message) or no XML.
   */
  public static Element send(String address, Element request) throws ClientException {
    try {
      Document envelopeDocument = newDocument();
      Element envelope = envelopeDocument.createElementNS(SOAP_NS, "soapenv:Envelope");
      envelopeDocument.appendChild(envelope);
      Element body = envelopeDocument.createElementNS(SOAP_NS, "soapenv:Body");
      envelope.appendChild(body);
      body.appendChild(envelopeDocument.importNode(request, true));
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(envelopeDocument),
          new StreamResult(message));

      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      connection.setRequestProperty("SOAPAction", "\"\"");
      try (OutputStream out = connection.getOutputStream()) {
        message.writeTo(out);
      }
      int status = connection.getResponseCode();
      byte[] reply;
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        reply = in != null ? in.readAllBytes() : new byte[0];
      }
      Document replyDocument = builderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(reply));
      Element replyBody = firstChild(replyDocument.getDocumentElement(), SOAP_NS, "Body");
      Element answer = replyBody != null ? firstChild(replyBody, null, null) : null;
      if (answer == null) {
        throw new ClientException("The server at " + address + " answered HTTP " + status + " without a SOAP body.");
      }
      if (SOAP_NS.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
        Element errorCode = descendant(answer, "ErrorCode");
        Element info = descendant(answer, "Info");
        Element faultString = firstChild(answer, null, "faultstring");
        throw new ClientException(errorCode != null
            ? errorCode.getTextContent().trim() + ": " + (info != null ? info.getTextContent().trim() : "")
            : (faultString != null ? faultString.getTextContent().trim() : "SOAP fault"));
      }
      return answer;
    } catch (ClientException e) {
      throw e;
    } catch (Exception e) {
      throw new ClientException("Cannot send the request to " + address + ": " + e.getMessage(), e);
    }
  }

  /**
   * @return the first child element of the given namespace (any if null) and local name (any if
   *         null), or null.
   */
  public static Element firstChild(Element parent, String namespace, String localName) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE
          && (namespace == null || namespace.equals(node.getNamespaceURI()))
          && (localName == null || localName.equals(node.getLocalName()))) {
        return (Element) node;
      }
    }
    return null;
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

  private static Element descendant(Element parent, String localName) {
    return (Element) parent.getElementsByTagNameNS(MOA_NS, localName).item(0);
  }

  private static DocumentBuilderFactory builderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory;
  }

}
