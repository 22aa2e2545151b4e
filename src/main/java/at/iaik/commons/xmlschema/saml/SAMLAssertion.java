/*
 * Reads a SAML 1.0 assertion DOM element into typed person, identity and authentication
 * attributes, and holds them for the getters, isEmpty and toString. A call to parse first clears
 * all fields through reset. It then checks that the given element itself is the assertion and runs
 * a series of independent XPath lookups, mostly under saml:AttributeStatement, resolving prefixes
 * through a detached helper element. A value that is missing, blank or cannot be read is logged
 * and left null, and parsing continues. An XPath failure, a reset failure, a DOM error or a
 * malformed date of birth aborts the call with an XMLObjectException.
 */
package at.iaik.commons.xmlschema.saml;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;
import at.iaik.commons.xmlschema.claims.ClaimEvaluationResults;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class SAMLAssertion represents an SAML 1.0 assertion.
 */
public class SAMLAssertion extends AbstractXMLObject {

  /** The Constant DEFAULT_LOCAL_NAME. */
  public static final String DEFAULT_LOCAL_NAME = "Assertion";

  /** The Constant PREFIX. */
  public static final String PREFIX = "saml";

  /** The Constant URI. */
  public static final String URI = "urn:oasis:names:tc:SAML:1.0:assertion";

  /** The log. */
  private final Logger log = Logger.getLogger(SAMLAssertion.class);

  /** The given name. */
  private String givenName;

  /** The family name. */
  private String familyName;

  /** The base id. */
  private String baseId;

  /** The name identifier. */
  private String nameIdentifier;

  /** The name qualifier. */
  private String nameQualifier;

  /** The date of birth. */
  private Date dateOfBirth;

  /** The bku url. */
  private String bkuURL;

  /** The mandate. */
  private Mandate mandate;

  /** The date of issue. */
  private Date dateOfIssue;

  /** The claims. */
  private ClaimEvaluationResults claims;

  /** The signer certificate. */
  private X509Certificate signerCertificate;

  /**
   * Filled by parse from the trimmed text of the 'age' attribute value; stays null when that text
   * is missing, blank or not an int.
   */
  private Integer age;

  /**
   * One entry per readable 'isAgeOver' attribute value, in document order; null only when no such
   * value node exists at all.
   */
  private AgeOverData[] isAgeOver;

  /**
   * Trimmed 'nationalityCode' value; a whitespace-only value ends up null, the same as a missing
   * one.
   */
  private String nationalityCode;

  /**
   * Taken from the 'citizenQAALevel' attribute, or from 'citizenQAAlevel' when the first spelling
   * yields no number.
   */
  private Integer citizenQAALevel;

  /**
   * Trimmed 'title' value, also returned by getAcademicTitle.
   */
  private String title;

  /**
   * Trimmed 'pseudonym' value; null when the attribute is absent or blank.
   */
  private String pseudonym;

  /** The saml assertion element. */
  private Element samlAssertionElement;

  /**
   * Gets the bku url.
   * 
   * @return the bkuURL
   */
  public String getBkuURL() {
    return bkuURL;
  }

  /**
   * Gets the single saml assertion element.
   * 
   * @return the samlAssertionElement
   */
  public Element getSamlAssertionElement() {
    // Because parse selects with the self axis, this is the same element that was passed to parse;
    // it is null before a successful parse and after reset.
    return samlAssertionElement;
  }

  /**
   * Sets the bku url.
   * 
   * @param bkuURL the bkuURL to set
   */
  public void setBkuURL(final String bkuURL) {
    this.bkuURL = bkuURL;
  }

  /**
   * Gets the signer certificate.
   * 
   * @return the signer certificate
   */
  public X509Certificate getSignerCertificate() {
    // Null when the SignerCertificate attribute is absent or empty, or when its text cannot be
    // Base64-decoded or read as an X.509 certificate.
    return signerCertificate;
  }

