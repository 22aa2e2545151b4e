/*
 * Reads a mandate record into plain fields, either from a DOM element in the md namespace or from
 * a flat Properties map; callers then read it through getters or render it with formatMandator.
 * Both input paths begin with reset, so every field starts null and only values actually found are
 * filled in. The mandator is stored either as a physical person (given name, family name, date of
 * birth) or as a corporate body (full name). The identifier value and type fields are shared by
 * both kinds, and mandatorIsPhysicalPerson tells which kind applies. isEmpty reports whether
 * nothing has been filled in, and reset returns an instance to that state.
 */
package at.iaik.commons.xmlschema.saml;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.BooleanUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mandate extends AbstractXMLObject {

  /**
   * Local name, prefix and namespace URI are returned by the three getters below, and parse builds
   * its XPath expressions and namespace bindings from them.
   */
  public static final String DEFAULT_LOCAL_NAME = "Mandate";

  public static final String PREFIX = "md";

  public static final String URI = "http://reference.e-government.gv.at/namespace/mandates/20040701#";

  /**
   * These are the property keys read by evaluateProperties; Properties lookups are case-sensitive,
   * so keys must be given exactly in this lower-case form.
   */
  private static final String MANDATE_ID = "mandateid";

  private static final String MANDATOR_CORPORATE_BODY_FULLNAME = "mandatorcorporatebodyfullname";

  private static final String MANDATOR_NAME_QUALIFIER = "mandatornamequalifier";

  private static final String MANDATOR_NAME_IDENTIFIER = "mandatornameidentifier";

  private static final String MANDATOR_DATEOFBIRTH = "mandatordateofbirth";

  private static final String MANDATOR_LASTNAME = "mandatorlastname";

  private static final String MANDATOR_FIRSTNAME = "mandatorfirstname";

  /**
   * The value of this key decides which other keys are read. If it is absent or not accepted by
   * BooleanUtil.meansTrueOrFalse, every key is ignored, the mandate id included.
   */
  private static final String MANDATOR_PHYSICALPERSON = "mandatorphysicalperson";

  private final Logger log = Logger.getLogger(Mandate.class);

  /**
   * The element that parse matched, kept by reference; reset clears it and isEmpty counts it as
   * content.
   */
  private Element mandateElement;

  private String id;

  private String statusInformationService;

  private String mandatorCorporateBodyFullName;

  /**
   * Both mandator kinds share this field and mandatorIdType, so after parsing they hold values
   * from whichever Identification element was read.
   */
  private String mandatorIdValue;

  private String mandatorIdType;

  /**
   * Tri-state: TRUE for a physical person, FALSE for a corporate body, null when neither was found
   * or set; formatMandator branches on it.
   */
  private Boolean mandatorIsPhysicalPerson;

  private String mandatorGivenName;

  private String mandatorFamilyName;

  /**
   * Only a day is read from input, so the time part is midnight in the JVM default time zone.
   */
  private Date mandatorDateOfBirth;

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDefaultLocalName() {
    return DEFAULT_LOCAL_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPrefix() {
    return PREFIX;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getURI() {
    return URI;
  }

  /**
   * The fields are already null, and a CannotResetException from reset is only logged, so
   * construction does not fail because of it.
   */
  public Mandate() {
    super();
    try {
      reset();
    } catch (CannotResetException e) {
      this.log.error("Unable to reset fields.", e);
    }
  }

  /**
   * A null props gives an instance with all fields null, the same as the no-argument constructor.
   */
  public Mandate(final Properties props) {
    super();
    evaluateProperties(props);
  }

  /**
   * Resets first, then fills only the fields of the mandator kind that the flag selects; values
   * for the other kind are not read even if present.
   */
  private void evaluateProperties(final Properties props) {
    try {
      reset();
    } catch (CannotResetException e) {
      this.log.error("Unable to reset fields.", e);
    }
    if (props != null) {
      if (BooleanUtil.meansTrueOrFalse(props.getProperty(MANDATOR_PHYSICALPERSON))) {
        this.id = props.getProperty(MANDATE_ID);
        // This line is reached only when the flag is recognized, so meansTrue here only chooses
        // between the two branches; any recognized value it does not treat as true leads to the
        // corporate body keys.
        this.mandatorIsPhysicalPerson = BooleanUtil.meansTrue(props.getProperty(MANDATOR_PHYSICALPERSON));
        if (this.mandatorIsPhysicalPerson.booleanValue()) {
          final String date = props.getProperty(MANDATOR_DATEOFBIRTH);
          // Both patterns are tried in order, so a year-month-day string and a day.month.year
          // string both parse. Any other form logs a warning and leaves the date null, while the
          // names and identifiers below are still read.
          if (MiscUtil.isNotEmpty(date)) {
            try {
              this.mandatorDateOfBirth = DateUtils.parseDate(date, new String[] { "yyyy-MM-dd", "dd.MM.yyyy" });
            } catch (ParseException e) {
              this.log.warn("Unable to parse date \"" + date + "\".", e);
            }
          }
          this.mandatorFamilyName = props.getProperty(MANDATOR_LASTNAME);
          this.mandatorGivenName = props.getProperty(MANDATOR_FIRSTNAME);
          this.mandatorIdType = props.getProperty(MANDATOR_NAME_QUALIFIER);
          this.mandatorIdValue = props.getProperty(MANDATOR_NAME_IDENTIFIER);
        } else {
          // In the corporate body branch, names and birth date stay null; only the full name and
          // the shared identifier fields are set.
          this.mandatorCorporateBodyFullName = props.getProperty(MANDATOR_CORPORATE_BODY_FULLNAME);
          this.mandatorIdType = props.getProperty(MANDATOR_NAME_QUALIFIER);
          this.mandatorIdValue = props.getProperty(MANDATOR_NAME_IDENTIFIER);
        }
      } else {
        this.log.debug("Mandator properties are ignored since no \"" + MANDATOR_PHYSICALPERSON + "\" has been set.");
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEmpty() {
    // Returns true only when MiscUtil.areAllEmpty judges all seven strings empty and the element,
    // date and flag are all null; a single set field, even one set through a setter, makes it
    // false.
    return MiscUtil.areAllEmpty(this.id, this.statusInformationService, this.mandatorCorporateBodyFullName,
        this.mandatorIdValue, this.mandatorIdType, this.mandatorGivenName, this.mandatorFamilyName)
        && (this.mandateElement == null) && (this.mandatorDateOfBirth == null)
        && (this.mandatorIsPhysicalPerson == null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Mandate parse(final Element root) throws XMLObjectException {
    try {
      // Clearing first keeps values from an earlier parse from surviving when the new element
      // lacks them; if a later step throws, fields set before the failure remain set.
      reset();
      MiscUtil.assertNotNull(root, this.getLocalName());
      // This throwaway element's xmlns attributes bind the md and pd prefixes, and XPathAPI
      // resolves the prefix in every expression below through it, so any new prefix needs a
      // binding here.
      final Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
      nsNode.setAttribute("xmlns:" + this.getPrefix(), this.getURI());
      nsNode.setAttribute("xmlns:" + "pd", "http://reference.e-government.gv.at/namespace/persondata/20020228#");
      final String prefix = this.getPrefix() + ":";
      // The self:: axis matches only root itself, so root must be the md-namespaced element with
      // this local name, not an ancestor of it; otherwise the else branch at the end throws.
      final Node mandateNode = XPathAPI.selectSingleNode(root, "self::" + prefix + this.getLocalName(), nsNode);
      if ((mandateNode != null) && (mandateNode.getNodeType() == Node.ELEMENT_NODE)) {
        this.log.debug("Found " + this.getLocalName() + " node.");
        this.mandateElement = (Element) mandateNode;
        Node mandateIDNode = XPathAPI.selectSingleNode(mandateNode, "@MandateID", nsNode);
        if ((mandateIDNode != null) && (mandateIDNode.getNodeType() == Node.ATTRIBUTE_NODE)) {
          this.id = mandateIDNode.getNodeValue();
          this.log.debug("Found MandateID \"" + this.id + "\".");
        } else {
          this.log.debug("Unable to find MandateID.");
        }
        // An element without a text child yields null here and is logged the same as a missing
        // element; values are stored as found, without trimming.
        Node statusNode = XPathAPI.selectSingleNode(mandateNode, PREFIX + ":StatusInformationService/text()", nsNode);
        if (statusNode != null) {
          this.statusInformationService = statusNode.getNodeValue();
          this.log.debug("Found StatusInformationService \"" + this.statusInformationService + "\".");
        } else {
          this.log.debug("Unable to find StatusInformationService.");
        }
        // Every part below Mandate is optional: a missing element is only logged and parsing
        // continues with the rest.
        final Node mandatorNode = XPathAPI.selectSingleNode(mandateNode, PREFIX + ":Mandator", nsNode);
        if ((mandatorNode != null) && (mandatorNode.getNodeType() == Node.ELEMENT_NODE)) {
          this.log.debug("Found Mandator node.");
          // CorporateBody is checked first, so when both it and PhysicalPerson are present, only
          // the corporate body is read.
          Node corporateBodyNode = XPathAPI.selectSingleNode(mandatorNode, "pd:CorporateBody", nsNode);
          if ((corporateBodyNode != null) && (corporateBodyNode.getNodeType() == Node.ELEMENT_NODE)) {
            this.log.debug("Found CorporateBody node.");
            // The flag is set as soon as the element is found, even if none of its children exist.
            this.mandatorIsPhysicalPerson = Boolean.FALSE;
            Node identificationNode = XPathAPI.selectSingleNode(corporateBodyNode, "pd:Identification", nsNode);
            if ((identificationNode != null) && (identificationNode.getNodeType() == Node.ELEMENT_NODE)) {
              this.log.debug("Found Identification node.");
              Node valueNode = XPathAPI.selectSingleNode(identificationNode, "pd:Value/text()", nsNode);
              if (valueNode != null) {
                this.mandatorIdValue = valueNode.getNodeValue();
                this.log.debug("Found MandatorCorporateBodyIdentificationValue \"" + this.mandatorIdValue + "\".");
              } else {
                this.log.debug("Unable to find MandatorCorporateBodyIdentificationValue.");
              }
              final Node typeNode = XPathAPI.selectSingleNode(identificationNode, "pd:Type/text()", nsNode);
              if (typeNode != null) {
                this.mandatorIdType = typeNode.getNodeValue();
                this.log.debug("Found MandatorCorporateBodyIdentificationType \"" + this.mandatorIdType + "\".");
              } else {
                this.log.debug("Unable to find MandatorCorporateBodyIdentificationType.");
              }
            } else {
              this.log.debug("Unable to find Identification node.");
            }
            Node fullNameNode = XPathAPI.selectSingleNode(corporateBodyNode, "pd:FullName/text()", nsNode);
            if (fullNameNode != null) {
              this.mandatorCorporateBodyFullName = fullNameNode.getNodeValue();
              this.log.debug("Found MandatorCorporateBodyFullName \"" + this.mandatorCorporateBodyFullName + "\".");
            } else {
              this.log.debug("Unable to find MandatorCorporateBodyFullName.");
            }
          } else {
            final Node physicalPersonNode = XPathAPI.selectSingleNode(mandatorNode, "pd:PhysicalPerson", nsNode);
            if ((physicalPersonNode != null) && (physicalPersonNode.getNodeType() == Node.ELEMENT_NODE)) {
              this.log.debug("Found PhysicalPerson node.");
              // As in the corporate branch, this marks the kind before any child is read, so a
              // bare PhysicalPerson element still yields TRUE with empty details.
              this.mandatorIsPhysicalPerson = Boolean.TRUE;
              Node identificationNode = XPathAPI.selectSingleNode(physicalPersonNode, "pd:Identification", nsNode);
              if ((identificationNode != null) && (identificationNode.getNodeType() == Node.ELEMENT_NODE)) {
                this.log.debug("Found Identification node.");
                Node valueNode = XPathAPI.selectSingleNode(identificationNode, "pd:Value/text()", nsNode);
                if (valueNode != null) {
                  this.mandatorIdValue = valueNode.getNodeValue();
                  this.log.debug("Found MandatorPhysicalPersonyIdentificationValue \"" + this.mandatorIdValue
                      + "\".");
                } else {
                  this.log.debug("Unable to find MandatorPhysicalPersonIdentificationValue.");
                }
                Node typeNode = XPathAPI.selectSingleNode(identificationNode, "pd:Type/text()", nsNode);
                if (typeNode != null) {
                  this.mandatorIdType = typeNode.getNodeValue();
                  this.log.debug("Found MandatorPhysicalPersonIdentificationType \"" + this.mandatorIdType + "\".");
                } else {
                  this.log.debug("Unable to find MandatorPhysicalPersonIdentificationType.");
                }
              } else {
                this.log.debug("Unable to find Identification node.");
              }
              Node nameNode = XPathAPI.selectSingleNode(physicalPersonNode, "pd:Name", nsNode);
              if ((nameNode != null) && (nameNode.getNodeType() == Node.ELEMENT_NODE)) {
                this.log.debug("Found Name node.");
                Node givenNameNode = XPathAPI.selectSingleNode(nameNode, "pd:GivenName/text()", nsNode);
                if (givenNameNode != null) {
                  this.mandatorGivenName = givenNameNode.getNodeValue();
                  this.log.debug("Found MandatorPhysicalPersonGivenName \"" + this.mandatorGivenName + "\".");
                } else {
                  this.log.debug("Unable to find MandatorPhysicalPersonGivenName.");
                }
                Node familyNameNode = XPathAPI.selectSingleNode(nameNode, "pd:FamilyName/text()", nsNode);
                if (familyNameNode != null) {
                  this.mandatorFamilyName = familyNameNode.getNodeValue();
                  this.log.debug("Found MandatorPhysicalPersonFamilyName \"" + this.mandatorFamilyName + "\".");
                } else {
                  this.log.debug("Unable to find MandatorPhysicalPersonFamilyName.");
                }
              } else {
                this.log.debug("Unable to find Name node.");
              }
              // Unlike evaluateProperties, only the year-month-day pattern is accepted here; an
              // empty or unparsable value leaves the date null with a log entry.
              final Node dobNode = XPathAPI.selectSingleNode(physicalPersonNode, "pd:DateOfBirth/text()", nsNode);
              if (dobNode != null) {
                if (MiscUtil.isNotEmpty(dobNode.getNodeValue())) {
                  try {
                    this.mandatorDateOfBirth = DateUtils.parseDate(dobNode.getNodeValue(),
                        new String[] { "yyyy-MM-dd" });
                    this.log.debug("Found MandatorPhysicalPersonDateOfBirth \""
                        + DateFormatUtils.format(this.mandatorDateOfBirth, "yyyy-MM-dd") + "\".");
                  } catch (ParseException e) {
                    this.log.warn("Error parsing MandatorPhysicalPersonDateOfBirth \"" + dobNode.getNodeValue() + "\".",
                        e);
                  }
                } else {
                  this.log.debug("DateOfBirth is empty.");
                }
              } else {
                this.log.debug("Unable to find MandatorPhysicalPersonDateOfBirth.");
              }
            } else {
              this.log.debug("Unable to find neither CorporateBody nor PhysicalBody.");
            }
          }
        } else {
          this.log.debug("Unable to find Mandator.");
        }
      } else {
        // This is the only missing element that makes parse fail.
        throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
      }
      return this;
    } catch (TransformerException e) {
      throw new XMLObjectException(e);
    } catch (CannotResetException e) {
      throw new XMLObjectException(e);
    } catch (DOMException e) {
      throw new XMLObjectException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element toElement(final Document owner) throws XMLObjectException {
    throw new UnsupportedOperationException("Returning element from " + DEFAULT_LOCAL_NAME
        + " has not been implemented yet.");
  }

  /**
   * Returns the element parse matched, or null; editing it changes the caller's DOM tree but not
   * the string and date fields already read from it.
   */
  public Element getMandateElement() {
    return this.mandateElement;
  }

  public void setMandateElement(final Element mandateElement) {
    this.mandateElement = mandateElement;
  }

  public String getId() {
    return this.id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getStatusInformationService() {
    return this.statusInformationService;
  }

  public void setStatusInformationService(final String statusInformationService) {
    this.statusInformationService = statusInformationService;
  }

  public String getMandatorCorporateBodyFullName() {
    return this.mandatorCorporateBodyFullName;
  }

  public void setMandatorCorporateBodyFullName(final String mandatorCorporateBodyFullName) {
    this.mandatorCorporateBodyFullName = mandatorCorporateBodyFullName;
  }

  public String getMandatorIdValue() {
    return this.mandatorIdValue;
  }

  public void setMandatorIdValue(final String mandatorIdValue) {
    this.mandatorIdValue = mandatorIdValue;
  }

  public String getMandatorIdType() {
    return this.mandatorIdType;
  }

  public void setMandatorIdType(final String mandatorIdType) {
    this.mandatorIdType = mandatorIdType;
  }

  public Boolean getMandatorIsPhysicalPerson() {
    return this.mandatorIsPhysicalPerson;
  }

  public void setMandatorIsPhysicalPerson(final Boolean mandatorIsPhysicalPerson) {
    this.mandatorIsPhysicalPerson = mandatorIsPhysicalPerson;
  }

  public String getMandatorGivenName() {
    return this.mandatorGivenName;
  }

  public void setMandatorGivenName(final String mandatorGivenName) {
    this.mandatorGivenName = mandatorGivenName;
  }

  public String getMandatorFamilyName() {
    return this.mandatorFamilyName;
  }

  public void setMandatorFamilyName(final String mandatorFamilyName) {
    this.mandatorFamilyName = mandatorFamilyName;
  }

  public Date getMandatorDateOfBirth() {
    return this.mandatorDateOfBirth;
  }

  public void setMandatorDateOfBirth(final Date mandatorDateOfBirth) {
    this.mandatorDateOfBirth = mandatorDateOfBirth;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() throws CannotResetException {
    // Clears all ten fields, including the element, which gives the state that isEmpty reports as
    // empty; nothing here throws.
    this.mandateElement = null;
    this.id = null;
    this.statusInformationService = null;
    this.mandatorCorporateBodyFullName = null;
    this.mandatorIdValue = null;
    this.mandatorIdType = null;
    this.mandatorGivenName = null;
    this.mandatorFamilyName = null;
    this.mandatorDateOfBirth = null;
    this.mandatorIsPhysicalPerson = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // The DOM element is left out, and the date is shown in year-month-day form or as null.
    return new ToStringBuilder(this).append("id", this.id)
        .append("statusInformationService", this.statusInformationService)
        .append("mandatorIsPhysicalPerson", this.mandatorIsPhysicalPerson)
        .append("mandatorCorporateBodyFullName", this.mandatorCorporateBodyFullName)
        .append("mandatorIdValue", this.mandatorIdValue).append("mandatorIdType", this.mandatorIdType)
        .append("mandatorGivenName", this.mandatorGivenName).append("mandatorFamilyName", this.mandatorFamilyName)
        .append("mandatorDateOfBirth", this.mandatorDateOfBirth != null ? DateFormatUtils.format(
            this.mandatorDateOfBirth, "yyyy-MM-dd") : null).toString();
  }

  /**
   * Chooses the output from the flag: TRUE passes names, birth date and dateFormat to
   * TextUtil.formatName; FALSE passes full name and identifier value to
   * TextUtil.formatCorporateBody; null returns an empty string.
   */
  public String formatMandator(final FastDateFormat dateFormat) {
    String result = new String();
    if (BooleanUtils.isTrue(this.mandatorIsPhysicalPerson)) {
      result = TextUtil.formatName(null, this.mandatorGivenName, this.mandatorFamilyName, this.mandatorDateOfBirth,
          dateFormat);
    } else if (BooleanUtils.isFalse(this.mandatorIsPhysicalPerson)) {
      result = TextUtil.formatCorporateBody(this.mandatorCorporateBodyFullName, this.mandatorIdValue);
    }
    return result;
  }

  /**
   * Passes a null dateFormat, so how the birth date appears depends on how TextUtil.formatName
   * treats a null format.
   */
  public String formatMandator() {
    return this.formatMandator(null);
  }

}
