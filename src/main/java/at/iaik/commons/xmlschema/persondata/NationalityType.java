/*
 * Maps a nationality element to and from a DOM tree, with four optional text children: ISOCode3
 * and country names in German, English and French. parse clears all four fields and confirms that
 * the given element itself has the expected prefixed local name. It then reads each child on its
 * own, leaving a field null when its child or text is absent. No child is mandatory, so parse
 * fails only on a wrongly named element or an XPath error. toElement writes the non-empty fields
 * in a fixed order and then appends one extra Country element in its own namespace.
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

public class NationalityType extends PersonDataElement {

    /**
     * Local name given by the no-argument constructor and getDefaultLocalName; parsed elements
     * must match it unless another name is passed in.
     */
    public static final String DEFAULT_LOCAL_NAME = "Nationality";

    /**
     * Each of the four fields maps to the child element ISOCode3, CountryNameDE, CountryNameEN or
     * CountryNameFR and stays null when that child is absent.
     */
    private String isoCode3;

    private String countryNameDE;

    private String countryNameEN;

    private String countryNameFR;

    private final Logger log = Logger.getLogger(NationalityType.class);

    /**
     * @return the countryNameDE
     */
    public String getCountryNameDE() {
        return countryNameDE;
    }

    /**
     * @param countryNameDE
     *            the countryNameDE to set
     */
    public void setCountryNameDE(String countryNameDE) {
        this.countryNameDE = countryNameDE;
    }

    /**
     * @return the countryNameEN
     */
    public String getCountryNameEN() {
        return countryNameEN;
    }

    /**
     * @param countryNameEN
     *            the countryNameEN to set
     */
    public void setCountryNameEN(String countryNameEN) {
        this.countryNameEN = countryNameEN;
    }

    /**
     * @return the countryNameFR
     */
    public String getCountryNameFR() {
        return countryNameFR;
    }

    /**
     * @param countryNameFR
     *            the countryNameFR to set
     */
    public void setCountryNameFR(String countryNameFR) {
        this.countryNameFR = countryNameFR;
    }

    /**
     * @return the isoCode3
     */
    public String getIsoCode3() {
        return isoCode3;
    }

    /**
     * @param isoCode3
     *            the isoCode3 to set
     */
    public void setIsoCode3(String isoCode3) {
        this.isoCode3 = isoCode3;
    }

    @Override
    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    /**
     * Creates a new nationality type intance. Every derived class of this type has to let its super constructor invoke.
     * 
     * @param localName
     *            The local namespace part of the qualified name of the element node.
     */
    public NationalityType(String localName) {
        super(localName);
    }

    /**
     * Creates a new nationality type instance, the local name is set by default
     */
    public NationalityType() {
        this(DEFAULT_LOCAL_NAME);
    }

    @Override
    public NationalityType parse(Element nationality) throws XMLObjectException {
        try {

            // Because every field is optional, this reset is what keeps values from an earlier
            // parse from surviving when the new element lacks a child.
            this.reset();
            MiscUtil.assertNotNull(nationality, this.getLocalName());
            // Detached element whose only role is to declare xmlns:prefix for the superclass URI,
            // so the XPath expressions below can use the prefix.
            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());
            String prefix = super.getPrefix() + ":";

            // self:: checks only the passed element, not its descendants; a mismatch gives null
            // and the exception below.
            Node nationalityNode = XPathAPI.selectSingleNode(nationality, "self::" + prefix + this.getLocalName(),
                    nsNode);
            if (nationalityNode == null) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            }
            log.debug("Found " + this.getLocalName() + " node.");

            // Isocode3
            Node isoCode3Node = XPathAPI.selectSingleNode(nationalityNode, prefix + "ISOCode3/text()", nsNode);
            if (isoCode3Node != null) {
                this.isoCode3 = isoCode3Node.getNodeValue();
                log.debug("Found ISOCode3 \"" + this.isoCode3 + "\".");
            }

            // CountryNameDE
            Node countryNameDENode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameDE/text()", nsNode);
            if (countryNameDENode != null) {
                this.countryNameDE = countryNameDENode.getNodeValue();
                log.debug("Found CountryNameDE \"" + this.countryNameDE + "\".");
            }

            // CountryNameEN
            Node countryNameENNode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameEN/text()", nsNode);
            if (countryNameENNode != null) {
                this.countryNameEN = countryNameENNode.getNodeValue();
                log.debug("Found CountryNameEN \"" + this.countryNameEN + "\".");
            }

            // CountryNameFR
            Node countryNameFRNode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameFR/text()", nsNode);
            if (countryNameFRNode != null) {
                this.countryNameFR = countryNameFRNode.getNodeValue();
                log.debug("Found CountryNameFR \"" + this.countryNameFR + "\".");
            }

            return this;
        } catch(Exception e) {
            // All exceptions, including the one thrown for a missing Nationality node, are wrapped
            // in a new XMLObjectException.
            throw new XMLObjectException(e);
        }
    }

    @Override
    public Element toElement(Document document) throws XMLObjectException {
        String prefix = super.getPrefix() + ":";
        // Returned unattached; the caller places it in the document.
        Element nationalityNode = document.createElementNS(super.getURI(), prefix + this.getLocalName());

        // isocode3
        if (MiscUtil.isNotEmpty(this.isoCode3)) {
            Element isoCode3Node = document.createElementNS(super.getURI(), prefix + "ISOCode3");
            isoCode3Node.appendChild(document.createTextNode(this.isoCode3));
            nationalityNode.appendChild(isoCode3Node);
        }
        // countryNameDE
        if (MiscUtil.isNotEmpty(this.countryNameDE)) {
            Element countryNameDENode = document.createElementNS(super.getURI(), prefix + "CountryNameDE");
            countryNameDENode.appendChild(document.createTextNode(this.countryNameDE));
            nationalityNode.appendChild(countryNameDENode);
        }
        // countryNameEN
        if (MiscUtil.isNotEmpty(this.countryNameEN)) {
            Element countryNameENNode = document.createElementNS(super.getURI(), prefix + "CountryNameEN");
            countryNameENNode.appendChild(document.createTextNode(this.countryNameEN));
            nationalityNode.appendChild(countryNameENNode);
        }
        // countryNameFR
        if (MiscUtil.isNotEmpty(this.countryNameFR)) {
            Element countryNameFRNode = document.createElementNS(super.getURI(), prefix + "CountryNameFR");
            countryNameFRNode.appendChild(document.createTextNode(this.countryNameFR));
            nationalityNode.appendChild(countryNameFRNode);
        }

        // <country:Country xmlns:country="http://country/namespace"/>
        Element countryNameNode = document.createElementNS("http://country/namespace", "country:Country");
       countryNameNode.setAttribute("xmlns:country", "http://country/namespace");
       nationalityNode.appendChild(countryNameNode);

        return nationalityNode;
    }

    @Override
    public void reset() throws CannotResetException {
        // All four fields must be cleared because parse only assigns the ones it finds.
        this.isoCode3 = null;
        this.countryNameDE = null;
        this.countryNameEN = null;
        this.countryNameFR = null;
    }

    @Override
    public String toString() {
        // Lists the fields in the same order toElement writes them.
        return new ToStringBuilder(this).append("isoCode3", this.isoCode3).append("countryNameDE", this.countryNameDE)
                .append("countryNameEN", this.countryNameEN).append("countryNameFR", this.countryNameFR).toString();
    }

    @Override
    public boolean isEmpty() {
        // Delegates to MiscUtil.areAllEmpty over all four fields; an instance for which this is
        // true still yields a Nationality element, with its Country child, from toElement.
        return MiscUtil.areAllEmpty(isoCode3, countryNameDE, countryNameEN, countryNameFR);
    }

}
