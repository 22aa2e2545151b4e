/*
 * Maps a person name element with optional GivenName, FamilyName and Affix text children to and
 * from a DOM tree. parse clears the three fields and confirms that the given element itself has
 * the expected prefixed local name. It then reads each child on its own, logging and leaving the
 * field null when a child or its text is missing. toElement writes one child per non-null field in
 * the order GivenName, FamilyName, Affix, so an instance with all fields null yields an empty Name
 * element. equals, hashCode and isEmpty all work on the same three fields.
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
public class PersonNameType extends PersonDataElement {

    public static final String XSI_TYPE = "PersonNameType";

    /**
     * The default qualified name of this XML element without prefix, i.e.
     * <strong>&lt;Name&gt;</strong>.
     */
    public static final String DEFAULT_LOCAL_NAME = "Name";

    /**
     * The given name(s) of the current person.
     */
    private String givenName;

    /**
     * The family name(s) of the current person.
     */
    private String familyName;

    /**
     * Name affixes that cannot declare whether they belong to the given or family name.
     */
    private String affix;

    private final Logger log = Logger.getLogger(PersonNameType.class);

    /**
     * Creates a new name type intance. Every derived class of this type has to let its super constructor invoke.
     * 
     * @param localName
     *            the local namespace part of the qualified name of the element node.
     */
    public PersonNameType(String localName) {
        super(localName);
    }

    /**
     * Creates a new name type instance.
     */
    public PersonNameType() {
        this(DEFAULT_LOCAL_NAME);
    }

    /**
     * @return the affix
     */
    public String getAffix() {
        return this.affix;
    }

    /**
     * @param affix
     *            the affix to set
     */
    public void setAffix(String affix) {
        this.affix = affix;
    }

    /**
     * @return the familyName
     */
    public String getFamilyName() {
        return this.familyName;
    }

    /**
     * @param familyName
     *            the familyName to set
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * @return the givenName
     */
    public String getGivenName() {
        return this.givenName;
    }

    /**
     * @param givenName
     *            the givenName to set
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    @Override
    public String getDefaultLocalName() {
        return DEFAULT_LOCAL_NAME;
    }

    @Override
    public PersonNameType parse(Element name) throws XMLObjectException {
        try {
            // Since no child is mandatory, clearing first is what stops names from a previous
            // parse from lingering when a child is absent.
            this.reset();
            MiscUtil.assertNotNull(name, this.getLocalName());
            // The prefix used in the XPath expressions is resolved against this detached element,
            // which only declares xmlns:prefix for the superclass URI.
            Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
            nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());
            String prefix = super.getPrefix() + ":";
            // self:: tests the passed element only; an element with another local name or
            // namespace returns null and leads to the exception below.
            Node nameNode = XPathAPI.selectSingleNode(name, "self::" + prefix + this.getLocalName(), nsNode);
            if (nameNode == null) {
                throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
            }
            log.debug("Found " + this.getLocalName() + " node.");
            // given name
            Node givenNameNode = XPathAPI.selectSingleNode(nameNode, prefix + "GivenName/text()", nsNode);
            if (givenNameNode != null) {
                this.givenName = givenNameNode.getNodeValue();
                log.debug("Found GivenName \"" + this.givenName + "\".");
            } else {
                log.debug("Unable to find GivenName node.");
            }
            // family name
            Node familyNameNode = XPathAPI.selectSingleNode(nameNode, prefix + "FamilyName/text()", nsNode);
            if (familyNameNode != null) {
                this.familyName = familyNameNode.getNodeValue();
                log.debug("Found FamilyName \"" + this.familyName + "\".");
            } else {
                log.debug("Unable to find FamilyName node.");
            }
            // affix
            Node affixNode = XPathAPI.selectSingleNode(nameNode, prefix + "Affix/text()", nsNode);
            if (affixNode != null) {
                this.affix = affixNode.getNodeValue();
                log.debug("Found Affix \"" + this.affix + "\".");
            } else {
                log.debug("Unable to find Affix node.");
            }
            return this;
        } catch(Exception e) {
            // Wraps every exception, including the one for a wrongly named element, in a new
            // XMLObjectException.
            throw new XMLObjectException(e);
        }
    }

    @Override
    public Element toElement(Document document) throws XMLObjectException {
        String prefix = super.getPrefix() + ":";
        // The element is created in the given document but left unattached for the caller to
        // insert.
        Element nameNode = document.createElementNS(super.getURI(), prefix + this.getLocalName());
        // given name
        if (this.givenName != null) {
            Element givenNameNode = document.createElementNS(super.getURI(), prefix + "GivenName");
            givenNameNode.appendChild(document.createTextNode(this.givenName));
            nameNode.appendChild(givenNameNode);
        }
        // family name
        if (this.familyName != null) {
            Element familyNameNode = document.createElementNS(super.getURI(), prefix + "FamilyName");
            familyNameNode.appendChild(document.createTextNode(this.familyName));
            nameNode.appendChild(familyNameNode);
        }
        // affix
        if (this.affix != null) {
            Element affixNode = document.createElementNS(super.getURI(), prefix + "Affix");
            affixNode.appendChild(document.createTextNode(this.affix));
            nameNode.appendChild(affixNode);
        }
        return nameNode;
    }

    @Override
    public void reset() throws CannotResetException {
        this.givenName = null;
        this.familyName = null;
        this.affix = null;
    }

    @Override
    public int hashCode() {
        // Fields combine in the order affix, familyName, givenName, with null as 0; all three null
        // gives 31 * (31 * (31 * 1 + 0) + 0) + 0 = 29791.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((this.affix == null) ? 0 : this.affix.hashCode());
        result = PRIME * result + ((this.familyName == null) ? 0 : this.familyName.hashCode());
        result = PRIME * result + ((this.givenName == null) ? 0 : this.givenName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a PersonNameType with the
        // same names.
        if (this.getClass() != obj.getClass())
            return false;
        final PersonNameType other = (PersonNameType) obj;
        if (this.affix == null) {
            if (other.affix != null)
                return false;
        } else if (!this.affix.equals(other.affix))
            return false;
        if (this.familyName == null) {
            if (other.familyName != null)
                return false;
        } else if (!this.familyName.equals(other.familyName))
            return false;
        if (this.givenName == null) {
            if (other.givenName != null)
                return false;
        } else if (!this.givenName.equals(other.givenName))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("given name", this.givenName).append("family name", this.familyName)
                .append("affix", this.affix).toString();
    }

    @Override
    public boolean isEmpty() {
        // Delegates to MiscUtil.areAllEmpty over affix, familyName and givenName; the local name
        // plays no part.
        return MiscUtil.areAllEmpty(affix, familyName, givenName);
    }
}
