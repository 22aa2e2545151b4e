/*
 * Stand-in for a part of an outside signature server client library that no registry serves: one
 * signature to create, i.e. its references and the document it is embedded in (at an XPath
 * location, before the child node of the given index).
 */
package asit.moa.client.sign;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SingleSignatureInfo {

  private final List<SignReference> references = new ArrayList<>();
  private final Map<String, String> documentToEmbedNamespaces = new LinkedHashMap<>();
  private boolean securityLayerConform;
  private Element documentToEmbed;
  private String xpath;
  private int index;

  public void addReference(SignReference reference) {
    references.add(reference);
  }

  public void setIsSecurityLayerConform(boolean securityLayerConform) {
    this.securityLayerConform = securityLayerConform;
  }

  /**
   * @param document the root of the document the signature is embedded in.
   * @param xpath the location of the element that takes the signature.
   * @param index the index of the child node of that element before which the signature goes;
   *          the number of its child nodes appends it.
   */
  public void setDocumentToEmbed(Element document, String xpath, int index) {
    this.documentToEmbed = document;
    this.xpath = xpath;
    this.index = index;
  }

  /**
   * Declares a namespace prefix that the XPath location uses.
   *
   * @param name the attribute name of the declaration, "xmlns:PREFIX".
   * @param uri the namespace URI.
   */
  public void addDocumentToEmbedNamespace(String name, String uri) {
    documentToEmbedNamespaces.put(name, uri);
  }

  List<SignReference> getReferences() {
    return references;
  }

  boolean isSecurityLayerConform() {
    return securityLayerConform;
  }

  Element getDocumentToEmbed() {
    return documentToEmbed;
  }

  String getXPath() {
    return xpath;
  }

  int getIndex() {
    return index;
  }

  Map<String, String> getDocumentToEmbedNamespaces() {
    return documentToEmbedNamespaces;
  }

}
