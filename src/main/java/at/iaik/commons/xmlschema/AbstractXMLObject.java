/*
 * Holds an optional override of the element's local name. getLocalName falls back to the
 * subclass's getDefaultLocalName whenever no non-empty override is stored, and setLocalName runs
 * each new name through MiscUtil.assertNotEmpty before storing it.
 */
package at.iaik.commons.xmlschema;

import at.iaik.commons.util.MiscUtil;

/**
 * Base class for XML objects that handles the local name.
 * 
 */
public abstract class AbstractXMLObject implements XMLObject {

  private String localName;

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getLocalName()
   */
  public String getLocalName() {
    return (MiscUtil.isNotEmpty(this.localName) ? this.localName : getDefaultLocalName());
  }
  
  /**
   * @see at.iaik.commons.xmlschema.XMLObject#setLocalName(java.lang.String)
   */
  public void setLocalName(String localName) {
    MiscUtil.assertNotEmpty(localName, "Local name");
    this.localName = localName;
  }

  public AbstractXMLObject(String localName) {
    setLocalName(localName);
  }

  public AbstractXMLObject() {
    // Leaves the name unset, so getLocalName returns the default.
    this.localName = null;
  }
}
