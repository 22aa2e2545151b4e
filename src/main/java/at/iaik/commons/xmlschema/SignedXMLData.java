package at.iaik.commons.xmlschema;

/**
 * XML data that carries signed data.
 * 
 */
public interface SignedXMLData extends XMLData {

  /**
   * Returns the signed data as a string.
   */
  public String getSignedData();

}
