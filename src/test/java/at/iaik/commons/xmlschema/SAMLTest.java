/*
 * Checks that SAML responses, assertions, claims and mandates parse into their object types. The
 * full response comes from the classpath resource saml-response.xml, with the text CERT replaced
 * by the Base64 form of the STRANGER certificate, and most of its person, mandate, claim and age
 * data is checked. Other tests cover a failure status, a malformed birth date, a claim object
 * parsed twice, and mandates built from Properties and from XML.
 */
package at.iaik.commons.xmlschema;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.moa.sp.multipart.StandIn;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.claims.AgeInYearsClaim;
import at.iaik.commons.xmlschema.saml.AgeOverData;
import at.iaik.commons.xmlschema.saml.Mandate;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;
import at.iaik.commons.xmlschema.saml.SAMLResponse;

import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SAMLTest {

  /**
   * A namespace declaration for the pd prefix, spliced into hand-written elements.
   */
  private static final String PD = "xmlns:pd='http://reference.e-government.gv.at/namespace/persondata/20020228#'";

  private static Element element(String xml) {
    return XMLUtil.parseXML(xml.getBytes(UTF_8)).getDocumentElement();
  }

  private static String response() throws Exception {
    // The leading slash resolves the resource from the classpath root.
    return new String(SAMLTest.class.getResourceAsStream("/saml-response.xml").readAllBytes(), UTF_8);
  }

  @Test
  void parsesResponseWithAssertion() throws Exception {
    byte[] cert = StandIn.STRANGER.certificate.getEncoded();
    // The placeholder must be replaced before parsing so that getSignerCertificate can decode the
    // same bytes, compared further down.
    String xml = response().replace("CERT", Base64.getEncoder().encodeToString(cert));

    SAMLResponse response = new SAMLResponse().parse(element(xml));
    assertTrue(response.getSuccess());
    assertEquals("Success", response.getStatusCode());
    SAMLAssertion a = response.getSamlAssertion();
    assertEquals("AT-BASE-42", a.getBaseId());
    assertEquals("bPK123", a.getNameIdentifier());
    // The assertion's name parts are formatted the same way as in TextUtil's own tests.
    assertEquals("Dr. Anna Huber (1970-01-31)",
        TextUtil.formatName(a.getTitle(), a.getGivenName(), a.getFamilyName(), a.getDateOfBirth()));
    assertArrayEquals(cert, a.getSignerCertificate().getEncoded());
    assertEquals("https://bku.example/http-security-layer-request", a.getBkuURL());
    assertEquals("M-7", a.getMandate().getId());
    assertEquals("Karl Berger (1950-12-24)", a.getMandate().formatMandator());
    // The first claim result is cast to the age claim type.
    AgeInYearsClaim claim = (AgeInYearsClaim) a.getClaims().getClaimEvaluationResults().get(0);
    assertEquals("adult", claim.getClaimIdentifier());
    assertEquals(18, claim.getMin());
    assertTrue(claim.getResult());
    assertEquals(54, a.getAge());
    AgeOverData[] over = a.getIsAgeOver();
    assertTrue(over[0].isFulfilled());
    assertFalse(over[1].isFulfilled());
    assertEquals(4, a.getCitizenQAALevel());
    assertEquals("AT", a.getNationalityCode());
    assertEquals("ah70", a.getPseudonym());
  }

  @Test
  void failureStatusWithMessageAndOtherPrefix() throws Exception {
    // A new response is empty; after a parse it is not.
    assertTrue(new SAMLResponse().isEmpty());
    SAMLResponse response = new SAMLResponse().parse(element(
        "<saml1p:Response xmlns:saml1p='urn:oasis:names:tc:SAML:1.0:protocol'><saml1p:Status>"
            + "<saml1p:StatusCode Value='saml1p:Requester'/><saml1p:StatusMessage> Wrong PIN </saml1p:StatusMessage>"
            + "</saml1p:Status></saml1p:Response>"));
    assertFalse(response.getSuccess());
    // The status code keeps its prefix as written, and a Requester code makes getSuccess false.
    assertEquals("saml1p:Requester", response.getStatusCode());
    // The message is trimmed of its surrounding spaces.
    assertEquals("Wrong PIN", response.getStatusMessage());
    // A failure without an assertion gives null rather than an empty assertion.
    assertNull(response.getSamlAssertion());
    assertFalse(response.isEmpty());
  }

  @Test
  void malformedDateOfBirthFailsTheParse() throws Exception {
    // A birth date in dd.MM.yyyy form fails the whole parse instead of leaving the date unset.
    Element root = element(response().replace("1970-01-31", "31.01.1970"));
    assertThrows(XMLObjectException.class, () -> new SAMLResponse().parse(root));
  }

  @Test
  void claimParsedTwiceDropsOldIdentifier() throws Exception {
    String c = "<c:AgeInYears xmlns:c='http://reference.e-government.gv.at/namespace/claims/20090213#' ";
    AgeInYearsClaim claim = new AgeInYearsClaim();
    claim.parse(element(c + "claimIdentifier='adult' min='18'>true</c:AgeInYears>"));
    claim.parse(element(c + "max='65'>false</c:AgeInYears>"));
    // Attributes missing from the second element are reset to null, so nothing carries over from
    // the first parse.
    assertNull(claim.getClaimIdentifier());
    assertNull(claim.getMin());
    assertEquals(65, claim.getMax());
    assertFalse(claim.getResult());
  }

  @Test
  void mandatesFromPropertiesAndXML() throws Exception {
    Properties person = new Properties();
    person.setProperty("mandatorphysicalperson", "true");
    person.setProperty("mandatorfirstname", "Karl");
    person.setProperty("mandatorlastname", "Berger");
    // The properties give the date as dd.MM.yyyy, while the formatted mandator shows it as
    // yyyy-MM-dd.
    person.setProperty("mandatordateofbirth", "24.12.1950");
    assertEquals("Karl Berger (1950-12-24)", new Mandate(person).formatMandator());

    Properties body = new Properties();
    body.setProperty("mandatorphysicalperson", "false");
    body.setProperty("mandatorcorporatebodyfullname", "Muster GmbH");
    body.setProperty("mandatornameidentifier", "FN 123a");
    // When the mandator is not a physical person, it is formatted as full name plus identifier in
    // parentheses.
    assertEquals("Muster GmbH (FN 123a)", new Mandate(body).formatMandator());

    // The identification type ends in +XFN, so as in formatCorporateBody the number is shown after
    // the name.
    Mandate mandate = new Mandate().parse(element("<md:Mandate " + PD
        + " xmlns:md='http://reference.e-government.gv.at/namespace/mandates/20040701#' MandateID='M-8'>"
        + "<md:Mandator><pd:CorporateBody><pd:Identification><pd:Value>FN 123a</pd:Value>"
        + "<pd:Type>urn:publicid:gv.at:baseid+XFN</pd:Type></pd:Identification>"
        + "<pd:FullName>Muster GmbH</pd:FullName></pd:CorporateBody></md:Mandator></md:Mandate>"));
    assertEquals("M-8", mandate.getId());
    // A CorporateBody mandator is read as not being a physical person.
    assertFalse(mandate.getMandatorIsPhysicalPerson());
    assertEquals("urn:publicid:gv.at:baseid+XFN", mandate.getMandatorIdType());
    assertEquals("Muster GmbH (FN 123a)", mandate.formatMandator());
  }
}
