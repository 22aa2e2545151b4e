package at.iaik.commons.xmlschema;

import at.iaik.commons.data.Empty;
import at.iaik.commons.jconfig.Resettable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Object that can be converted from and to an XML {@link Element}.
 * 
 */
public interface XMLObject extends Resettable, Empty {

  /**
   * Generates an XML {@link Element} representing the data of this object.
   * 
   * @param owner
   *          the owning {@link Document} for the {@link Element} that shall be created.
   * @return the XML {@link Element} representing the data of this object.
   * @throws XMLObjectException
   *           if an error occurs during the creation of the XML {@link Element}.
   */
  public Element toElement(Document owner) throws XMLObjectException;
  
  /**
   * Parses the data of this object from the given XML {@link Element}.
   * 
   * @param el
   *          the XML {@link Element}.
   * @return this object containing the parsed data.
   * @throws XMLObjectException
   *           if an error occurs during the parsing of the XML {@link Element}.
   */
  public XMLObject parse(Element el) throws XMLObjectException;
  
  /**
   * Returns the puplic namespace URI.
   * 
   * @return the puplic namespace URI.
   */
  public String getURI();
  
  /**
   * Returns the prefix of the puplic namespace URI.
   * 
   * @return the prefix of the puplic namespace URI.
   */
  public String getPrefix();
  
  /**
   * Sets the simple name of the element.
   * 
   * @param localName
   *          the local name of the element.
   */
  public void setLocalName(String localName);

  /**
   * Returns the simple name of the element.
   * 
   * @return the simple name of the element.
   */
  public String getLocalName();

  /**
   * Returns the default simple name of the element
   * 
   * @return the default simple name of the element
   */
  public String getDefaultLocalName();

  /**
   * Redeclared here so that every XML object must define when it holds no data.
   */
  @Override
  boolean isEmpty();

}
