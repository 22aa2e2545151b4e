/*
 * Parses a moa:ClaimEvaluationResults element into a list of claim results by handing each
 * c:AgeInYears child to a fresh AgeInYearsClaim. parse resets the list, verifies that the given
 * element is itself the container, then selects the matching children and appends each parsed
 * claim in document order. Only AgeInYears children are collected; other children are ignored. The
 * list is created by reset, which both the constructor and parse call, and it is exposed
 * read-only. toElement always throws, so the class only reads XML.
 */
package at.iaik.commons.xmlschema.claims;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClaimEvaluationResults extends AbstractXMLObject {

  /** The {@link Logger}. */
  private final Logger log = Logger.getLogger(ClaimEvaluationResults.class);

  /** The default local name of the element. */
  public static final String DEFAULT_LOCAL_NAME = "ClaimEvaluationResults";

  /** Optional */
  private List<AbstractClaimEvaluationResult> claimEvaluationResults;

  /**
   * Constructor.
   */
  public ClaimEvaluationResults() {
    super();
    try {
      reset();
    } catch (CannotResetException cre) {
      log.error("Unable to reset fields.", cre);
    }
  }

  /** The static namespace. */
  public static final String PREFIX = "moa";

  /** The static namespace. */
  public static final String URI = "http://reference.e-government.gv.at/namespace/moa/20020822#";

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getDefaultLocalName()
   */
  public String getDefaultLocalName() {
    return DEFAULT_LOCAL_NAME;
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getPrefix()
   */
  public String getPrefix() {
    return PREFIX;
  }

  /**
   * @see at.iaik.commons.xmlschema.XMLObject#getURI()
   */
  public String getURI() {
    return URI;
  }

  /**
   * @return the claimEvaluationResults
   */
  public List<AbstractClaimEvaluationResult> getClaimEvaluationResults() {
    // Returns a read-only view, so callers cannot add results; only parse fills the list.
    return Collections.unmodifiableList(claimEvaluationResults);
  }

  @Override
  public boolean isEmpty() {
    // Delegates to MiscUtil.isEmpty on the claim list, which reset never leaves null.
    return MiscUtil.isEmpty(claimEvaluationResults);
  }

  /**
   * {@inheritDoc}
   * 
   * @see at.iaik.commons.xmlschema.XMLObject#parse(org.w3c.dom.Element)
   */
  public ClaimEvaluationResults parse(Element root) throws XMLObjectException {
    try {
      // Discards results from any earlier parse, so the list holds only this element's claims.
      reset();
      MiscUtil.assertNotNull(root, this.getLocalName());

      // Do not use the given element as namespace node
      // (otherwise, the prefix might not be declared).
      Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
      nsNode.setAttribute("xmlns:" + this.getPrefix(), this.getURI());
      // Also binds the literal prefix c to the claims namespace, matching the c: used in the child
      // query below.
      nsNode.setAttribute("xmlns:c", AbstractClaimEvaluationResult.URI);

      String prefix = this.getPrefix() + ":";
      // The self:: axis only matches root itself, so passing a parent of the container fails with
      // XMLObjectException instead of searching further down.
      Node claimsNode = XPathAPI.selectSingleNode(
        root,
        "self::" + prefix + this.getLocalName(),
        nsNode);
      if ((claimsNode == null) || (claimsNode.getNodeType() != Node.ELEMENT_NODE)) {
        throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
      }
      log.debug("Found " + this.getLocalName() + " node.");

      // Look for AgeInYears claims
      NodeList ageInYearsClaimList = XPathAPI.selectNodeList(claimsNode, "c:AgeInYears", nsNode);
      if (ageInYearsClaimList != null) {
        for (int i=0; i<ageInYearsClaimList.getLength(); i++) {
          Node node = ageInYearsClaimList.item(i);
          if(Node.ELEMENT_NODE == node.getNodeType()) {
            Element ageInYearsElement = (Element)node;
            AgeInYearsClaim ageInYearsClaim =
              new AgeInYearsClaim().parse(ageInYearsElement);
            this.claimEvaluationResults.add(ageInYearsClaim);
          }
        }
      } else {
        log.debug("Unable to find any AgeInYears claims.");
      }

      return this;
    } catch (TransformerException te) {
      throw new XMLObjectException(te);
    } catch (CannotResetException cre1) {
      throw new XMLObjectException(cre1);
    } catch (DOMException de) {
      throw new XMLObjectException(de);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see at.iaik.commons.xmlschema.XMLObject#toElement(org.w3c.dom.Document)
   */
  public Element toElement(Document owner) throws XMLObjectException {
    throw new UnsupportedOperationException("Returning element from Mandate has not been implemented yet.");
  }

  public void reset() throws CannotResetException {
    // A fresh list each time means views returned by getClaimEvaluationResults before a reset keep
    // showing the old claims.
    claimEvaluationResults = new ArrayList<AbstractClaimEvaluationResult>();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return new ToStringBuilder(this).append("claimEvaluationResults", this.claimEvaluationResults).toString();
  }

}