  /**
   * Gets the date of issue.
   * 
   * @return the dateOfIssue
   */
  public Date getDateOfIssue() {
    // Null when IssueInstant is missing, blank or unparseable, since those cases are only logged
    // during parse.
    return dateOfIssue;
  }

  /**
   * Gets the base id.
   * 
   * @return the base id
   */
  public String getBaseId() {
    return baseId;
  }

  /**
   * Gets the date of birth.
   * 
   * @return the date of birth
   */
  public Date getDateOfBirth() {
    return dateOfBirth;
  }

  /**
   * Gets the family name.
   * 
   * @return the family name
   */
  public String getFamilyName() {
    return familyName;
  }

  /**
   * Gets the given name.
   * 
   * @return the given name
   */
  public String getGivenName() {
    return givenName;
  }

  /**
   * Gets the name identifier.
   * 
   * @return the name identifier
   */
  public String getNameIdentifier() {
    return nameIdentifier;
  }

  /**
   * Gets the name qualifier.
   * 
   * @return the name qualifier
   */
  public String getNameQualifier() {
    return nameQualifier;
  }

  /**
   * Gets the default local name.
   * 
   * @return the default local name
   */
  @Override
  public String getDefaultLocalName() {
    return DEFAULT_LOCAL_NAME;
  }

  /**
   * Gets the mandate.
   * 
   * @return the mandate
   */
  public Mandate getMandate() {
    return mandate;
  }

  /**
   * Gets the claims.
   * 
   * @return the claims
   */
  public ClaimEvaluationResults getClaims() {
    return claims;
  }

  /**
   * Gets the prefix.
   * 
   * @return the prefix
   */
  @Override
  public String getPrefix() {
    return PREFIX;
  }

  /**
   * @return the citizenQAALevel
   */
  public Integer getCitizenQAALevel() {
    return citizenQAALevel;
  }

  /**
   * Gets the URI.
   * 
   * @return the URI
   */
  @Override
  public String getURI() {
    return URI;
  }

  /**
   * @return the age
   */
  public Integer getAge() {
    return age;
  }

  /**
   * getIsAgeOver.
   * 
   * @return the isAgeOver
   */
  public AgeOverData[] getIsAgeOver() {
    return isAgeOver;
  }

  /**
   * @return the nationalityCode
   */
  public String getNationalityCode() {
    return nationalityCode;
  }

  /**
   * Calls {@link SAMLAssertion#getCitizenQAALevel()}.
   * 
   * @return the citizen qaa level
   */
  public Integer getCitizenQAAlevel() {
    // Alias with a lowercase 'l' for getCitizenQAALevel, matching the second attribute spelling
    // that parse also accepts.
    return getCitizenQAALevel();
  }

