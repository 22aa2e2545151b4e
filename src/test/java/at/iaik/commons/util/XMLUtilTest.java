/*
 * Exercises XMLUtil: parsing with and without a schema, validating, XSLT, XPath with a
 * NamespaceContextImpl, serialising and pretty printing, building XPath expressions and qualified
 * names from DOM nodes, reading ETSI signing times, and finding XML-DSig signatures. Test
 * documents are written as strings and turned into DOM by parse() or root(). signature() builds a
 * ds:Signature holding one QualifyingProperties block per given time, so tests can vary its Id,
 * target, ETSI namespace and number of times. Some tests reuse one NamespaceContextImpl across
 * calls, because the path and name builders add bindings to the context they are given.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.helper.xml.NamespaceContextImpl;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.validation.Schema;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class XMLUtilTest {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  /**
   * Declares element a in urn:t holding one or more b of type xs:int; elementFormDefault qualified
   * puts b in urn:t as well.
   */
  private static final String SCHEMA = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
      + " targetNamespace='urn:t' elementFormDefault='qualified'><xs:element name='a'><xs:complexType>"
      + "<xs:sequence><xs:element name='b' type='xs:int' maxOccurs='unbounded'/></xs:sequence>"
      + "</xs:complexType></xs:element></xs:schema>";

  private static byte[] utf8(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  private static Document parse(String xml) {
    return XMLUtil.parseXML(utf8(xml));
  }

  @Test
  void parsesWithAndWithoutSchemaAndValidates() {
    Schema schema = XMLUtil.parseSchema(utf8(SCHEMA));
    String valid = "<a xmlns='urn:t'><b>1</b><b>2</b></a>";
    String invalid = "<a xmlns='urn:t'><b>x</b></a>";
    assertEquals("a", XMLUtil.parseXML(utf8(valid), schema).getDocumentElement().getLocalName());
    // Parsed without a schema, the document with a non-integer b is accepted; only the schema
    // overload checks the type.
    assertEquals("urn:t", parse(invalid).getDocumentElement().getNamespaceURI());
    assertThrows(XMLException.class, () -> XMLUtil.parseXML(utf8(invalid), schema));
    assertThrows(XMLException.class, () -> parse("<a><b></a>"));
    assertThrows(XMLException.class, () -> parse(""));
    // The xs prefix is never declared, so this schema fails before any schema rule is checked.
    assertThrows(XMLException.class, () -> XMLUtil.parseSchema(utf8("<xs:schema/>")));
    // validateXML reports the outcome as a boolean instead of throwing.
    assertTrue(XMLUtil.validateXML(utf8(valid), schema));
    assertFalse(XMLUtil.validateXML(utf8(invalid), schema));
  }

  @Test
  void transformsWithXslt() {
    byte[] xsl = utf8("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'>Hi <xsl:value-of select='/a/@n'/>"
        + "</xsl:template></xsl:stylesheet>");
    byte[] xml = utf8("<a n='Ann'/>");
    assertEquals("Hi Ann", new String(XMLUtil.transformXML(xml, xsl), StandardCharsets.UTF_8));
    // A stylesheet compiled once by parseXSL gives the same output as passing its bytes.
    assertEquals("Hi Ann", new String(XMLUtil.transformXML(xml, XMLUtil.parseXSL(xsl)), StandardCharsets.UTF_8));
    // The xsl prefix is unbound, so compiling fails with XMLException.
    assertThrows(XMLException.class, () -> XMLUtil.parseXSL(utf8("<xsl:stylesheet/>")));
  }

  @Test
  void evaluatesXPathWithNamespaceContext() {
    // q:c is in urn:q and the other c elements are in the default namespace urn:r; XPath has no
    // default namespace, so urn:r must be reached through the prefix p.
    Document doc = parse("<r xmlns='urn:r' xmlns:q='urn:q'><c>1</c><q:c>2</q:c><c>3</c></r>");
    NamespaceContextImpl ns = new NamespaceContextImpl("p", "urn:r");
    // //p:c matches the two urn:r elements and not q:c.
    assertEquals(2, XMLUtil.evaluateXPathExpression(doc, ns, "//p:c").getLength());
    // The context can be extended, so later queries on the same object can use x for urn:q.
    ns.addNamespace("x", "urn:q");
    assertEquals("2", XMLUtil.selectSingleNode(doc, ns, "x:c").getTextContent());
    // A match returns that node; no match gives null rather than an exception.
    assertNull(XMLUtil.selectSingleNode(doc, ns, "x:none"));
    // an expression that cannot be compiled gives null
    assertNull(XMLUtil.evaluateXPathExpression(doc, "//["));
  }

  @Test
  void serializesAndPrettyPrints() {
    Document doc = parse("<a><b x='1'>ä</b></a>");
    // With an encoding given, the document is written with an XML declaration naming that
    // encoding.
    String text = XMLUtil.toString(doc, "UTF-8");
    assertTrue(text.startsWith("<?xml") && text.contains("encoding=\"UTF-8\""), text);
    assertTrue(text.contains("<a><b x=\"1\">ä</b></a>"), text);
    Element b = (Element) doc.getDocumentElement().getFirstChild();
    // The Element overload leaves the declaration out, while the Node overload, chosen here by the
    // cast's static type, puts it in.
    assertEquals("<b x=\"1\">ä</b>", XMLUtil.toString(b, "UTF-8"));
    String node = XMLUtil.toString((Node) b, "UTF-8");
    assertTrue(node.startsWith("<?xml") && node.endsWith("<b x=\"1\">ä</b>"), node);
    // toByteArray gives the same UTF-8 text as toString.
    assertEquals(text, new String(XMLUtil.toByteArray(doc), StandardCharsets.UTF_8));
    // Line ends are normalised so the check holds on any platform; nesting is indented by two
    // spaces and empty elements come out as <c />.
    String pretty = XMLUtil.prettyPrintXML("<a><b>x</b><c/></a>").replace("\r\n", "\n");
    assertTrue(pretty.contains("<a>\n  <b>x</b>\n  <c />\n</a>"), pretty);
    assertEquals("<a>\n  <c />\n</a>", XMLUtil.prettyPrintXML(parse("<a><c/></a>").getDocumentElement())
        .replace("\r\n", "\n").trim());
  }

  @Test
  void buildsXPathAndQualifiedNamesFromNodes() {
    Document doc = parse("<doc><ds:Signature xmlns:ds='" + DSIG + "' Id='S1'><ds:SignatureValue/>"
        + "</ds:Signature><r xmlns='urn:r'><c/></r><o xmlns='urn:o'/></doc>");
    Element sig = (Element) doc.getDocumentElement().getFirstChild();
    assertEquals("ds:Signature", XMLUtil.getQualifiedNameFromNode(sig));
    // With an attribute name given, the step gets a predicate on that attribute's value, and the
    // prefix comes from the node itself.
    assertEquals("/doc/ds:Signature[@Id='S1']", XMLUtil.getXPathFromNode(sig, null, "Id"));
    // The one-argument form writes plain steps without predicates.
    assertEquals("/doc/ds:Signature/ds:SignatureValue", XMLUtil.getXPathFromNode(sig.getFirstChild()));

    Element c = (Element) sig.getNextSibling().getFirstChild();
    NamespaceContextImpl ns = new NamespaceContextImpl("ds", DSIG);
    // c and r use the unprefixed default namespace, so their steps stay bare and the call binds
    // urn:r as the context's default.
    assertEquals("/doc/r/c", XMLUtil.getXPathFromNode(c, ns));
    assertEquals("urn:r", ns.getNamespaceURI(""));
    // the same context cannot take a second default namespace
    assertThrows(XMLException.class, () -> XMLUtil.getQualifiedNameFromNode(doc.getDocumentElement().getLastChild(), ns));

    NamespaceContextImpl fresh = new NamespaceContextImpl("ds", DSIG);
    // With the flag true, default namespaces get a generated prefix, ns plus eight letters or
    // digits, registered in the context, so the path works in XPath.
    String path = XMLUtil.getXPathFromNode(c, fresh, true);
    // Takes the text between the last slash and the last colon, e.g.
    // /doc/nsAb12Cd34:r/nsAb12Cd34:c gives nsAb12Cd34.
    String prefix = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf(':'));
    assertTrue(prefix.matches("ns[A-Za-z0-9]{8}"), path);
    assertEquals("/doc/" + prefix + ":r/" + prefix + ":c", path);
    assertEquals("urn:r", fresh.getNamespaceURI(prefix));
    // The generated path, together with the context that now holds the generated prefix, finds the
    // very same node again.
    assertSame(c, XMLUtil.selectSingleNode(doc, fresh, path));

    // An attribute node is rejected, and generating a prefix with a null context fails on the
    // null.
    assertThrows(IllegalArgumentException.class, () -> XMLUtil.getQualifiedNameFromNode(sig.getAttributeNode("Id")));
    assertThrows(NullPointerException.class, () -> XMLUtil.getQualifiedNameFromNode(c, null, true));
  }

  /**
   * Writes one QualifyingProperties per time, all aimed at #target; a null id leaves out the Id
   * attribute, and etsi is the namespace bound to xd.
   */
  private static String signature(String id, String target, String etsi, String... times) {
    StringBuilder props = new StringBuilder();
    for (String time : times) {
      props.append("<xd:QualifyingProperties Target='#").append(target).append("'><xd:SignedProperties>")
          .append("<xd:SignedSignatureProperties><xd:SigningTime>").append(time)
          .append("</xd:SigningTime></xd:SignedSignatureProperties></xd:SignedProperties></xd:QualifyingProperties>");
    }
    return "<ds:Signature xmlns:ds='" + DSIG + "' xmlns:xd='" + etsi + "'" + (id != null ? " Id='" + id + "'" : "")
        + "><ds:SignedInfo/><ds:Object>" + props + "</ds:Object></ds:Signature>";
  }

  private static Element root(String xml) {
    return parse(xml).getDocumentElement();
  }

  @Test
  void readsEtsiSigningTimeStrictAndNot() throws Exception {
    String v132 = "http://uri.etsi.org/01903/v1.3.2#";
    Date expected = DateTimeUtil.parseXMLDateTimeString("2024-05-06T07:08:09Z");
    assertEquals(expected, XMLUtil.getETSISigningTimeFromSignaturNode(
        root(signature("S1", "S1", v132, "2024-05-06T07:08:09Z"))));
    // The v1.1.1 namespace is read too, and 09:08:09+02:00 is the same instant as 07:08:09Z.
    assertEquals(expected, XMLUtil.getETSISigningTimeFromSignaturNode(
        root(signature(null, "x", "http://uri.etsi.org/01903/v1.1.1#", "2024-05-06T09:08:09+02:00"))));
    // With the flag true, a time without a zone is read as the same instant as 07:08:09Z.
    assertEquals(expected, XMLUtil.getETSISigningTimeFromSignaturNode(
        root(signature("S1", "S1", v132, "2024-05-06T07:08:09")), true));

    // properties that target another signature count only when not strict
    Element other = root(signature("S1", "S2", v132, "2024-05-06T07:08:09Z"));
    // The third argument decides this: true ignores properties whose Target does not name this
    // signature's Id.
    assertNull(XMLUtil.getETSISigningTimeFromSignaturNode(other, false, true));
    assertEquals(expected, XMLUtil.getETSISigningTimeFromSignaturNode(other, false, false));

    // found through a path from an enclosing node
    Element doc = root("<doc>" + signature("S1", "S1", v132, "2024-05-06T07:08:09Z") + "</doc>");
    // The path is evaluated from the enclosing element, with d bound to the XML-DSig namespace.
    assertEquals(expected,
        XMLUtil.getETSISigningTimeFromSignaturNode(doc, "d:Signature", new NamespaceContextImpl("d", DSIG)));
    // A path that matches nothing, a root that is no signature, two signing times, or a time not
    // in xsd:dateTime form each throw XMLException.
    assertThrows(XMLException.class, () -> XMLUtil.getETSISigningTimeFromSignaturNode(doc, "//none"));
    assertThrows(XMLException.class, () -> XMLUtil.getETSISigningTimeFromSignaturNode(doc));
    assertThrows(XMLException.class, () -> XMLUtil.getETSISigningTimeFromSignaturNode(
        root(signature("S1", "S1", v132, "2024-05-06T07:08:09Z", "2024-05-06T07:08:10Z"))));
    assertThrows(XMLException.class, () -> XMLUtil.getETSISigningTimeFromSignaturNode(
        root(signature("S1", "S1", v132, "6 May 2024"))));
  }

  @Test
  void findsXmldsigSignatures() {
    String sl12 = "http://www.buergerkarte.at/namespaces/securitylayer/1.2#";
    Document nested = parse("<doc><x>" + signature("S1", "S1", "urn:e") + "</x></doc>");
    // The signature sits two levels below the root and is still found.
    assertTrue(XMLUtil.isXMLdsigSigned(nested));
    // A Signature element outside the XML-DSig namespace does not count, and a null document gives
    // false.
    assertFalse(XMLUtil.isXMLdsigSigned(parse("<doc><Signature/></doc>")));
    assertFalse(XMLUtil.isXMLdsigSigned((Document) null));

    Element response = root("<sl:CreateXMLSignatureResponse xmlns:sl='" + sl12 + "'>" + signature("E", "E", "urn:e")
        + "</sl:CreateXMLSignatureResponse>");
    // Inside a security-layer 1.2 CreateXMLSignatureResponse, the enveloping signature is its
    // ds:Signature child.
    assertEquals("E", XMLUtil.findEnvelopingSignature(response).getAttribute("Id"));
    Element detached = root(signature("D", "D", "urn:e"));
    // A root that is itself a signature is returned as it is.
    assertSame(detached, XMLUtil.findEnvelopingSignature(detached));
    // A signature buried under ordinary elements is not found here.
    assertNull(XMLUtil.findEnvelopingSignature(nested.getDocumentElement()));
  }

}
