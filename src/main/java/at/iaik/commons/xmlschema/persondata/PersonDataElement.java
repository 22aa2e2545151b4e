package at.iaik.commons.xmlschema.persondata;

import at.iaik.commons.xmlschema.AbstractXMLObject;

/**
 * Base class for the elements of the person data namespace; subclasses supply the local name, the
 * parsing and the element creation.
 */
public abstract class PersonDataElement extends AbstractXMLObject {

  /** The prefix of the person data namespace. */
  public static final String PREFIX = "pr";

  /** The person data namespace. */
  public static final String URI = "http://reference.e-government.gv.at/namespace/persondata/20020228#";

  /**
   * Creates a new person data element.
   * 
   * @param localName
   *          the local namespace part of the qualified name of the element node.
   */
  public PersonDataElement(String localName) {
    // The local name varies per subclass, while the prefix and namespace below are shared by all
    // of them.
    super(localName);
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getPrefix()
   */
  public String getPrefix() {
    // A constant rather than per-instance state, so every person data element reports the same
    // prefix and URI.
    return PREFIX;
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getURI()
   */
  public String getURI() {
    return URI;
  }

}
