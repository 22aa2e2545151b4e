package at.iaik.commons.helper.xml;

import java.util.Iterator;

/**
 * Iterates over the prefixes that a {@link NamespaceContextImpl} has bound to one namespace URI.
 */
public class NamespaceContextIterator implements Iterator<String> {

  private final Iterator<String> prefixes;

  /**
   * Package-private, so only classes of this package create one; remove keeps the default that
   * throws UnsupportedOperationException.
   */
  NamespaceContextIterator(Iterator<String> prefixes) {
    this.prefixes = prefixes;
  }

  @Override
  public boolean hasNext() {
    return prefixes.hasNext();
  }

  @Override
  public String next() {
    return prefixes.next();
  }

}