  /**
   * Calls {@link SAMLAssertion#getTitle()}.
   * 
   * @return {@link SAMLAssertion#getTitle()}
   */
  public String getAcademicTitle() {
    return getTitle();
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Null when the pseudonym attribute is absent or holds only whitespace, since parse trims the
   * text to null.
   */
  public String getPseudonym() {
    return pseudonym;
  }

  /**
   * To element.
   * 
   * @param owner the owner
   * @return the element
   * @throws XMLObjectException the xML object exception
   */
  @Override
  public Element toElement(final Document owner) throws XMLObjectException {
    throw new UnsupportedOperationException(
        "Returning element from SAMLResponse has not been implemented yet.");
  }

  /**
   * <p>
   * Returns true if the string attributes of this SAMLAssertion are empty and the date of birth, age,
   * isAgeOver, citizenQAALevel and mandate have not been set.
   * </p>
   * 
   * @return true, if is empty
   */
  @Override
  public boolean isEmpty() {
    // Nine string fields are checked here; dateOfIssue, claims, signerCertificate and the
    // assertion element are not checked at all, so an assertion that carries only those still
    // counts as empty.
    boolean strings =
        MiscUtil.areAllEmpty(nationalityCode, pseudonym, title, givenName, familyName, baseId,
            nameIdentifier, nameQualifier, bkuURL);
    // An isAgeOver array that parse created but that holds zero entries is non-null, so it makes
    // the assertion non-empty.
    boolean other =
        MiscUtil.areAllNull(dateOfBirth, age, isAgeOver, citizenQAALevel)
            && MiscUtil.isEmpty(mandate);
    return strings && other;
  }

  /**
   * Resets this instance to its initial state.
   * 
   * @throws CannotResetException if the instance cannot be reset.
   */
  @Override
  public void reset() throws CannotResetException {
    // Clears every field except the logger; parse depends on this so that a value from an earlier
    // parse cannot survive into a later one whose XML lacks that attribute.
    givenName = null;
    familyName = null;
    baseId = null;
    nameIdentifier = null;
    nameQualifier = null;
    dateOfBirth = null;
    bkuURL = null;
    samlAssertionElement = null;
    mandate = null;
    dateOfIssue = null;
    claims = null;
    age = null;
    isAgeOver = null;
    nationalityCode = null;
    citizenQAALevel = null;
    title = null;
    pseudonym = null;
    signerCertificate = null;
  }

  /**
   * Gets the string representation of this SAML assertion.
   * 
   * @return the string representation
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The certificate is reported only as "available" or "n/a", and the date of birth is formatted
    // by pattern, so a birth on 17 May 1980 prints as 1980-05-17.
    return new ToStringBuilder(this)
        .append("givenName", givenName)
        .append("familyName", familyName)
        .append("baseId", baseId)
        .append("pseudonym", pseudonym)
        .append("nameIdentifier", nameIdentifier)
        .append("nameQualifier", nameQualifier)
        .append("dateOfBirth",
            dateOfBirth != null ? DateFormatUtils.format(dateOfBirth, "yyyy-MM-dd") : null)
        .append("bkuURL", bkuURL)
        .append("age", age)
        .append("isAgeOver",
            MiscUtil.isNotEmpty(isAgeOver) ? ToStringUtil.toString(isAgeOver) : "n/a")
        .append("signerCertificate", signerCertificate != null ? "available" : "n/a")
        .append("nationalityCode", nationalityCode).append("citizenQAALevel", citizenQAALevel)
        .append("title", title).append("dateOfIssue", dateOfIssue).append("mandate", mandate)
        .append("claims", claims).toString();
  }

  /**
   * Parses the given assertion element.
   * 
   * @param root the root
   * @return the sAML assertion
   * @throws XMLObjectException the xML object exception
   * @see at.iaik.commons.xmlschema.AbstractXMLObject#parse(org.w3c.dom.Element)
   */
  @Override
  public SAMLAssertion parse(final Element root) throws XMLObjectException {
    try {
      // Runs before the null check and the lookups, so even a parse that fails leaves no values
      // from a previous call.
      reset();
      // Checks the root before any XPath call, with the local name passed as the label.
      MiscUtil.assertNotNull(root, getLocalName());
      /*
       * Create a dummy namespace node which holds all required prefix/uri tuples.
       */
      Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
      // The detached element acts only as a namespace resolver: XPathAPI maps each prefix in the
      // expressions below through these xmlns attributes, so every prefix used must be declared
      // here.
      nsNode.setAttribute("xmlns:" + getPrefix(), getURI());
      nsNode.setAttribute("xmlns:pr", "http://reference.e-government.gv.at/namespace/persondata/20020228#");
      nsNode.setAttribute("xmlns:md", "http://reference.e-government.gv.at/namespace/mandates/20040701#");
      nsNode.setAttribute("xmlns:cl", "http://reference.e-government.gv.at/namespace/moa/20020822#");
      nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
      // Only the self step below uses this built prefix; the later expressions write saml:
      // directly and resolve through the same binding made for getPrefix() above.
      String prefix = getPrefix() + ":";
      /*
       * Select ourselves.
       */
      Node assertionNode = XPathAPI.selectSingleNode(root, "self::" + prefix + getLocalName(), nsNode);
      // The self axis means the root must itself be the assertion element in the SAML URI. A
      // wrapping element that merely contains an assertion is not searched and fails here.
      if (assertionNode == null || assertionNode.getNodeType() != Node.ELEMENT_NODE) {
        throw new XMLObjectException("Unable to find " + getLocalName() + " node.");
      }
      log.debug("Found " + getLocalName() + " node.");
      // Kept so that getSamlAssertionElement returns the element that was actually matched.
      samlAssertionElement = (Element) assertionNode;
      /*
       * Select timestamp.
       */
      Node issueInstantNode = XPathAPI.selectSingleNode(assertionNode, "@IssueInstant", nsNode);
      // A bad timestamp never aborts parsing; the ParseException is caught here and only logged,
      // unlike the date of birth further down.
      if (issueInstantNode != null && issueInstantNode.getNodeType() == Node.ATTRIBUTE_NODE) {
        String issueInstantString = StringUtils.trimToNull(issueInstantNode.getNodeValue());
        if (issueInstantString != null) {
          try {
            dateOfIssue = DateTimeUtil.parseXMLDateTimeString(issueInstantString);
            log.debug("Found attribute \"IssueInstant\": \"" + issueInstantString + "\".");
          } catch (ParseException p) {
            log.error("Error parsing date \"" + issueInstantString + "\".");
          }
        } else {
          log.warn("Attribute \"IssueInstant\" found but empty.");
        }
      } else {
        log.debug("Unable to find attribute \"IssueInstant\".");
      }
      /*
       * Look for subject node.
       */
      Node subjectNode = XPathAPI.selectSingleNode(assertionNode, "saml:AttributeStatement/saml:Subject", nsNode);
      // selectSingleNode returns the first match in document order, so only the Subject of the
      // first AttributeStatement that has one is read.
      if (subjectNode != null && subjectNode.getNodeType() == Node.ELEMENT_NODE) {
        log.debug("Found Subject node.");
        /*
         * Search for a name qualifier.
         */
        Node nameQualifierNode = XPathAPI.selectSingleNode(subjectNode, "saml:NameIdentifier/@NameQualifier", nsNode);
        if (nameQualifierNode != null && nameQualifierNode.getNodeType() == Node.ATTRIBUTE_NODE) {
          // Stored as written, without trimming.
          nameQualifier = nameQualifierNode.getNodeValue();
          log.debug("Found NameQualifier \"" + nameQualifier + "\".");
        } else {
          log.debug("Unable to find NameQualifier.");
        }
        // text() selects the first text child, so an element with no text leaves the identifier
        // null. The value is not trimmed.
        Node nameIdentifierNode = XPathAPI.selectSingleNode(subjectNode, "saml:NameIdentifier/text()", nsNode);
        if (nameIdentifierNode != null) {
          nameIdentifier = nameIdentifierNode.getNodeValue();
          log.debug("Found NameIdentifier \"" + nameIdentifier + "\".");
        } else {
          log.debug("Unable to find NameIdentifier.");
        }
      } else {
        log.debug("Unable to find Subject node.");
      }
      /*
       * Look for signer certificate in text-node below attribute SignerCertificate.
       */
      Node signerCertificateNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='SignerCertificate']/saml:AttributeValue/text()",
              nsNode);
      // The Base64 text is decoded and then read by the X.509 certificate factory. A decoding
      // error or a CertificateException is logged and leaves the certificate null without stopping
      // the parse.
      if (signerCertificateNode != null && signerCertificateNode.getNodeType() == Node.TEXT_NODE) {
        log.debug("Found SignerCertificate node.");
        String base64Certificate = signerCertificateNode.getNodeValue();
        if (MiscUtil.isNotEmpty(base64Certificate)) {
          try {
            byte[] certData = Util.Base64Decode(base64Certificate.getBytes());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            signerCertificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certData));
            log.debug("Signer certificate found and successfuly parsed.");
          } catch (Base64Exception e) {
            log.error("Error decoding base64 signer certificate.", e);
          } catch (CertificateException e) {
            log.error("Unable to instantiate certificate factory for instance \"X.509\".", e);
          }
        } else {
          log.debug("SignerCertificate node found but empty.");
        }
      }
      /*
       * Select the node below the attribute "PersonData".
       */
      Node personNode =
          XPathAPI
              .selectSingleNode(
                  assertionNode,
                  "saml:AttributeStatement/saml:Attribute[@AttributeName='PersonData']/saml:AttributeValue/pr:Person",
                  nsNode);
      // All person fields are read relative to the first pr:Person found under a 'PersonData'
      // attribute; when it is missing, the base id, names and date of birth all stay null.
      if (personNode != null && personNode.getNodeType() == Node.ELEMENT_NODE) {
        log.debug("Found Person node.");
        /*
         * Get the base id from the subnodes.
         */
        Node baseIdNode =
            XPathAPI.selectSingleNode(personNode,
                "pr:Identification[pr:Type/text()='urn:publicid:gv.at:baseid']/pr:Value/text()", nsNode);
        // Only an Identification whose Type text equals the base id URN counts; other
        // identification types under the same Person are ignored.
        if (baseIdNode != null) {
          baseId = baseIdNode.getNodeValue();
          log.debug("Found Identification/Value \"" + baseId + "\".");
        } else {
          log.debug("Unable to find Identification/Value.");
        }
        /*
         * Find the given name.
         */
        Node givenNameNode = XPathAPI.selectSingleNode(personNode, "pr:Name/pr:GivenName/text()", nsNode);
        // Given and family names are stored untrimmed, exactly as the first text node holds them.
        if (givenNameNode != null) {
          givenName = givenNameNode.getNodeValue();
          log.debug("Found GivenName \"" + givenName + "\".");
        } else {
          log.debug("Unable to find GivenName.");
        }
        Node familyNameNode = XPathAPI.selectSingleNode(personNode, "pr:Name/pr:FamilyName/text()", nsNode);
        if (familyNameNode != null) {
          familyName = familyNameNode.getNodeValue();
          log.debug("Found FamilyName \"" + familyName + "\".");
        } else {
          log.debug("Unable to find FamilyName.");
        }
        Node dateOfBirthNode = XPathAPI.selectSingleNode(personNode, "pr:DateOfBirth/text()", nsNode);
        if (dateOfBirthNode != null) {
          // A malformed date aborts the whole parse: the ParseException propagates to the catch at
          // the end and becomes an XMLObjectException, and fields already filled keep their
          // values. "1980-05-17" gives local midnight on that day, and lenient parsing turns
          // "1980-02-30" into 1 March 1980.
          dateOfBirth = DateUtils.parseDate(dateOfBirthNode.getNodeValue(), "yyyy-MM-dd");
          log.debug("Found DateOfBirth \"" + DateFormatUtils.format(dateOfBirth, "yyyy-MM-dd") + "\".");
        } else {
          log.debug("Unable to find DateOfBirth.");
        }
      } else {
        log.debug("Unable to find Person node.");
      }
      /*
       * Select the bku url.
       */
      Node bkuURLNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='bkuURL']/saml:AttributeValue/text()", nsNode);
      // Stored untrimmed; an attribute value with no text child leaves it null.
      if (bkuURLNode != null) {
        bkuURL = bkuURLNode.getNodeValue();
        log.debug("Found bkuURL \"" + bkuURL + "\".");
      } else {
        log.debug("Unable to find bkuURL node.");
      }
      /*
       * Extract mandate.
       */
      Node mandateNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='Mandate']/saml:AttributeValue/md:Mandate", nsNode);
      if (mandateNode != null && mandateNode.getNodeType() == Node.ELEMENT_NODE) {
        // Reading of the mandate element is delegated to Mandate.parse; anything that call throws
        // is not caught here.
        mandate = new Mandate().parse((Element) mandateNode);
        log.debug("Found mandate \"" + mandate + "\".");
      } else {
        log.debug("Unable to find mandate node.");
      }
      /*
       * Select the evaluated claims.
       */
      Node claimsNode =
          XPathAPI
              .selectSingleNode(
                  assertionNode,
                  "saml:AttributeStatement/saml:Attribute[@AttributeName='evaluatedClaims']/saml:AttributeValue/moa:ClaimEvaluationResults",
                  nsNode);
      if (claimsNode != null && claimsNode.getNodeType() == Node.ELEMENT_NODE) {
        // Delegated in the same way as the mandate; the result is only stored and printed by
        // toString.
        claims = new ClaimEvaluationResults().parse((Element) claimsNode);
        log.debug("Found claims \"" + claims + "\".");
      } else {
        log.debug("Unable to find claims node.");
      }
      /*
       * Try to parse the age.
       */
      Node ageNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='age']/saml:AttributeValue/text()", nsNode);
      // The trimmed text must be a plain int: " 42 " gives 42, while "42 years" or "99999999999"
      // throws NumberFormatException, which is logged and leaves age null.
      if (ageNode != null) {
        String ageText = StringUtils.trimToNull(ageNode.getNodeValue());
        if (ageText != null) {
          try {
            age = Integer.parseInt(ageText);
            log.debug("Found age attribute \"" + age + "\".");
          } catch (NumberFormatException e) {
            log.debug("Unable to parse age attribute \"" + ageText + "\".", e);
          }
        } else {
          log.debug("Found empty age attribute node.");
        }
      } else {
        log.debug("Unable to find age attribute node.");
      }
      /*
       * Try to parse the isAgeOver.
       */
      NodeList isAgeOverNodeList = XPathAPI.selectNodeList(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='isAgeOver']/saml:AttributeValue/text()", nsNode);
      // Collects every text value across all 'isAgeOver' attributes in document order.
      // BooleanUtils accepts forms such as true/false, yes/no and on/off regardless of case, so
      // the values "true", " ", "no" and "maybe" give [true, false].
      if ((isAgeOverNodeList != null) && isAgeOverNodeList.getLength() > 0) {
        ArrayList<AgeOverData> isAgeOverList = new ArrayList<AgeOverData>();
        for (int i = 0; i < isAgeOverNodeList.getLength(); i++) {
          Node isAgeOverNode = isAgeOverNodeList.item(i);
          String isAgeOverText = StringUtils.trimToNull(isAgeOverNode.getNodeValue());
          if (isAgeOverText != null) {
            Boolean singleIsAgeOver = BooleanUtils.toBooleanObject(isAgeOverText);
            if (singleIsAgeOver != null) {
              AgeOverData ageOverData = new AgeOverData(singleIsAgeOver.booleanValue());
              log.debug("Found isAgeOver attribute \"" + ageOverData + "\".");
              isAgeOverList.add(ageOverData);
            } else {
              log.debug("Unable to parse isAgeOver attribute \"" + isAgeOverText + "\".");
            }
          } else {
            log.debug("Found empty isAgeOver attribute node.");
          }
        }
        // Even when every node was blank or unreadable, the array is created with length zero
        // rather than left null.
        isAgeOver = isAgeOverList.toArray(new AgeOverData[isAgeOverList.size()]);
      } else {
        log.debug("Unable to find any isAgeOver attribute nodes.");
      }
      /*
       * Try to parse the citizenQAALevel.
       */
      Node qaaLevelNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='citizenQAALevel']/saml:AttributeValue/text()",
              nsNode);
      // The 'citizenQAALevel' spelling is tried first; a non-numeric value is logged, and the
      // fallback below gets its chance.
      if (qaaLevelNode != null) {
        String qaaLevelText = StringUtils.trimToNull(qaaLevelNode.getNodeValue());
        if (qaaLevelText != null) {
          try {
            citizenQAALevel = Integer.parseInt(qaaLevelText);
            log.debug("Found citizenQAALevel attribute \"" + citizenQAALevel + "\".");
          } catch (NumberFormatException e) {
            log.debug("Unable to parse citizenQAALevel attribute \"" + qaaLevelText + "\".", e);
          }
        } else {
          log.debug("Found empty citizenQAALevel attribute node.");
        }
      } else {
        log.debug("Unable to find citizenQAALevel attribute node.");
      }
      /*
       * Try to parse the citizenQAAlevel if citizenQAALevel did not work.
       */
      if (citizenQAALevel == null) {
        log.debug("Looking for citizenQAAlevel.");
        Node qaalevelNode =
            XPathAPI.selectSingleNode(assertionNode,
                "saml:AttributeStatement/saml:Attribute[@AttributeName='citizenQAAlevel']/saml:AttributeValue/text()",
                nsNode);
        if (qaalevelNode != null) {
          String qaalevelText = StringUtils.trimToNull(qaalevelNode.getNodeValue());
          if (qaalevelText != null) {
            try {
              citizenQAALevel = Integer.parseInt(qaalevelText);
              log.debug("Found citizenQAAlevel attribute \"" + citizenQAALevel + "\".");
            } catch (NumberFormatException e) {
              log.debug("Unable to parse citizenQAAlevel attribute \"" + qaalevelText + "\".", e);
            }
          } else {
            log.debug("Found empty citizenQAAlevel attribute node.");
          }
        } else {
          log.debug("Unable to find citizenQAAlevel attribute node.");
        }
      }
      /*
       * Try to parse the nationalityCode.
       */
      Node nationalityCodeNode =
          XPathAPI.selectSingleNode(assertionNode,
              "saml:AttributeStatement/saml:Attribute[@AttributeName='nationalityCode']/saml:AttributeValue/text()",
              nsNode);
      if (nationalityCodeNode != null) {
        // Trimming to null makes a blank value indistinguishable from a missing one for the getter
        // and isEmpty.
        nationalityCode = StringUtils.trimToNull(nationalityCodeNode.getNodeValue());
        if (nationalityCode != null) {
          log.debug("Found nationalityCode attribute \"" + nationalityCode + "\".");
        } else {
          log.debug("Found empty nationalityCode attribute node.");
        }
      } else {
        log.debug("Unable to find nationalityCode attribute node.");
      }
      /*
       * Try to parse the title.
       */
      Node titleNode =
          XPathAPI.selectSingleNode(assertionNode, "saml:AttributeStatement/saml:Attribute[@AttributeName='title']/saml:AttributeValue/text()", nsNode);
      if (titleNode != null) {
        // Title and pseudonym below follow the same trim-to-null rule as the nationality code.
        title = StringUtils.trimToNull(titleNode.getNodeValue());
        if (title != null) {
          log.debug("Found title attribute \"" + title + "\".");
        } else {
          log.debug("Found empty title attribute node.");
        }
      } else {
        log.debug("Unable to find title attribute node.");
      }
      /*
       * Try to parse the pseudonym.
       */
      Node pseudonymNode =
          XPathAPI.selectSingleNode(assertionNode, "saml:AttributeStatement/saml:Attribute[@AttributeName='pseudonym']/saml:AttributeValue/text()", nsNode);
      if (pseudonymNode != null) {
        pseudonym = StringUtils.trimToNull(pseudonymNode.getNodeValue());
        if (pseudonym != null) {
          log.debug("Found pseudonym attribute \"" + pseudonym + "\".");
        } else {
          log.debug("Found empty pseudonym attribute node.");
        }
      } else {
        log.debug("Unable to find pseudonym attribute node.");
      }
      // Returns this instance, already filled, so a caller can chain a getter onto parse.
      return this;
    } catch (TransformerException e) {
      // TransformerException comes from the XPathAPI calls when an expression fails to evaluate.
      throw new XMLObjectException(e);
    } catch (CannotResetException e) {
      // Raised by reset at the start of parse.
      throw new XMLObjectException(e);
    } catch (DOMException e) {
      throw new XMLObjectException(e);
    } catch (ParseException e) {
      // Only a malformed date of birth reaches this point, because the IssueInstant parse error is
      // caught inside the try.
      throw new XMLObjectException(e);
    }
  }
}
