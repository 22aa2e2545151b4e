package at.iaik.commons.xmlschema;

import at.iaik.commons.data.ValidData;

import java.io.Serializable;

/**
 * Base interface for classes that represent XML data.
 * 
 */
public interface XMLData extends Serializable, ValidData, XMLObject {

}
