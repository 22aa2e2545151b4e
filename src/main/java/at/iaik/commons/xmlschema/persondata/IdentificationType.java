/*
 * Maps a person-data identification element, with a mandatory Value and Type text child, to and
 * from a DOM tree. parse clears the instance and checks that the given element itself carries the
 * configured prefix and local name. It then reads Value before Type and fails if either is
 * missing. toElement writes the reverse, Value first, and builds no element while either field is
 * null. The prefix and namespace URI come from the PersonDataElement superclass, and equals,
 * hashCode and isEmpty all work on exactly the two string fields.
 */
package at.iaik.commons.xmlschema.persondata;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.XMLObjectException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdentificationType extends PersonDataElement {

    public static final String XSI_TYPE = "IdentificationType";

    /**
     * Local name used by the no-argument constructor and returned by getDefaultLocalName, so a
     * parsed element must be named Identification unless another local name was passed in.
     */
    public static final String DEFAULT_LOCAL_NAME = "Identification";

    private String type;

    private String value;

    private final Logger log = Logger.getLogger(IdentificationType.class);

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    /**
     * Creates a new identification type intance. Every derived class of this type has to let its super constructor
     * invoke.
     * 
     * @param localName
     *            the local namespace part of the qualified name of the element node.
     */
    public IdentificationType(String localName) {
        super(localName);
    }

    /**
     * Creates a new identification type instance.
     */
    public IdentificationType() {
        this(DEFAULT_LOCAL_NAME);
    }

    /**
     * Creates a new identification type instance and sets the {@link #type} and {@link #value} parameters to the given
     * ones.
     * 
     * @param type
     *            an identification type.
     * 
     * @param value
     *            an identification value.
     */
    public IdentificationType(String type, String value) {
        // Chaining to the no-argument constructor fixes the local name to DEFAULT_LOCAL_NAME
        // before the setters run; no null check happens here, so missing values only surface in
        // toElement.
        this();
        setType(type);
        setValue(value);
    }

    @Override
    public IdentificationType parse(Element identification) throws XMLObjectException {
        try {
            // Clearing first keeps fields from an earlier parse out of the result.
            this.reset();
            MiscUtil.assertNotNull(identification, this.getLocalName());
            // XPathAPI resolves prefixes against a namespace node, so a detached element in a
            // fresh document declares xmlns:prefix bound to the superclass URI for the queries
            // below.
            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());
            String prefix = super.getPrefix() + ":";
            // The self:: axis tests only the passed element itself, never its descendants; a
            // wrongly named or wrongly namespaced element yields null and the exception below.
            Node identificationNode = XPathAPI.selectSingleNode(identification, "self::" + prefix + this.getLocalName(),
                    nsNode);
            if (identificationNode == null) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            }
            log.debug("Found " + this.getLocalName() + " node.");
            // value
            Node valueNode = XPathAPI.selectSingleNode(identificationNode, prefix + "Value/text()", nsNode);
            if (valueNode == null) {
                throw new XMLObjectException("Unable to find mandatory Value element.");
            }
            this.value = valueNode.getNodeValue();
            log.debug("Found Value \"" + this.value + "\".");
            // type
            Node typeNode = XPathAPI.selectSingleNode(identificationNode, prefix + "Type/text()", nsNode);
            if (typeNode == null) {
                throw new XMLObjectException("Unable to find mandatory Type element.");
            }
            this.type = typeNode.getNodeValue();
            log.debug("Found Type \"" + this.type + "\".");
            return this;
        } catch(Exception e) {
            throw new XMLObjectException(e);
        }
    }

    @Override
    public Element toElement(Document document) throws XMLObjectException {
        String prefix = super.getPrefix() + ":";
        // The element is created in the given document but not attached to it; the caller inserts
        // the returned node.
        Element identificationNode = document.createElementNS(super.getURI(), prefix + this.getLocalName());
        // value
        if (this.value != null) {
            Element valueNode = document.createElementNS(super.getURI(), prefix + "Value");
            valueNode.appendChild(document.createTextNode(this.value));
            identificationNode.appendChild(valueNode);
            // type
            if (this.type != null) {
                Element typeNode = document.createElementNS(super.getURI(), prefix + "Type");
                typeNode.appendChild(document.createTextNode(this.type));
                identificationNode.appendChild(typeNode);
            } else {
                throw new XMLObjectException("Mandatory type has not been set.");
            }
        } else {
            throw new XMLObjectException("Mandatory value has not been set.");
        }
        return identificationNode;
    }

    @Override
    public void reset() throws CannotResetException {
        value = null;
        type = null;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // A 31-based combination of type then value, with null counting as 0; with both null the
        // result is 31 * (31 * 1 + 0) + 0 = 961.
        result = PRIME * result + ((type == null) ? 0 : type.hashCode());
        result = PRIME * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals an IdentificationType
        // even with the same type and value.
        if (getClass() != obj.getClass())
            return false;
        final IdentificationType other = (IdentificationType) obj;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("value", value).append("type", type).toString();
    }

    @Override
    public boolean isEmpty() {
        // Delegates to MiscUtil.areAllEmpty over type and value; the local name plays no part.
        return MiscUtil.areAllEmpty(type, value);
    }
}
