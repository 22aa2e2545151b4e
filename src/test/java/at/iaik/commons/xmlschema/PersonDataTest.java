/*
 * Checks that person-data types write themselves to DOM elements and read back equal values, and
 * that parsing or writing fails with XMLObjectException on a foreign element or a missing
 * mandatory part. Every element is created in one namespace-aware empty document held per test
 * instance.
 */
package at.iaik.commons.xmlschema;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.persondata.IdentificationType;
import at.iaik.commons.xmlschema.persondata.InternetAddressType;
import at.iaik.commons.xmlschema.persondata.NationalityType;
import at.iaik.commons.xmlschema.persondata.PersonDataElement;
import at.iaik.commons.xmlschema.persondata.PersonNameType;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PersonDataTest {

  private final Document doc = XMLUtil.createEmptyDocument(true);

  @Test
  void toElementThenParseGivesSameValues() throws Exception {
    PersonNameType name = new PersonNameType();
    name.setGivenName("Anna");
    name.setFamilyName("Huber");
    name.setAffix("MSc");
    // Equality of the parsed object with the original rests on the type's equals.
    assertEquals(name, new PersonNameType().parse(name.toElement(doc)));

    IdentificationType id = new IdentificationType("urn:publicid:gv.at:baseid", "AT-42");
    assertEquals(id, new IdentificationType().parse(id.toElement(doc)));

    InternetAddressType mail = new InternetAddressType("Email");
    mail.setAddress("anna@example.org");
    // The constructor argument sets the element name, so the reading object must be built with the
    // same one.
    assertEquals(mail, new InternetAddressType("Email").parse(mail.toElement(doc)));

    NationalityType nat = new NationalityType();
    nat.setIsoCode3("AUT");
    nat.setCountryNameDE("\u00d6sterreich");
    nat.setCountryNameEN("Austria");
    nat.setCountryNameFR("Autriche");
    // The prefix is declared as an attribute so that the serialised text carries it and can be
    // parsed again.
    Element person = doc.createElementNS(PersonDataElement.URI, "pr:Person");
    person.setAttribute("xmlns:pr", PersonDataElement.URI);
    // A document holds only one root, so this can run once per instance; appendChild returns the
    // added Person, and the nationality goes under it.
    doc.appendChild(person).appendChild(nat.toElement(doc));
    // The nationality passes through text and a fresh parse, so the German name with its umlaut
    // must survive UTF-8.
    String text = XMLUtil.toString(doc, "UTF-8");
    Element read = (Element) XMLUtil.parseXML(text.getBytes(StandardCharsets.UTF_8)).getDocumentElement()
        .getFirstChild();
    NationalityType back = new NationalityType().parse(read);
    assertArrayEquals(new String[] { "AUT", "\u00d6sterreich", "Austria", "Autriche" }, new String[] {
        back.getIsoCode3(), back.getCountryNameDE(), back.getCountryNameEN(), back.getCountryNameFR() });
  }

  @Test
  void parseOfAnotherOrIncompleteElementFails() throws Exception {
    InternetAddressType mail = new InternetAddressType();
    mail.setAddress("anna@example.org");
    // An element for a mail address is not a person name.
    assertThrows(XMLObjectException.class, () -> new PersonNameType().parse(mail.toElement(doc)));
    // the same name in another element
    assertThrows(XMLObjectException.class, () -> new InternetAddressType("Email").parse(mail.toElement(doc)));
    // Value without its mandatory Type
    var incomplete = new IdentificationType("t", "v").toElement(doc);
    // Value is written before Type, so dropping the last child leaves Value alone.
    incomplete.removeChild(incomplete.getLastChild());
    assertThrows(XMLObjectException.class, () -> new IdentificationType().parse(incomplete));
  }

  @Test
  void toElementWithoutMandatoryPartFails() {
    // Value and Type are both mandatory, and a mail address element cannot be written without an
    // address.
    assertThrows(XMLObjectException.class, () -> new IdentificationType("t", null).toElement(doc));
    assertThrows(XMLObjectException.class, () -> new IdentificationType(null, "v").toElement(doc));
    assertThrows(XMLObjectException.class, () -> new InternetAddressType().toElement(doc));
  }
}
