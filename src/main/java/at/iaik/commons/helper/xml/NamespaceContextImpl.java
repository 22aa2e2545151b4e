package at.iaik.commons.helper.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A {@link NamespaceContext} whose prefixes are bound with {@link #addNamespace(String, String)}.
 * An unbound prefix gives the empty namespace URI.
 */
public class NamespaceContextImpl implements NamespaceContext {

  /** The namespace URI of each bound prefix, in the order of binding. */
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

  /**
   * Binds one prefix at once; more follow through addNamespace.
   */
  public NamespaceContextImpl(String prefix, String uri) {
    addNamespace(prefix, uri);
  }

  /**
   * Binds the prefix to the namespace URI, replacing an earlier binding of the prefix.
   */
  public void addNamespace(String prefix, String uri) {
    // Rebinding a prefix keeps its first position in the LinkedHashMap, so the order is that of
    // first binding.
    namespaces.put(prefix, uri);
  }

  /**
   * @return the bound prefixes, in the order of binding.
   */
  public Enumeration<String> getRegisteredPrefixes() {
    // Enumerates a copy, so a later addNamespace does not disturb an enumeration in use.
    return Collections.enumeration(new ArrayList<String>(namespaces.keySet()));
  }

  @Override
  public String getNamespaceURI(String prefix) {
    // The NamespaceContext contract asks for IllegalArgumentException on a null prefix.
    if (prefix == null) {
      throw new IllegalArgumentException("Prefix must not be null.");
    }
    // The xml and xmlns prefixes are answered before the map is asked, so no binding can change
    // them.
    if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
      return XMLConstants.XML_NS_URI;
    }
    if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
      return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
    }
    String uri = namespaces.get(prefix);
    // An unbound prefix gives "" rather than null, as the NamespaceContext contract asks.
    return uri != null ? uri : XMLConstants.NULL_NS_URI;
  }

  @Override
  public String getPrefix(String namespaceURI) {
    NamespaceContextIterator it = getPrefixes(namespaceURI);
    // Gives the first prefix bound to the URI, in binding order, or null if none is.
    return it.hasNext() ? it.next() : null;
  }

  @Override
  public NamespaceContextIterator getPrefixes(String namespaceURI) {
    if (namespaceURI == null) {
      throw new IllegalArgumentException("Namespace URI must not be null.");
    }
    // A URI bound to several prefixes gives all of them, in binding order.
    List<String> prefixes = new ArrayList<String>();
    for (Map.Entry<String, String> entry : namespaces.entrySet()) {
      if (namespaceURI.equals(entry.getValue())) {
        prefixes.add(entry.getKey());
      }
    }
    return new NamespaceContextIterator(prefixes.iterator());
  }

}
