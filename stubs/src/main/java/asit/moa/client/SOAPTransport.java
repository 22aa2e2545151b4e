/*
 * Part of the stand-in of an outside signature server client library that no registry serves: posts
 * a request element as a SOAP 1.1 message (text/xml) to the server's address and returns the
 * element in the reply's body, handed on to the JDK's HttpURLConnection and DOM (with the XML
 * helpers of the server stand-in, moa.standin.Results).
 */
package asit.moa.client;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import moa.standin.Results;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SOAPTransport {

  private SOAPTransport() {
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
      byte[] message = Results.envelope(request);

      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      connection.setRequestProperty("SOAPAction", "\"\"");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(message);
      }
      int status = connection.getResponseCode();
      byte[] reply;
      try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        reply = in != null ? in.readAllBytes() : new byte[0];
      }
      Document replyDocument = Utils.getDocumentBuilderFactory().newDocumentBuilder()
          .parse(new ByteArrayInputStream(reply));
      Element replyBody = Results.child(replyDocument.getDocumentElement(), Results.SOAP_NS, "Body");
      Element answer = replyBody != null ? Results.child(replyBody, null, null) : null;
      if (answer == null) {
        throw new ClientException("The server at " + address + " answered HTTP " + status + " without a SOAP body.");
      }
      if (Results.SOAP_NS.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
        Element errorCode = descendant(answer, "ErrorCode");
        Element info = descendant(answer, "Info");
        Element faultString = Results.child(answer, null, "faultstring");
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

  private static Element descendant(Element parent, String localName) {
    return (Element) parent.getElementsByTagNameNS(Results.MOA_NS, localName).item(0);
  }

}
