/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a CreateXMLSignatureRequest: per SingleSignatureInfo, signs the
 * references of its DataObjectInfos (detached, with the transforms they ask for) with the key that
 * the KeyIdentifier names in the server's key store, embeds the signature in the document of the
 * CreateSignatureEnvironment at the CreateSignatureLocation (an XPath with the namespaces declared
 * on it, before the child node of its Index) and returns that document, handed on to the JDK's
 * javax.xml.crypto.dsig.
 */
package moa.standin;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateXMLSignatureHandler implements RequestHandler {

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    String keyIdentifier = Results.moaText(request, "KeyIdentifier");
    KeyStore.PrivateKeyEntry key = server.getKey(keyIdentifier);
    if (key == null) {
      throw new MOAFault("2220", "Unknown key identifier " + keyIdentifier);
    }
    Element response = Results.createResponse("CreateXMLSignatureResponse");
    for (Element info : XMLSignatures.children(request, "SingleSignatureInfo")) {
      Element signatureInfo = Results.child(info, Results.MOA_NS, "CreateSignatureInfo");
      Element content = XMLSignatures.firstElement(Results.child(
          Results.child(signatureInfo, Results.MOA_NS, "CreateSignatureEnvironment"), Results.MOA_NS, "XMLContent"));
      Document document = Results.newDocument();
      document.appendChild(document.importNode(content, true));
      Element location = Results.child(Results.child(signatureInfo, Results.MOA_NS,
          "CreateSignatureEnvironmentProfile"), Results.MOA_NS, "CreateSignatureLocation");
      Node parent = XMLSignatures.select(document, location);
      if (!(parent instanceof Element)) {
        throw new MOAFault("2221", "No element at the signature location " + location.getTextContent());
      }
      sign(key, info, (Element) parent, Integer.parseInt(location.getAttribute("Index").trim()));
      Results.appendMOA(response, "SignatureEnvironment", null)
          .appendChild(response.getOwnerDocument().importNode(document.getDocumentElement(), true));
    }
    return response;
  }

  /**
   * Signs the references of the signature info and inserts the signature into the parent before
   * its child node of the given index (appends it if there is none).
   */
  private static void sign(KeyStore.PrivateKeyEntry key, Element info, Element parent, int index) throws MOAFault {
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    try {
      List<Reference> references = new ArrayList<>();
      for (Element dataObjectInfo : XMLSignatures.children(info, "DataObjectInfo")) {
        if (!"detached".equals(dataObjectInfo.getAttribute("Structure"))) {
          throw new MOAFault("2222", "The stand-in signs detached data objects only.");
        }
        List<Transform> transforms = new ArrayList<>();
        NodeList transformElements = dataObjectInfo.getElementsByTagNameNS(Results.DSIG_NS, "Transform");
        for (int i = 0; i < transformElements.getLength(); i++) {
          Element transform = (Element) transformElements.item(i);
          transforms.add(factory.newTransform(transform.getAttribute("Algorithm"), new DOMStructure(transform)));
        }
        references.add(factory.newReference(
            Results.child(dataObjectInfo, Results.MOA_NS, "DataObject").getAttribute("Reference"),
            factory.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null));
      }
      String signatureMethod = "EC".equals(key.getPrivateKey().getAlgorithm()) ? SignatureMethod.ECDSA_SHA256
          : SignatureMethod.RSA_SHA256;
      KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
      Node nextSibling = parent.getChildNodes().item(index);
      DOMSignContext context = nextSibling != null ? new DOMSignContext(key.getPrivateKey(), parent, nextSibling)
          : new DOMSignContext(key.getPrivateKey(), parent);
      context.setDefaultNamespacePrefix("dsig");
      XMLSignatures.allowAllTransforms(context);
      factory.newXMLSignature(
          factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
              (C14NMethodParameterSpec) null), factory.newSignatureMethod(signatureMethod, null), references),
          keyInfoFactory.newKeyInfo(List.of(keyInfoFactory.newX509Data(Arrays.asList(key.getCertificateChain())))))
          .sign(context);
    } catch (MOAFault e) {
      throw e;
    } catch (Exception e) {
      throw new MOAFault("2223", "Cannot create the signature: " + e);
    }
  }

}
