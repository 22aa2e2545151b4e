/*
 * Parses one c:AgeInYears element into an optional boolean result, optional integer min and max
 * bounds, and the inherited claim identifier. parse first calls reset and checks that the given
 * element is itself the claim element, using XPath. It then reads the text node and each attribute
 * independently, so any missing piece simply stays null. The constructor also calls reset, and
 * isEmpty is true while min, max and result are all null. toElement always throws
 * UnsupportedOperationException, so instances are only ever read from XML.
 */
package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.XMLObjectException;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AgeInYearsClaim extends AbstractClaimEvaluationResult {

  /** The {@link Logger}. */
  private final Logger log = Logger.getLogger(AgeInYearsClaim.class);

  /** The default local name of the element. */
  public static final String DEFAULT_LOCAL_NAME = "AgeInYears";

  /** Opttional */
  private Integer min;

  /** Optional */
  private Integer max;

  /**
   * The boolean result value of the claim.
   */
  private Boolean result;

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getDefaultLocalName()
   */
  public String getDefaultLocalName() {
    return DEFAULT_LOCAL_NAME;
  }

  /**
   * Constructor.
   */
  public AgeInYearsClaim() {
    super();
    try {
      // Runs reset so all fields start null; a failure is only logged, and the object stays
      // usable.
      reset();
    } catch (CannotResetException cre) {
      log.error("Unable to reset fields.", cre);
    }
  }

  @Override
  public boolean isEmpty() {
    // claimIdentifier is not considered, so an element that carries only that attribute still
    // counts as empty.
    return MiscUtil.areAllNull(min, max, result);
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#parse(org.w3c.dom.Element)
   */
  public AgeInYearsClaim parse(Element root) throws XMLObjectException {
    try {
      // Clears earlier values so an object reused for parsing holds nothing stale.
      reset();
      MiscUtil.assertNotNull(root, this.getLocalName());

      // Do not use the given element as namespace node
      // (otherwise, the prefix might not be declared).
      Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
      // Binds the c prefix to the claims URI on a detached element, so the queries below resolve
      // prefix-qualified names whatever declarations the input document carries.
      nsNode.setAttribute("xmlns:" + this.getPrefix(), this.getURI());

      String prefix = this.getPrefix() + ":";
      // The self:: axis tests only the given element itself, not its descendants: root must be
      // c:AgeInYears (or the name set through setLocalName), otherwise the result is null and
      // parse throws.
      Node claimNode = XPathAPI.selectSingleNode(
        root,
        "self::" + prefix + this.getLocalName(),
        nsNode);
      if ((claimNode == null) || (claimNode.getNodeType() != Node.ELEMENT_NODE)) {
        throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
      }
      log.debug("Found " + this.getLocalName() + " node.");

      // Look for text (boolean result value)
      Node resultNode = XPathAPI.selectSingleNode(claimNode, "text()", nsNode);
      if (resultNode != null) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; other text, such as
        // "1" or " true" with whitespace, gives false rather than an error.
        result = Boolean.parseBoolean(resultNode.getNodeValue());
        log.debug("Found result value \"" + result + "\".");
      } else {
        log.debug("Unable to find result value.");
      }

      // Look for attribute claimIdentifier (optional)
      Node claimIdentifierAttrNode = XPathAPI.selectSingleNode(claimNode, "@claimIdentifier", nsNode);
      if (claimIdentifierAttrNode != null && (claimIdentifierAttrNode.getNodeType() == Node.ATTRIBUTE_NODE)) {
        setClaimIdentifier(claimIdentifierAttrNode.getNodeValue());
        log.debug("Found attribute claimIdentifier \"" + this.getClaimIdentifier() + "\".");
      } else {
        log.debug("Unable to find attribute claimIdentifier.");
      }

      // Look for attribute min (optional)
      Node minAttrNode = XPathAPI.selectSingleNode(claimNode, "@min", nsNode);
      if (minAttrNode != null && (minAttrNode.getNodeType() == Node.ATTRIBUTE_NODE)) {
        String valueString = minAttrNode.getNodeValue();
        try {
          // A malformed value such as "ten" is only logged; min stays null from reset and parsing
          // continues.
          this.min = Integer.parseInt(valueString);
        } catch (NumberFormatException nfe) {
          log.error("Unable to parse value \"" + valueString + "\" for attribute \"min\".");
        }
        log.debug("Found attribute min \"" + min + "\".");
      } else {
        log.debug("Unable to find attribute min.");
      }

      // Look for attribute max (optional)
      Node maxAttrNode = XPathAPI.selectSingleNode(claimNode, "@max", nsNode);
      if (maxAttrNode != null && (maxAttrNode.getNodeType() == Node.ATTRIBUTE_NODE)) {
        String valueString = maxAttrNode.getNodeValue();
        try {
          // Same lenient handling as min: a non-numeric max leaves max null.
          this.max = Integer.parseInt(valueString);
        } catch (NumberFormatException nfe) {
          log.error("Unable to parse value \"" + valueString + "\" for attribute \"max\".");
        }
        log.debug("Found attribute max \"" + max + "\".");
      } else {
        log.debug("Unable to find attribute max.");
      }

      // Returns this, typed as AgeInYearsClaim, so callers can write new
      // AgeInYearsClaim().parse(el) in one expression.
      return this;
    } catch (TransformerException te) {
      // XPath, reset and DOM failures are all wrapped, so callers handle a single checked
      // exception type.
      throw new XMLObjectException(te);
    } catch (CannotResetException cre1) {
      throw new XMLObjectException(cre1);
    } catch (DOMException de) {
      throw new XMLObjectException(de);
    }
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#toElement(org.w3c.dom.Document)
   */
  public Element toElement(Document owner) throws XMLObjectException {
    throw new UnsupportedOperationException("Returning element from Mandate has not been implemented yet.");
  }

  /**
   * @see at.iaik.commons.jconfig.Resettable#reset()
   */
  public void reset() throws CannotResetException {
    this.min = null;
    this.max = null;
    this.result = null;
    // Goes through the setter because claimIdentifier is private in the superclass.
    setClaimIdentifier(null);
  }

  /**
   * @return the min
   */
  public Integer getMin() {
    return min;
  }

  /**
   * @return the max
   */
  public Integer getMax() {
    return max;
  }

  /**
   * @return the result
   */
  public Boolean getResult() {
    return result;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // claimIdentifier is left out of this text.
    return new ToStringBuilder(this).append("min", this.min).append("max", this.max).append("result", this.result)
      .toString();
  }
}
