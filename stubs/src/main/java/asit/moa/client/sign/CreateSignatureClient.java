/*
 * Stand-in for the signature creation client of an outside signature server client library that no
 * registry serves: builds a CreateXMLSignatureRequest from the key identifier and the signatures to
 * create, posts it as SOAP to the server's address (SOAPTransport) and returns the signed document.
 */
package asit.moa.client.sign;

import static moa.standin.Results.append;

import asit.moa.client.SOAPTransport;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import iaik.ixsil.algorithms.Transform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import moa.standin.Results;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateSignatureClient {

  private static final String MOA = Results.MOA_NS;
  private static final String DSIG = Results.DSIG_NS;

  private String keyIdentifier;
  private String address;
  private SingleSignatureInfo[] singleSignatureInfos;

  public void setKeyIdentifier(String keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  /**
   * @param address the URL of the signature creation service.
   * @throws ClientException if it is no URL.
   */
  public void setDefaultAddress(String address) throws ClientException {
    try {
      new URL(address);
    } catch (MalformedURLException e) {
      throw new ClientException("Invalid address " + address, e);
    }
    this.address = address;
  }

  public void setSingleSignatureInfos(SingleSignatureInfo[] singleSignatureInfos) {
    this.singleSignatureInfos = singleSignatureInfos;
  }

  /**
   * @return the CreateXMLSignatureRequest.
   * @throws RequestException if the key identifier, the signatures or the document of one are
   *           missing.
   */
  public Element getRequest() throws RequestException {
    if (keyIdentifier == null || singleSignatureInfos == null || singleSignatureInfos.length == 0) {
      throw new RequestException("A key identifier and at least one signature are needed.");
    }
    Document document = Results.newDocument();
    Element request = document.createElementNS(MOA, "moa:CreateXMLSignatureRequest");
    request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:moa", MOA);
    request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig", DSIG);
    document.appendChild(request);
    append(request, MOA, "moa:KeyIdentifier", keyIdentifier);
    for (SingleSignatureInfo info : singleSignatureInfos) {
      if (info.getDocumentToEmbed() == null) {
        throw new RequestException("A signature has no document to embed it in.");
      }
      Element single = append(request, MOA, "moa:SingleSignatureInfo", null);
      single.setAttribute("SecurityLayerConformity", String.valueOf(info.isSecurityLayerConform()));
      for (SignReference reference : info.getReferences()) {
        Element dataObjectInfo = append(single, MOA, "moa:DataObjectInfo", null);
        dataObjectInfo.setAttribute("Structure", reference.getStructure() == 0 ? "detached" : "enveloping");
        append(dataObjectInfo, MOA, "moa:DataObject", null).setAttribute("Reference", reference.getReference());
        Element transformsInfo = append(append(dataObjectInfo, MOA, "moa:CreateTransformsInfoProfile", null),
            MOA, "moa:CreateTransformsInfo", null);
        if (reference.getTransformations() != null) {
          Element transforms = append(transformsInfo, DSIG, "dsig:Transforms", null);
          for (Transform transform : reference.getTransformations()) {
            Element transformElement = append(transforms, DSIG, "dsig:Transform", null);
            transformElement.setAttribute("Algorithm", transform.getAlgorithmURI());
            transform.appendParameters(transformElement);
          }
        }
        MetaInfo metaInfo = reference.getMetaInfo();
        Element finalDataMetaInfo = append(transformsInfo, MOA, "moa:FinalDataMetaInfo", null);
        append(finalDataMetaInfo, MOA, "moa:MimeType", metaInfo != null ? metaInfo.getMimeType() : null);
        if (metaInfo != null && metaInfo.getDescription() != null) {
          append(finalDataMetaInfo, MOA, "moa:Description", metaInfo.getDescription());
        }
      }
      Element signatureInfo = append(single, MOA, "moa:CreateSignatureInfo", null);
      append(append(signatureInfo, MOA, "moa:CreateSignatureEnvironment", null), MOA, "moa:XMLContent", null)
          .appendChild(document.importNode(info.getDocumentToEmbed(), true));
      Element location = append(append(signatureInfo, MOA, "moa:CreateSignatureEnvironmentProfile", null),
          MOA, "moa:CreateSignatureLocation", info.getXPath());
      location.setAttribute("Index", String.valueOf(info.getIndex()));
      for (Map.Entry<String, String> namespace : info.getDocumentToEmbedNamespaces().entrySet()) {
        location.setAttributeNS("http://www.w3.org/2000/xmlns/", namespace.getKey(), namespace.getValue());
      }
    }
    return request;
  }

  /**
   * Sends the request.
   *
   * @return the root of the document with the (first) signature embedded, in a document of its own.
   * @throws RequestException if the request can't be built.
   * @throws ClientException if the server can't be reached or answers an error.
   */
  public Element sendSignatureRequest() throws ClientException, RequestException {
    Element response = SOAPTransport.send(address, getRequest());
    Element environment = (Element) response.getElementsByTagNameNS(MOA, "SignatureEnvironment").item(0);
    if (environment == null) {
      throw new ClientException("The response holds no SignatureEnvironment.");
    }
    // A copy in a document of its own, in which the namespaces that the response declares above it
    // stay declared.
    try {
      DOMResult signed = new DOMResult();
      TransformerFactory.newDefaultInstance().newTransformer().transform(
          new DOMSource(Results.child(environment, null, null)), signed);
      return ((Document) signed.getNode()).getDocumentElement();
    } catch (TransformerException e) {
      throw new ClientException("Cannot read the signed document: " + e.getMessage(), e);
    }
  }

}
