/*
 * Maps an internet address element with a single mandatory Address text child to and from a DOM
 * tree. parse resets the address and confirms that the given element itself has the expected
 * prefixed local name, using a namespace node built from the superclass prefix and URI. It then
 * reads the first text of Address and fails if there is none. toElement produces an element with
 * one Address child and throws while the address is null.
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

/**
 * TODO It would also be possible to add more constructors.
 */
public class InternetAddressType extends PersonDataElement {

    public static final String XSI_TYPE = "InternetAddressType";

    /**
     * Local name applied by the no-argument constructor and reported by getDefaultLocalName.
     */
    public static final String DEFAULT_LOCAL_NAME = "InternetAddress";

    private String address;

    private final Logger log = Logger.getLogger(InternetAddressType.class);

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address
     *            the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    /**
     * Creates a new address type intance. Every derived class of this type has to let its super constructor invoke.
     * 
     * @param localName
     *            the local namespace part of the qualified name of the element node.
     */
    public InternetAddressType(String localName) {
        super(localName);
    }

    /**
     * Creates a new address type instance, with default local name.
     */
    public InternetAddressType() {
        this(DEFAULT_LOCAL_NAME);
    }

    @Override
    public InternetAddressType parse(Element internetAddress) throws XMLObjectException {
        try {
            // Resetting first means a failed parse leaves address null rather than holding a
            // previous value.
            this.reset();
            MiscUtil.assertNotNull(internetAddress, this.getLocalName());
            // The XPath queries below resolve the prefix through this detached element, whose only
            // content is the xmlns declaration binding the superclass prefix to its URI.
            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());
            String prefix = super.getPrefix() + ":";

            // self:: matches only when internetAddress itself has the expected qualified name; an
            // element of that name deeper in the tree is not found.
            Node internetAddressNode = XPathAPI.selectSingleNode(internetAddress,
                    "self::" + prefix + this.getLocalName(), nsNode);
            if (internetAddressNode == null) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            }
            log.debug("Found " + this.getLocalName() + " node.");
            // address
            Node addressNode = XPathAPI.selectSingleNode(internetAddressNode, prefix + "Address/text()", nsNode);
            if (addressNode == null) {
                throw new XMLObjectException("Unable to find mandatory Address element.");
            }
            this.address = addressNode.getNodeValue();
            log.debug("Found Address \"" + this.address + "\".");
            return this;
        } catch(Exception e) {
            throw new XMLObjectException(e);
        }
    }

    @Override
    public Element toElement(Document document) throws XMLObjectException {
        String prefix = super.getPrefix() + ":";
        Element internetAddressNode = document.createElementNS(super.getURI(), prefix + this.getLocalName());
        // address
        if (this.address != null) {
            Element addressNode = document.createElementNS(super.getURI(), prefix + "Address");
            addressNode.appendChild(document.createTextNode(this.address));
            internetAddressNode.appendChild(addressNode);
        } else {
            throw new XMLObjectException("Mandatory address has not been set.");
        }
        return internetAddressNode;
    }

    @Override
    public void reset() throws CannotResetException {
        address = null;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // With address null the hash is 31 * 1 + 0 = 31.
        result = PRIME * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class check keeps subclass instances unequal to this class.
        if (getClass() != obj.getClass())
            return false;
        final InternetAddressType other = (InternetAddressType) obj;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("address", address).toString();
    }

    @Override
    public boolean isEmpty() {
        // Unlike toElement, which tests for null, this asks MiscUtil.isEmpty.
        return MiscUtil.isEmpty(address);
    }
}
