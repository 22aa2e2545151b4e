package at.iaik.commons.util;

import asit.common.Utils;

import at.iaik.commons.CommonsIAIKConstants;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.helper.xml.NamespaceContextIterator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.jdom2.input.DOMBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helper that turns checked XML, XPath and transformation exceptions into the unchecked
 * XMLException. The synchronized methods all lock on the XMLUtil class, so parsing, validation,
 * schema compilation and stream-based transformation never run in parallel with each other.
 */
@Slf4j
public final class XMLUtil {

   /**
    * Default XML encoding that is used when serializing nodes.
    */
   private static final String XML_ENCODING = "UTF-8";

   /**
    * Parses the XML contained in the InputStream (optionally validating it against the schema) and closes the stream.
    * 
    * @param inputStream
    * @param schema
    * @param errorHandler
    * @return
    */
   public synchronized static Document parseXML(final InputStream inputStream, final Schema schema,
            final ErrorHandler errorHandler) {
      Document document = null;
      try {
         final DocumentBuilderFactory documentBuilderFactory = XMLUtil.getDocumentBuilderFactory();
         documentBuilderFactory.setNamespaceAware(true);
         // required in order to correctly parse xades C with splitted validation values:
         documentBuilderFactory.setIgnoringElementContentWhitespace(false);

         if (schema != null) {
            // If the schema is set, validation will be performed using the schema hence there is no need to set the
            // validating-property. In case the validation masters DTDs within the file being parsed, have a look at the
            // JAVA API documentation to ensure JAXP 1.2 compliance and avoiding NPE's when parsing XML data (while DTD
            // parsing).
            documentBuilderFactory.setValidating(false);
            // set the schema
            documentBuilderFactory.setSchema(schema);
         } else {
            // since there is no schema specified, no validation is performed.
            documentBuilderFactory.setValidating(false);
         }

         final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         // The default handler throws on errors, so with a schema any validation error aborts the
         // parse as XMLException and no invalid document is returned. A custom handler that does
         // not throw lets invalid documents through.
         documentBuilder.setErrorHandler((errorHandler != null) ? errorHandler : XMLUtil.createSimpleSAXErrorHandler());
         // The stream is closed in the finally block whether parsing succeeds or fails, so callers
         // must not reuse it.
         document = documentBuilder.parse(new BufferedInputStream(inputStream));
      } catch (final ParserConfigurationException parserConfigurationException) {
         throw new XMLException(parserConfigurationException.getMessage(), parserConfigurationException);
      } catch (final FileNotFoundException fileNotFoundException) {
         throw new XMLException(fileNotFoundException.getMessage(), fileNotFoundException);
      } catch (final SAXException saxException) {
         throw new XMLException(saxException.getMessage(), saxException);
      } catch (final IOException ioException) {
         throw new XMLException(ioException.getMessage(), ioException);
      } finally {
         IOUtil.forceClose(inputStream);
      }
      return document;
   }

   /**
    * Returns a qualified name such as "ds:Signature" determined by the given node. The registered
    * {@link NamespaceContextImpl namespace context}. If there is no matching registered uri for the given node, a new
    * namespace is formed using the prefix defined in the node.
    * <p>
    * <span style="font-weight:bold;">WARNING:</span> if there is no valid namespace context object set (if parameter
    * nsContext is NULL), the qualified name will be formed using the namespace representation formed by the prefix and
    * the namespace uri of the node, but no entry in the namespace context will be added.
    * 
    * @param node
    * @param nsContext
    * @param forceNoDefaultNamespace
    *           sets false for normal behaviour (default ns uri will be used, if set)
    * @return
    */
   public static String getQualifiedNameFromNode(final Node node, final NamespaceContextImpl nsContext,
            final boolean forceNoDefaultNamespace) {
      if (node == null) {
         throw new NullPointerException("Provided node must not be null.");
      }
      if (node.getNodeType() != Node.ELEMENT_NODE) {
         throw new IllegalArgumentException("Provided node is not an element.");
      }
      final String localName = node.getLocalName();
      // Nodes from a parser or builder that is not namespace aware have no local name and are
      // rejected here.
      if (MiscUtil.isEmpty(localName)) {
         throw new XMLException("Local name of node must not be null or empty.");
      }
      // Generating and registering a prefix needs a context to write into, so this combination is
      // refused up front.
      if (forceNoDefaultNamespace && nsContext == null) {
         throw new NullPointerException("Namespace context must not be null if forceNoDefaultNamespace is set true.");
      }
      final StringBuffer buffer = new StringBuffer();
      String prefix = node.getPrefix();
      final String uri = node.getNamespaceURI();
      // A node without a namespace URI gets no prefix at all, only its local name.
      if (MiscUtil.isNotEmpty(uri)) {
         if (prefix == null || "".equals(prefix)) {
            // the node does not use a prefix, try to get a prefix from the registered prefixes.
            prefix = "";
            // With forceNoDefaultNamespace the default namespace is replaced by a prefix: the
            // first non-empty prefix registered for the URI, or else a newly generated one.
            if (forceNoDefaultNamespace) {
               // first, retrieve all registered prefixes for the uri of the node. It might be possible that more than
               // one prefix is mapped to an url.
               final NamespaceContextIterator nsIt = nsContext.getPrefixes(uri);
               // choose the first registered prefix we can find.
               while (nsIt.hasNext() && "".equals(prefix)) {
                  prefix = nsIt.next();
               }
               if ("".equals(prefix)) {
                  // if no default namespace exist, and the namespace uri was not registered before, generate a new
                  // namespace prefix and register it.
                  do {
                     // A generated prefix is "ns" followed by 8 random characters, 10 characters
                     // in total. Generation repeats until the context reports no URI for it, which
                     // it signals with an empty string.
                     prefix = "ns" + TextUtil.generateRandomString(8);
                  } while (!"".equals(nsContext.getNamespaceURI(prefix)));
                  // register the new prefix
                  nsContext.addNamespace(prefix, uri);
               }
            }
         }
         // Without forceNoDefaultNamespace an unprefixed node registers the empty prefix for its
         // URI. A later node in a different default namespace therefore throws below when the same
         // context is reused.
         if (nsContext != null) {
            final String oldURI = nsContext.getNamespaceURI(prefix);
            // The context must answer with an empty string for an unbound prefix; any other value
            // is treated as an existing binding that has to equal the node's URI.
            if (!"".equals(oldURI)) {
               // check if the registered uri does match with the uri of the node.
               if (!oldURI.equals(uri)) {
                  // @formatter:off
                  throw new XMLException( "There is already a namespace uri "
                        + TextUtil.q( oldURI )
                        + " registered for prefix "
                        + TextUtil.q( prefix )
                        + ". Cannot add namespace "
                        + XMLUtil.formatNamespace( prefix, uri )
                        + "." );
                  // @formatter:on
               }
            } else {
               nsContext.addNamespace(prefix, uri);
            }
         }
         if (!"".equals(prefix)) {
            buffer.append(prefix).append(":");
         }
      }
      buffer.append(node.getLocalName());
      return buffer.toString();
   }

   /**
    * Uses {@link #getQualifiedNameFromNode(Node, NamespaceContextImpl, boolean) getQualifiedNameFromNode(node,
    * nsContext, false)}.
    * 
    * @param node
    * @param nsContext
    * @return
    */
   public static String getQualifiedNameFromNode(final Node node, final NamespaceContextImpl nsContext) {
      return XMLUtil.getQualifiedNameFromNode(node, nsContext, false);
   }

   /**
    * Uses {@link #getQualifiedNameFromNode(Node, NamespaceContextImpl) getQualifiedNameFromNode(node, null)}.
    * 
    * @param node
    * @return
    */
   public static String getQualifiedNameFromNode(final Node node) {
      return XMLUtil.getQualifiedNameFromNode(node, null);
   }

   /**
    * Forwarder method for {@link #getXPathFromNode(Node, NamespaceContextImpl) getXPathFromNode( node, null )}.
    * 
    * @param node
    * @return
    */
   public static String getXPathFromNode(final Node node) {
      return XMLUtil.getXPathFromNode(node, null);
   }

   /**
    * Forwarder for {@link #getXPathFromNode(Node, NamespaceContextImpl, String) getXPathFromNode ( node, nsContext,
    * null)}.
    * 
    * @param node
    * @param nsContext
    * @return
    */
   public static String getXPathFromNode(final Node node, final NamespaceContextImpl nsContext) {
      return XMLUtil.getXPathFromNode(node, nsContext, null);
   }

   /**
    * Retrieves the xPath of the provided node within the XML context it is embedded in. This is done by iterating over
    * all parent nodes hence building up an xPath.<br>
    * The namespaceContext can be omitted (if it is null). The qualified names of the nodes are determined by
    * {@link #getQualifiedNameFromNode(Node, NamespaceContextImpl, boolean)}.<br>
    * In case that the node is an element and there is an attributename provided it will be searched for that attribute
    * name and (if present), an additional node condition will be set, e.g.
    * "/ds:something/ds:Signature[@Id='SignatureToTimeStamp']/ds:SignatureValue". If
    * substituteDefaultNamespacePrefix is set, nodes without prefix get a prefix registered in the namespace context or
    * a newly generated random prefix.
    * <p>
    * <span style="font-weight:bold;">WARNING:</span> if there is no valid namespace context object set (if parameter
    * nsContext is NULL), the qualified name will be formed using the namespace representation formed by the prefix and
    * the namespace uri of the node, but no entry in the namespace context will be added.
    * 
    * @param node
    * @param nsContext
    * @param idAttribute
    * @param substituteDefaultNamespacePrefix
    * @return
    * @see {@link #getQualifiedNameFromNode( Node, NamespaceContextImpl, boolean )}
    */
   public static String getXPathFromNode(Node node, final NamespaceContextImpl nsContext, final String idAttribute,
            final boolean substituteDefaultNamespacePrefix) {
      if (node == null) {
         throw new NullPointerException("Provided node must not be null.");
      }
      // The start node must be an element; an attribute or text node is rejected with
      // IllegalArgumentException by getQualifiedNameFromNode.
      final StringBuffer buffer = new StringBuffer(XMLUtil.getQualifiedNameFromNode(node, nsContext,
               substituteDefaultNamespacePrefix));
      if (MiscUtil.isNotEmpty(idAttribute) && node.getNodeType() == Node.ELEMENT_NODE) {
         final Element element = (Element) node;
         final String idValue = element.getAttribute(idAttribute);
         if (MiscUtil.isNotEmpty(idValue)) {
            buffer.append("[@").append(idAttribute).append("='").append(idValue).append("']");
         }
      }
      // Ancestors are prepended until the document node, or until the parent is null for a
      // detached subtree. Only the start node gets the Id predicate and no positional index is
      // added, so the path can match several same-named siblings. For an element ds:Signature with
      // Id "S1" below the root element "doc" the result is "/doc/ds:Signature[@Id='S1']".
      while ((node = node.getParentNode()) != null && node.getNodeType() != Node.DOCUMENT_NODE) {
         buffer.insert(
                  0,
                  "/").insert(0,
                  XMLUtil.getQualifiedNameFromNode(node, nsContext, substituteDefaultNamespacePrefix));
      }
      buffer.insert(0, "/");
      return buffer.toString();
   }

   /**
    * Forwarder for {@link #getXPathFromNode(Node, NamespaceContextImpl, String, boolean) getXPathFromNode( node,
    * nsContext, idAttribute, false)}.
    * 
    * @param node
    * @param nsContext
    * @param idAttribute
    * @return
    */
   public static String getXPathFromNode(final Node node, final NamespaceContextImpl nsContext,
            final String idAttribute) {
      return XMLUtil.getXPathFromNode(node, nsContext, idAttribute, false);
   }

   public static String getXPathFromNode(final Node node, final NamespaceContextImpl nsContext,
            final boolean substituteDefaultNamespacePrefix) {
      return XMLUtil.getXPathFromNode(node, nsContext, null, substituteDefaultNamespacePrefix);
   }

   /**
    * Forwarder for {@link #getETSISigningTimeFromSignaturNode(Node, String, NamespaceContext)
    * getETSISigningTimeFromSignatureNode( node, null, null)}.
    * 
    * @param node
    * @return
    */
   public static Date getETSISigningTimeFromSignaturNode(final Node node) {
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, null, null);
   }

   /**
    * Forwarder for {@link #getETSISigningTimeFromSignaturNode(Node, String, NamespaceContext, boolean)
    * getETSISigningTimeFromSignatureNode( node, null, null, noTimeZoneMeansUTC)}.
    * 
    * @param node
    * @param noTimeZoneMeansUTC
    * @return
    */
   public static Date getETSISigningTimeFromSignaturNode(final Node node, final boolean noTimeZoneMeansUTC) {
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, null, null, noTimeZoneMeansUTC);
   }

   public static Date getETSISigningTimeFromSignaturNode(final Node node, final boolean noTimeZoneMeansUTC,
            final boolean strict) {
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, null, null, noTimeZoneMeansUTC,
               strict);
   }

   /**
    *
    * @param node
    * @param signaturePath
    * @return
    */
   public static Date getETSISigningTimeFromSignaturNode(final Node node, final String signaturePath) {
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, signaturePath, null);
   }

   public static Date getETSISigningTimeFromSignaturNode(final Node node, final String signaturePath,
            final boolean noTimeZoneMeansUTC) {
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, signaturePath, null,
               noTimeZoneMeansUTC);
   }

   /**
    * This method checks whether the {@link Node node} is a signature element (NS http://www.w3.org/2000/09/xmldsig#;
    * Signature). If this fails a {@link XMLException} is thrown. If it succeeds it gets the enveloped SignedProperties
    * and the contained SigningTime from within that signature.
    * 
    * @param node
    * @param signaturePath
    * @return
    */
   public static Date getETSISigningTimeFromSignaturNode(final Node node, final String signaturePath,
            final NamespaceContext nsContext) {
      // Default: no special handling of times without a zone, and the strict search.
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, signaturePath, nsContext, false);
   }

   public static Date getETSISigningTimeFromSignaturNode(final Node node, final String signaturePath,
            final NamespaceContext nsContext, final boolean noTimeZoneMeansUTC) {
      // This overload defaults to the strict search, which only accepts QualifyingProperties
      // targeting the signature's Id when it has one.
      return XMLUtil.getETSISigningTimeFromSignaturNode(node, signaturePath, nsContext, noTimeZoneMeansUTC, true);
   }

   /**
    * This method checks whether the {@link Node node} is a signature element (NS http://www.w3.org/2000/09/xmldsig#;
    * Signature). If this fails a {@link XMLException} is thrown. If it succeeds it gets the enveloped SignedProperties
    * and the contained SigningTime from within that signature.
    * <p>
    * The first (the major one) possibility is always searched, beginning under the signature node:<br>
    *
    * <pre>
    * self::dsig:Signature/dsig:Object/etsi:QualifyingProperties[@Target='#someSigId']/etsi:SignedProperties
    * /etsi:SignedSignatureProperties/etsi:SigningTime
    * </pre>
    *
    * <p>
    * The Target condition is only used if the signature has an Id attribute. In the case that the strict parameter is
    * set to false, the query without the Target condition
    * (dsig:Object/etsi:QualifyingProperties/etsi:SignedProperties/etsi:SignedSignatureProperties/etsi:SigningTime) is
    * tried as well if the stricter one does not find anything. Each query is tried with all registered etsi namespaces.
    * 
    * @param node
    * @param signaturePath
    * @return
    */
   public static Date getETSISigningTimeFromSignaturNode(final Node node, final String signaturePath,
            final NamespaceContext nsContext, final boolean noTimeZoneMeansUTC, final boolean strict) {
      Date result = null;
      try {
         Node signatureNode = node;
         if (MiscUtil.isNotEmpty(signaturePath)) {
            // The path is evaluated relative to node. A malformed path makes
            // evaluateXPathExpression return null, which is reported below the same way as no
            // match.
            final NodeList signatureNodes = XMLUtil.evaluateXPathExpression(node, nsContext, signaturePath);
            if (signatureNodes == null || signatureNodes.getLength() == 0) {
               throw new XMLException("Unable to get signature node following path " + TextUtil.q(signaturePath)
                        + ".");
            }
            if (signatureNodes.getLength() > 1) {
               XMLUtil.log.warn("There is more than one signature node matching xpath " + TextUtil.q(signaturePath)
                        + ". Returning the first one...");
            }
            // Only the first match is used; a warning is logged when the path is ambiguous.
            signatureNode = signatureNodes.item(0);
         }
         if (signatureNode.getNodeType() == Node.ELEMENT_NODE) {
            final String snLocalName = signatureNode.getLocalName();
            final String snNSUri = signatureNode.getNamespaceURI();
            if ("Signature".equals(snLocalName) && "http://www.w3.org/2000/09/xmldsig#".equals(snNSUri)) {
               final String dsigPrefix = "dsig";
               final String etsiPrefix = "etsi";
               // nsElement is never attached to the document; it only carries the xmlns
               // declarations XPathAPI uses to resolve the fixed "dsig" and "etsi" prefixes. Those
               // prefixes are independent of whatever prefixes the signed document itself uses.
               final Element nsElement = signatureNode.getOwnerDocument().createElement("nsNode");
               nsElement.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
               final String etsi = etsiPrefix + ":";
               final String dsig = dsigPrefix + ":";
               String signatureIdValue = null;
               final Element element = (Element) signatureNode;
               // getAttribute returns an empty string when Id is absent, so the Target predicate
               // below is then left out.
               signatureIdValue = element.getAttribute("Id");
               final List<String> candidateXPaths = new ArrayList<String>();
               { // building up the strict xpath query expression
                  // The query starts with self::, so it is evaluated relative to the signature
                  // node and only finds properties inside this signature's own ds:Object children.
                  final StringBuffer buffer = new StringBuffer("self::")
                  // dsig:Signature/dsig:Object/ etsi:QualifyingProperties[ &#64;... ]/
                        .append(dsig).append("Signature/").append(dsig).append("Object/").append(etsi).append(
                                 "QualifyingProperties");
                  // Target =\'...\'
                  if (MiscUtil.isNotEmpty(signatureIdValue)) {
                     buffer.append("[@Target='#").append(signatureIdValue).append("']");
                  }
                  buffer.append("/").append(etsi).append("SignedProperties/") // etsi:SigningTime
                        .append(etsi).append("SignedSignatureProperties/").append(etsi).append("SigningTime");
                  candidateXPaths.add(buffer.toString());
               }
               if (!strict) {
                  XMLUtil.log.debug("Less stricter search for signing time enabled.");
                  // in case strict is not enabled, insert an xpath query expression finding the first matching
                  // etsi:QualifyingProperties element wich contains the etsi:SigningTime element.
                  final StringBuffer buffer = new StringBuffer("self::")
                  // dsig:Signature/dsig:Object/ etsi:QualifyingProperties/
                        .append(dsig).append("Signature/").append(dsig).append("Object/").append(etsi).append(
                                 "QualifyingProperties");
                  buffer.append("/").append(etsi).append("SignedProperties/") // etsi:SigningTime
                        .append(etsi).append("SignedSignatureProperties/").append(etsi).append("SigningTime");
                  final String moreGenericXPathQuery = buffer.toString();
                  // Without an Id the strict query has no Target predicate and is identical to
                  // this generic one, so the check keeps it from being run twice.
                  if (!candidateXPaths.contains(moreGenericXPathQuery)) {
                     candidateXPaths.add(moreGenericXPathQuery);
                  }
               }
               NodeList sigTimeNodeList = null;
               for (final Iterator<String> it = candidateXPaths.iterator(); it.hasNext();) {
                  final String signingTimeXPath = it.next();
                  XMLUtil.log.debug("Searching for \"" + signingTimeXPath + "\"...");
                  // Each candidate query is tried with every namespace in NS_URI_ETSI_ALL before
                  // the next candidate is tried, so the strict Target-bound query wins under any
                  // ETSI namespace before the generic query is attempted. The xmlns:etsi
                  // declaration on nsElement is overwritten on each pass.
                  for (final String etsiNS : CommonsIAIKConstants.NS_URI_ETSI_ALL) {
                     XMLUtil.log.debug("Looking for SigningTime under namespace \"" + etsiNS + "\".");
                     nsElement.setAttribute("xmlns:etsi", etsiNS);
                     sigTimeNodeList = XPathAPI.selectNodeList(signatureNode, signingTimeXPath, nsElement);
                     if (!MiscUtil.isEmpty(sigTimeNodeList)) {
                        break;
                     }
                     XMLUtil.log.debug("Not found.");
                  }
                  if (MiscUtil.isNotEmpty(sigTimeNodeList)) {
                     break;
                  }
               }
               // The list stays null only if the ETSI namespace list is empty. Finding no signing
               // time returns null rather than throwing, while more than one match throws, because
               // it cannot be decided which time belongs to the signature.
               if (sigTimeNodeList != null) {
                  if (sigTimeNodeList.getLength() == 0) {
                     XMLUtil.log.debug("No signing time found.");
                  } else if (sigTimeNodeList.getLength() == 1) {
                     final String sigTimeString = sigTimeNodeList.item(0).getTextContent();
                     result = DateTimeUtil.parseXMLDateTimeString(sigTimeString, noTimeZoneMeansUTC);
                     XMLUtil.log.debug("Signing time found (\"" + sigTimeString + "\" -> " + result + ").");
                  } else {
                     final String warning = "There was one single signing time expected"
                              + (MiscUtil.isNotEmpty(signatureIdValue) ? " for Id \"" + signatureIdValue + "\"" : "")
                              + " but there were " + sigTimeNodeList.getLength() + " signing times found.";
                     XMLUtil.log.warn(warning);
                     throw new XMLException(warning);
                  }
               }
            } else {
               throw new XMLException("Node " + snNSUri + ":" + snLocalName + " is not a signature node.");
            }
         } else {
            throw new XMLException("Node is not an Element.");
         }
      } catch (final TransformerException e) {
         // XPath, DOM and date parsing failures all leave this method as the unchecked
         // XMLException.
         throw new XMLException(e);
      } catch (final DOMException e) {
         throw new XMLException(e);
      } catch (final ParseException e) {
         throw new XMLException(e);
      }
      return result;
   }

   /**
    * This method takes the childnodes of the root element, walks through it and sets up a jdom-based logical xml
    * representation.
    * 
    * @param rootElement
    * @return
    */
   public static String prettyPrintXML(final Element rootElement) {
      final org.jdom2.Element jdomRoot = (new DOMBuilder()).build(rootElement);
      final Format format = Format.getPrettyFormat();
      final XMLOutputter outputter = new XMLOutputter(format);
      return outputter.outputString(jdomRoot);
   }

   /**
    * Converts the string to a binary using the given encoding (or the platform default encoding if it is null) and
    * pretty prints it using {@link #prettyPrintXML(byte[])}.
    * 
    * @param xmlData
    * @param xmlEncoding
    * @return
    * @see {@link #prettyPrintXML(Document)}
    */
   public static String prettyPrintXML(final String xmlData, final String xmlEncoding) {
      // The bytes must match the encoding named in the XML declaration of xmlData, or UTF-8 if
      // there is none, because the parser reads the bytes by that declaration.
      byte[] binary = null;
      try {
         if (xmlEncoding != null) {
            binary = xmlData.getBytes(xmlEncoding);
         } else {
            binary = xmlData.getBytes();
         }
      } catch (final UnsupportedEncodingException e) {
         throw new XMLException(e);
      }
      return XMLUtil.prettyPrintXML(binary);
   }

   /**
    * Uses {@link #prettyPrintXML( String, String )} with encoding null.
    * 
    * @param xmlData
    * @return
    */
   public static String prettyPrintXML(final String xmlData) {
      return XMLUtil.prettyPrintXML(xmlData, null);
   }

   /**
    * Prettyprints the xml document. See {@link #prettyPrintXML(Element)}.
    *
    * @param document
    * @return
    * @see {@link #prettyPrintXML(Element)}
    */
   public static String prettyPrintXML(final Document document) {
      final org.jdom2.Document jdomDocument = (new DOMBuilder()).build(document);
      final Format format = Format.getPrettyFormat();
      final XMLOutputter outputter = new XMLOutputter(format);
      return outputter.outputString(jdomDocument);
   }

   public static String prettyPrintXML(final byte[] xmlData) {
      // Null or empty input is rejected there with XMLException.
      final Document document = XMLUtil.parseXML(xmlData);
      return XMLUtil.prettyPrintXML(document);
   }

   public static synchronized boolean validateXML(final Source source, final Schema schema,
            final ErrorHandler errorHandler) {
      final Validator validator = schema.newValidator();
      try {
         validator.setErrorHandler((errorHandler != null) ? errorHandler : XMLUtil.createSimpleSAXErrorHandler());
         // With the default handler, any error or fatal error aborts validation and leads to
         // false. Reaching this return means no handler call threw, which with a non-throwing
         // custom handler includes invalid input.
         validator.validate(source);
         return true;
      } catch (final XMLException e) {
         XMLUtil.log.debug(e.getMessage());
      } catch (final SAXException e) {
         XMLUtil.log.debug(e.getMessage());
      } catch (final IOException e) {
         // I/O failures are not validation results and are rethrown instead of returning false.
         throw new XMLException(e.getMessage());
      }
      return false;
   }

   /**
    * Applies an xslt transformation using the provided InputStream and templates.
    * 
    * @param xml
    * @param xslTemplates
    * @param result
    */
   public synchronized static void transformXML(final InputStream xml, final Templates xslTemplates,
            final OutputStream result) {
      try {
         // A new Transformer is created for every call because Templates can be reused across
         // threads and Transformer instances cannot. Neither stream is closed here.
         final Transformer transformer = xslTemplates.newTransformer();
         transformer.transform(new StreamSource(xml), new StreamResult(result));
      } catch (final TransformerConfigurationException e) {
         throw new XMLException(e);
      } catch (final TransformerException e) {
         throw new XMLException(e);
      }
   }

   /**
    * Parses the specified sources and tries to compile a schema using {@link SchemaFactory#newSchema(Source[])} and
    * translates exceptions into {@link XMLException XMLExceptions}.<br>
    * If the errorhandler is null, an errorhandler will be created retrieving a {@link #createSimpleSAXErrorHandler()
    * simple error handler}.
    * 
    * @param streamSources
    * @return
    * @throws XMLException
    */
   // @formatter:off
   public synchronized static Schema parseSchema(final ErrorHandler errorHandler, 
         final StreamSource... streamSources) {
      // @formatter:on
      return XMLUtil.parseSchema(errorHandler, null, null, streamSources);
   }

   /**
    * Parses the schema using the provided streamsources.<br>
    * If the errorhandler is null, an errorhandler will be created retrieving a {@link #createSimpleSAXErrorHandler()
    * simple error handler}.
    * <p>
    * At first the SchemaFactory instance is being created and the "http://www.w3.org/2001/XMLSchema" schema language.
    * After that the errorhandler gets set up. If the features hashtable is not null, features are being set using the
    * hashtable entries (setFeature). Same thing with the Hashtable properties (loops over the hashtable's keys and sets
    * the corresponding property on the schemaFactory instance. The new Schema instance is created by calling newSchema
    * with the StreamSources as parameter.
    * 
    * @throws XMLException
    */
   // @formatter:off
   public synchronized static Schema parseSchema(final ErrorHandler errorHandler,
            final Hashtable<String, Boolean> features, 
            final Hashtable<String, Object> properties, 
            final StreamSource... streamSources) {
      // @formatter:on
      final SchemaFactory schemaFactory =
         SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

      Schema schema = null;
      try {
         // The handler, features and properties are all applied before newSchema, so they take
         // effect while the sources are compiled. Features are set before properties, and the
         // order within each table follows Hashtable enumeration.
         schemaFactory.setErrorHandler((errorHandler != null) ? errorHandler : XMLUtil.createSimpleSAXErrorHandler());

         String key = null;
         if (features != null) {
            final Enumeration<String> keys = features.keys();
            boolean flag = false;
            while (keys.hasMoreElements()) {
               key = keys.nextElement();
               flag = BooleanUtils.toBoolean(features.get(key));
               XMLUtil.log.debug("Setting feature \"" + key + "\" -> " + flag + " for schemaFactory.");
               // An unrecognized or unsupported feature or property name raises a SAXException
               // subtype and ends as XMLException.
               schemaFactory.setFeature(key, flag);
            }
         }
         if (properties != null) {
            final Enumeration<String> keys = properties.keys();
            Object value = null;
            while (keys.hasMoreElements()) {
               key = keys.nextElement();
               value = properties.get(key);
               XMLUtil.log.debug("Setting property \"" + key + "\" -> " + value + " for schemaFactory.");
               schemaFactory.setProperty(key, value);
            }
         }
         // All sources are compiled into one combined Schema.
         schema = schemaFactory.newSchema(streamSources);
      } catch (final SAXException e) {
         throw new XMLException(e);
      }
      return schema;
   }

   /**
    * Uses {@link #validateXML(Source, Schema, ErrorHandler)} with a StreamSource around the InputStream. If the error
    * handler is null, the default ErrorHandler {@link #createSimpleSAXErrorHandler()} is used.
    * 
    * @param xmlInputStream
    * @param schema
    * @param errorHandler
    * @return
    */
   public synchronized static boolean validateXML(final InputStream xmlInputStream, final Schema schema,
            final ErrorHandler errorHandler) {
      return XMLUtil.validateXML(new StreamSource(xmlInputStream), schema, errorHandler);
   }

   /**
    * Parses the schema using {@link #parseSchema(StreamSource[])}, constructing StreamSource instances from the
    * InputStreams.
    * 
    * @param inputStreams
    * @return
    */
   public static Schema parseSchema(final InputStream... inputStreams) {
      return XMLUtil.parseSchema(XMLUtil.getStreamSourcesFromInputStreams(inputStreams));
   }

   /**
    * Parses the schema using {@link #parseSchema(ErrorHandler, StreamSource[])}, constructing StreamSource instances
    * from the InputStreams.
    * 
    * @param inputStreams
    * @return
    */
   public static Schema parseSchema(final ErrorHandler errorHandler, final InputStream... inputStreams) {
      return XMLUtil.parseSchema(errorHandler, XMLUtil.getStreamSourcesFromInputStreams(inputStreams));
   }

   /**
    * Parses the schema using {@link #parseSchema(Hashtable, Hashtable, StreamSource[])}, constructing StreamSource
    * instances from the InputStreams.
    * 
    * @param inputStreams
    * @return
    */
   public static Schema parseSchema(final Hashtable<String, Boolean> features,
            final Hashtable<String, Object> properties, final InputStream... inputStreams) {
      return XMLUtil.parseSchema(features, properties, XMLUtil.getStreamSourcesFromInputStreams(inputStreams));
   }

   /**
    * @param inputStreams
    * @return
    */
   public static StreamSource[] getStreamSourcesFromInputStreams(final InputStream... inputStreams) {
      // The streams are wrapped, not read or closed; a null array throws NullPointerException.
      final StreamSource[] streamSources = new StreamSource[inputStreams.length];
      for (int i = 0; i < inputStreams.length; i++) {
         streamSources[i] = new StreamSource(inputStreams[i]);
      }
      return streamSources;
   }

   /**
    * Constructs an InputStream around the binary array and passes it to {@link #parseSchema( InputStream[] )}.
    * 
    * @param binary
    * @return
    */
   public static Schema parseSchema(final byte[] binary) {
      // An empty binary cannot hold a schema and is refused before compilation.
      if (MiscUtil.isEmpty(binary)) {
         throw new XMLException("Binary must not be null or empty.");
      }
      return XMLUtil.parseSchema(new ByteArrayInputStream(binary));
   }

   /**
    * Constructs an InputStream around the binary array and passes it to
    * {@link #parseSchema( Hashtable, Hashtable, InputStream[] )}.
    * 
    * @param binary
    * @return
    */
   public static Schema parseSchema(final Hashtable<String, Boolean> features,
            final Hashtable<String, Object> properties, final byte[] binary) {
      if (MiscUtil.isEmpty(binary)) {
         throw new XMLException("Binary must not be null or empty.");
      }
      return XMLUtil.parseSchema(features, properties, new ByteArrayInputStream(binary));
   }

   /**
    * Uses {@link #parseSchema(ErrorHandler, StreamSource[])} with the errorhandler null. This means that a new
    * instance of the {@link #createSimpleSAXErrorHandler() simple error handler} is used.
    * 
    * @param streamSources
    * @return
    */
   public synchronized static Schema parseSchema(final StreamSource... streamSources) {
      return XMLUtil.parseSchema(null, streamSources);
   }

   public synchronized static Schema parseSchema(final Hashtable<String, Boolean> features,
            final Hashtable<String, Object> properties, final StreamSource... streamSources) {
      return XMLUtil.parseSchema(null, features, properties, streamSources);
   }

   /**
    * Constructs StreamSource objects from the files using {@link StreamSource#StreamSource(File)}.
    * 
    * @param schemaFiles
    * @return
    * @see {@link #parseSchema(StreamSource[])}
    */
   public static Schema parseSchema(final File... schemaFiles) {
      // Unlike the stream-based variants, these sources carry a system id taken from the file,
      // which gives relative schema includes and imports a base location.
      final StreamSource[] sources = new StreamSource[schemaFiles.length];
      for (int i = 0; i < schemaFiles.length; i++) {
         sources[i] = new StreamSource(schemaFiles[i]);
      }
      return XMLUtil.parseSchema(sources);
   }

   /**
    * Reads the schema from the resource uri using {@link IOUtil#getInputStreamFromResourceURI(String, ClassLoader)}
    * and parses it.
    * 
    * @param resourceURI
    * @param classLoader
    * @return
    */
   public static Schema parseSchema(final String resourceURI, final ClassLoader classLoader) {
      final InputStream in = IOUtil.getInputStreamFromResourceURI(resourceURI, classLoader);
      if (in == null) {
         throw new XMLException("Error retrieving inputstream from resourceURI \"" + resourceURI + "\"");
      }
      try {
         return XMLUtil.parseSchema(in);
      } finally {
         // The stream is closed after the schema has been compiled from it, also when that fails.
         IOUtil.forceClose(in);
      }
   }

   /**
    * Uses {@link #parseSchema(ErrorHandler, ClassLoader, String[])} with the errorhandler null.
    * 
    * @param classLoader
    * @param resourceURIs
    * @return
    */
   public static Schema parseSchema(final ClassLoader classLoader, final String... resourceURIs) {
      return XMLUtil.parseSchema(null, classLoader, resourceURIs);
   }

   /**
    * Reads the schemas from the resource uris and parses them using {@link #parseSchema(ErrorHandler, InputStream[])}.
    * 
    * @param errorHandler
    * @param classLoader
    * @param resourceURIs
    * @return
    */
   public static Schema parseSchema(final ErrorHandler errorHandler, final ClassLoader classLoader,
            final String... resourceURIs) {
      // At least one resource URI is required to compile a schema.
      if (MiscUtil.isEmpty(resourceURIs)) {
         throw new IllegalArgumentException("The resourceURIs array must not be empty or null.");
      }
      InputStream[] inStreams = null;
      try {
         inStreams = IOUtil.getInputStreamsFromResourceURIs(classLoader, resourceURIs);
      } catch (final IOException e) {
         throw new XMLException(e.getMessage());
      }
      try {
         return XMLUtil.parseSchema(errorHandler, inStreams);
      } finally {
         // All streams opened for the resource URIs are closed after compilation, also when it fails.
         IOUtil.forceClose(inStreams);
      }
   }

   /**
    * Returns true if the document contains at least one xmldsig signature element.
    * 
    * @param document
    * @return
    */
   public static boolean isXMLdsigSigned(final Document document) {
      if (document == null) {
         return false;
      }
      return XMLUtil.isXMLdsigSigned(document.getDocumentElement());
   }

   /**
    * Returns true if the element contains at least one xmldsig signature element.
    * 
    * @param element
    * @return
    */
   public static boolean isXMLdsigSigned(final Element element) {
      if (element == null) {
         return false;
      }
      final NamespaceContext ns = new NamespaceContextImpl("dsig", "http://www.w3.org/2000/09/xmldsig#");
      return XMLUtil.evaluateXPathExpression(element, ns, "//dsig:Signature").getLength() != 0;
   }

   /**
    * Uses {@link #validateXML(InputStream, Schema, ErrorHandler)} with error handler null.
    * 
    * @param xmlInputStream
    * @param schema
    * @return
    */
   public synchronized static boolean validateXML(final InputStream xmlInputStream, final Schema schema) {
      return XMLUtil.validateXML(xmlInputStream, schema, null);
   }

   /**
    * Parses the XML using {@link #parseXML(InputStream, Schema, ErrorHandler)} with a null error handler, hence the
    * {@link #createSimpleSAXErrorHandler() simple error handler} is used.
    * 
    * @param inputStream
    * @param schema
    * @return
    */
   public synchronized static Document parseXML(final InputStream inputStream, final Schema schema) {
      return XMLUtil.parseXML(inputStream, schema, null);
   }

   /**
    * Forwards the parsing to {@link #parseSchema(ClassLoader, String[])} with classloader null.
    * 
    * @param resourceURIs
    * @return
    */
   public static Schema parseSchema(final String... resourceURIs) {
      return XMLUtil.parseSchema(null, resourceURIs);
   }

   /**
    * Uses {@link #parseXML(File, Schema, ErrorHandler)} with a null value schema and error handler.
    */
   public static Document parseXML(final File file) {
      return XMLUtil.parseXML(file, null, null);
   }

   /**
    * Uses {@link #parseXML(File, Schema, ErrorHandler)} with a null value ErrorHandler.
    */
   public static Document parseXML(final File file, final Schema schema) {
      return XMLUtil.parseXML(file, schema, null);
   }

   /**
    * Parses the file using {@link #parseXML(InputStream, Schema, ErrorHandler)}.
    * 
    * @param file
    * @param schema
    * @param errorHandler
    * @return
    */
   public static Document parseXML(final File file, final Schema schema, final ErrorHandler errorHandler) {
      Document result = null;
      try {
         result = XMLUtil.parseXML(new FileInputStream(file), schema, errorHandler);
      } catch (final FileNotFoundException fileNotFoundException) {
         XMLUtil.log.error(fileNotFoundException.getMessage(), fileNotFoundException);
         throw new XMLException(fileNotFoundException);
      }
      return result;
   }

   /**
    * Simple utility method to create a Document from an element. The element is imported into an empty document. The
    * resulting document here is namespace ware and has a document element equal to the provided one.
    * 
    * @param element
    * @return
    */
   public static Document createDocumentFromElement(final Element element) {
      final Document result = XMLUtil.createEmptyDocument(true);
      // importNode makes a deep copy, so the source element and its document stay unchanged.
      result.appendChild(result.importNode(element, true));
      return result;
   }

   /**
    * This method returns the number of child nodes of the element referenced by the given XPATH xpath, i.e. the index
    * following the last child node.
    * <p>
    * If <b>xpath</b> is null or empty, the child nodes of the element parameter are counted. If xpath is not empty,
    * the xpath is evaluated relative to the element and the child nodes of the first matching element are counted.
    *
    * @param element
    *           The document element.
    * @param xpath
    *           An xpath expression.
    * @param namespaceNode
    *           The OPTIONAL namespace node with xmlns-prefix definitions included (e.g. xmlns:xdir=...).
    *           If no namespace node is provided, the BASE/REFDATA-NODE (element) must provide the namespace definition.
    * @return
    */
   public static int getIndexOfLastNode(final Element element, final String xpath) throws XMLUtilException {
      return XMLUtil.getIndexOfLastNode(element, xpath, null);
   }

   public static int getIndexOfLastNode(Element element, final String xpath, final Element namespaceNode)
            throws XMLUtilException {
      if (MiscUtil.isNotEmpty(xpath)) {
         XMLUtil.log.debug("Applying XPATH \"" + xpath + "\".");
         final Element contextElement = element;
         // Without a separate namespace node, the prefixes used in xpath must be declared in scope
         // of element itself.
         final Element namespaceElement = (namespaceNode != null) ? namespaceNode : element;
         NodeList nl = null;
         try {
            nl = XPathAPI.selectNodeList(contextElement, xpath, namespaceElement);
         } catch (final TransformerException e) {
            // A failing XPath evaluation surfaces as the checked XMLUtilException, while no match
            // or a non-element match surfaces as the unchecked XMLException.
            throw new XMLUtilException(e);
         }
         if (nl == null || nl.getLength() == 0) {
            throw new XMLException("Unable to find node referenced by XPATH \"" + xpath + "\".");
         }
         // Only the first matching node counts, and it has to be an element.
         final Node elNode = nl.item(0);
         if (elNode.getNodeType() == Node.ELEMENT_NODE) {
            element = (Element) elNode;
         } else {
            throw new XMLException("Node referenced by XPATH \"" + xpath + "\" is no element node.");
         }
      }
      // All child nodes are counted, including whitespace text and comments: "<a><b/><c/></a>"
      // gives 2, while "<a><b/> <c/></a>" gives 3.
      return element.getChildNodes().getLength();
   }

   /**
    * Forwards calls to {@link #transformXML(InputStream, Templates, OutputStream)} and retrieves a
    * TransformerFactory by {@link Utils#getTransformerFactory()} creating a new
    * {@link TransformerFactory#newTemplates(Source) Template object} using a StreamSource constructed around the
    * provided xsl InputStream.
    * 
    * @param xml
    * @param xsl
    * @param result
    */
   public static void transformXML(final InputStream xml, final InputStream xsl, final OutputStream result) {
      try {
         // The templates are compiled per call; parseXSL gives reusable Templates for repeated
         // transformations.
         final TransformerFactory factory = Utils.getTransformerFactory();
         final Templates templates = factory.newTemplates(new StreamSource(xsl));
         XMLUtil.transformXML(xml, templates, result);
      } catch (final TransformerConfigurationException e) {
         throw new XMLException(e);
      }
   }

   /**
    * Creates an internal {@link ByteArrayOutputStream} for returning back the binary, and passes the streams to
    * {@link #transformXML(InputStream, InputStream, OutputStream)}
    * 
    * @param xml
    * @param xsl
    * @return
    */
   public static byte[] transformXML(final InputStream xml, final InputStream xsl) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      XMLUtil.transformXML(xml, xsl, out);
      return out.toByteArray();
   }

   /**
    * Creates an internal {@link ByteArrayOutputStream} for returning back the binary, and passes the streams to
    * {@link #transformXML(InputStream, Templates, OutputStream)}
    * 
    * @param xml
    * @param xslTemplates
    * @return
    */
   public static byte[] transformXML(final InputStream xml, final Templates xslTemplates) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      XMLUtil.transformXML(xml, xslTemplates, out);
      return out.toByteArray();
   }

   /**
    * Constructs ByteArrayInputStreams around the provided arrays passing it to
    * {@link #transformXML(InputStream, InputStream)}.
    * 
    * @param xml
    * @param xsl
    * @return
    */
   public static byte[] transformXML(final byte[] xml, final byte[] xsl) {
      return XMLUtil.transformXML(new ByteArrayInputStream(xml), new ByteArrayInputStream(xsl));
   }

   /**
    * Constructs a ByteArrayInputStream around the provided binary passing it to
    * {@link #transformXML(InputStream, Templates)}.
    * 
    * @param xml
    * @param xslTemplates
    * @return
    */
   public static byte[] transformXML(final byte[] xml, final Templates xslTemplates) {
      return XMLUtil.transformXML(new ByteArrayInputStream(xml), xslTemplates);
   }

   /**
    * Validates the XML contained in the XML InputStream against the schema read from the schema InputStream.
    * 
    * @param xmlInputStream
    * @param schemaInputStream
    * @return
    */
   public static boolean validateXML(final InputStream xmlInputStream, final InputStream schemaInputStream) {
      return XMLUtil.validateXML(xmlInputStream, XMLUtil.parseSchema(schemaInputStream));
   }

   /**
    * Validates the XML contained in the byte array.
    * 
    * @param xmlData
    * @param schema
    * @return
    */
   public static boolean validateXML(final byte[] xmlData, final Schema schema) {
      return XMLUtil.validateXML(new ByteArrayInputStream(xmlData), schema);
   }

   /**
    * Validates the XML contained in the byte array.
    * 
    * @param xmlData
    * @param schema
    * @param errorHandler
    * @return
    */
   public static boolean validateXML(final byte[] xmlData, final Schema schema, final ErrorHandler errorHandler) {
      return XMLUtil.validateXML(new ByteArrayInputStream(xmlData), schema, errorHandler);
   }

   /**
    * Access {@link #validateXML(String, ClassLoader, Schema)} with a classloader equals null.
    * 
    * @param xmlResourceURI
    * @param schema
    * @return
    */
   public static boolean validateXML(final String xmlResourceURI, final Schema schema) {
      return XMLUtil.validateXML(xmlResourceURI, null, schema);
   }

   /**
    * Uses {@link IOUtil#getInputStreamFromResourceURI(String, ClassLoader)} in order to read the XML from the resource
    * uri and validates it against the schema with the method {@link #validateXML(InputStream, Schema)}.
    * 
    * @param xmlResourceURI
    * @param classLoader
    * @param schema
    * @return
    */
   public static boolean validateXML(final String xmlResourceURI, final ClassLoader classLoader, final Schema schema) {
      final InputStream in = IOUtil.getInputStreamFromResourceURI(xmlResourceURI, classLoader);
      try {
         return XMLUtil.validateXML(in, schema);
      } finally {
         IOUtil.forceClose(in);
      }
   }

   public static boolean validateXML(final File file, final Schema schema) {
      FileInputStream fin = null;
      boolean result = false;
      try {
         fin = new FileInputStream(file);
         // The stream is closed in the finally block, also when validation throws.
         result = XMLUtil.validateXML(fin, schema);
      } catch (final FileNotFoundException e) {
         throw new XMLException(e.getMessage());
      } finally {
         IOUtil.forceClose(fin);
      }
      return result;
   }

   /**
    * Returns a simple erroraware implementation of a SAX errorhandler. It throws errors and fatal errors as
    * exceptions, hence aborting the parsing process, while warnings are only logged on debug level.
    * 
    * @return SAXErrorHandler default sax error handler implementation
    */
   public static ErrorHandler createSimpleSAXErrorHandler() {
      return new ErrorHandler() {

         // @formatter:off
         @Override
         public void error(final SAXParseException exception) throws SAXException {
            // Errors and fatal errors both throw a SAXException carrying only the message text,
            // which stops parsing or validation at the first problem.
            XMLUtil.log.debug(exception.getMessage() + " (severity: error)");
            throw new SAXException(exception.getMessage() + " (severity: error)");
         }

         @Override
         public void fatalError(final SAXParseException exception) throws SAXException {
            XMLUtil.log.debug(exception.getMessage() + " (severity: fatal)");
            throw new SAXException(exception.getMessage() + " (severity: fatal)");
         }

         @Override
         public void warning(final SAXParseException exception) {
            // Warnings are only logged and processing continues.
            XMLUtil.log.debug(exception.getMessage() + " (severity: warning)");
         }

         // @formatter:on
      };
   }

   /**
    * Parses an XML tree using the provided InputStream.
    *
    * @param inputStream
    * @return
    * @see #parseXML( InputStream, Schema )
    */
   public static Document parseXML(final InputStream inputStream) {
      return XMLUtil.parseXML(inputStream, null);
   }

   /**
    * Parses a XSLT tree using the provided InputStream which then in turn produces a {@link Templates Template
    * object} which can be used for {@link #transformXML(InputStream, Templates, OutputStream) transformations}.
    * 
    * @param inputStream
    * @return
    */
   public static Templates parseXSL(final InputStream inputStream) {
      Templates templates = null;
      try {
         final TransformerFactory factory = Utils.getTransformerFactory();
         templates = factory.newTemplates(new StreamSource(inputStream));
      } catch (final TransformerConfigurationException e) {
         throw new XMLException(e.getMessage(), e);
      } finally {
         // The stream is closed even when compiling the stylesheet fails.
         IOUtil.forceClose(inputStream);
      }
      return templates;
   }

   /**
    * Retrieves an inputstream from the classpath resource base and parses it (via
    * {@link #parseXML(InputStream, Schema, ErrorHandler) parseXML( inputStream, null, null )}.
    * 
    * @param resourceURI
    * @param classLoader
    * @return
    * @see #parseXML( InputStream ).
    */
   public static Document parseXML(final String resourceURI, final ClassLoader classLoader) {
      final InputStream in = IOUtil.getInputStreamFromResourceURI(resourceURI, classLoader);
      // A resource that cannot be found gives a null stream and is reported as XMLException
      // instead of a parser error.
      if (in != null) {
         return XMLUtil.parseXML(in);
      }
      throw new XMLException("Error retrieving inputstream from resource uri \"" + resourceURI + "\"");
   }

   /**
    * Parses the XML read from the resource uri and returns an XML DOM Document. The stream is closed after parsing.
    * <p>
    * The error handler utilized is the internal default implementation {@link #createSimpleSAXErrorHandler()} which
    * does simple throw errors while parsing a XML file, sets the log on debug level while warnings arrive. Fatal errors
    * aborts the parsing process.
    * 
    * @param resourceURI
    * @return
    * @see #createSimpleSAXErrorHandler()
    */
   public static Document parseXML(final String resourceURI) {
      final InputStream in = IOUtil.getInputStreamFromResourceURI(resourceURI);
      if (in != null) {
         return XMLUtil.parseXML(in);
      }
      throw new XMLException("Error retrieving inputstream from resource uri \"" + resourceURI + "\"");
   }

   /**
    * Forwards the parameter to {@link #parseXML(InputStream, Schema)} using a {@link ByteArrayInputStream} on the given
    * binary. Runtime exceptions are thrown in case something goes wrong.
    * 
    * @param binary
    * @return
    */
   public static Document parseXML(final byte[] binary, final Schema schema) {
      // Null and empty input are rejected before a stream is built, so the parser never sees an
      // empty document.
      if (binary != null && binary.length != 0) {
         return XMLUtil.parseXML(new ByteArrayInputStream(binary), schema);
      }
      throw new XMLException("null or empty binary provided");
   }

   /**
    * Forwards the parameter to {@link #parseXML(InputStream, Schema, ErrorHandler)} using a
    * {@link ByteArrayInputStream} on the given binary. Runtime exceptions are thrown in case something goes wrong.
    * 
    * @param binary
    * @return
    */
   // @formatter:off
   public static Document parseXML(final byte[] binary, final Schema schema, final ErrorHandler errorHandler) {
      if (binary != null && binary.length != 0) {
         return XMLUtil.parseXML(new ByteArrayInputStream(binary), schema,
               (errorHandler != null) ? errorHandler : XMLUtil.createSimpleSAXErrorHandler());
      }
      // @formatter:on
      throw new XMLException("null or empty binary provided");
   }

   /**
    * Constructs an InputStream using {@link IOUtil#getInputStreamFromResourceURI(String)} with the resourceURI and
    * parses it. Runtime exceptions are thrown in case something goes wrong.
    * 
    * @param resourceURI
    * @return
    */
   public static Document parseXML(final String resourceURI, final Schema schema) {
      // An empty resource URI is refused before any lookup is attempted.
      if (MiscUtil.isEmpty(resourceURI)) {
         throw new XMLException("null or empty resource uri provided");
      }
      final InputStream in = IOUtil.getInputStreamFromResourceURI(resourceURI);
      if (in != null) {
         return XMLUtil.parseXML(in, schema);
      }
      throw new XMLException("Error retrieving inputstream from resource uri \"" + resourceURI + "\".");
   }

   /**
    * Constructs an InputStream using {@link IOUtil#getInputStreamFromResourceURI(String, ClassLoader)} with the
    * provided resourceURI and parses it. Runtime exceptions are thrown in case something goes wrong.
    * 
    * @param resourceURI
    * @return
    */
   public static Document parseXML(final String resourceURI, final ClassLoader classLoader, final Schema schema) {
      if (MiscUtil.isEmpty(resourceURI)) {
         throw new XMLException("null or empty resource uri provided");
      }
      final InputStream in = IOUtil.getInputStreamFromResourceURI(resourceURI, classLoader);
      if (in != null) {
         return XMLUtil.parseXML(in, schema);
      }
      throw new XMLException("Error retrieving inputstream from resource uri \"" + resourceURI + "\".");
   }

   /**
    * Invokes {@link #parseXML(byte[], Schema)} with schema null.
    * 
    * @param binary
    * @return
    */
   public static Document parseXML(final byte[] binary) {
      return XMLUtil.parseXML(binary, null);
   }

   /**
    * Parses a XSLTRANSFORM tree using the provided binary and creates a {@link Templates Template
    * object} which can be used for {@link #transformXML(InputStream, Templates, OutputStream) transformations}. Uses an
    * instance of {@link ByteArrayInputStream} internally.
    * 
    * @param binary
    * @return
    */
   public static Templates parseXSL(final byte[] binary) {
      // An empty binary cannot hold a stylesheet and is refused before compilation.
      if (MiscUtil.isEmpty(binary)) {
         throw new XMLException("null or empty binary provided");
      }
      return XMLUtil.parseXSL(new ByteArrayInputStream(binary));
   }

   /**
    * Calls {@link #evaluateXPathExpression(Document, NamespaceContext, String)} with nsContext null.
    * 
    * @see {@link #evaluateXPathExpression(Document, NamespaceContext, String)}
    */
   public static NodeList evaluateXPathExpression(final Document document, final String xpathExpression) {
      return XMLUtil.evaluateXPathExpression(document, null, xpathExpression);
   }

   /**
    * Calls {@link #evaluateXPathExpression(Node, NamespaceContext, String)} with nsContext set null.
    */
   public static NodeList evaluateXPathExpression(final Node startNode, final String xpathExpression) {
      return XMLUtil.evaluateXPathExpression(startNode, null, xpathExpression);
   }

   public static NodeList evaluateXPathExpression(final Document document, final NamespaceContext nsContext,
            final String xpathExpression) {
      // The context is the document element, not the document node, so a relative expression such
      // as "b" selects children of the root element; the root itself is reached with an absolute
      // path.
      return XMLUtil.evaluateXPathExpression(document.getDocumentElement(), nsContext, xpathExpression);
   }

   /**
    * Applies the xpath expression on the start node. If the expression cannot be evaluated, the error is logged and
    * null is returned.
    * 
    * @param startNode
    * @param nsContext
    * @param xpathExpression
    * @return
    */
   public static NodeList evaluateXPathExpression(final Node startNode, final NamespaceContext nsContext,
            final String xpathExpression) {
      // A new factory and XPath object are created on every call, so no XPath instance is shared
      // between threads.
      final XPathFactory factory = XPathFactory.newInstance();
      final XPath xpath = factory.newXPath();
      if (nsContext != null) {
         xpath.setNamespaceContext(nsContext);
      }
      NodeList nodeList = null;
      try {
         final XPathExpression expression = xpath.compile(xpathExpression);
         nodeList = (NodeList) expression.evaluate(startNode, XPathConstants.NODESET);
      } catch (final XPathExpressionException xpathExpressionException) {
         // Compile and evaluation errors are only logged and the method returns null, so callers
         // have to handle a null list.
         XMLUtil.log.error(xpathExpressionException.getMessage(), xpathExpressionException.getCause());
      }
      return nodeList;
   }

   /**
    * Forwards the result to {@link #evaluateXPathExpression(Document, NamespaceContext, String)} and then extracts the
    * first node contained within the retrieved nodelist. Returns null if there is no matching node.
    *
    * @param document
    * @param xpathExpression
    * @return
    */
   public static Node selectSingleNode(final Document document, final String xpathExpression) {
      final NodeList nl = XMLUtil.evaluateXPathExpression(document, null, xpathExpression);
      if (nl.getLength() == 0) {
         return null;
      }
      return nl.item(0);
   }

   public static Node selectSingleNode(final Node startNode, final String xpathExpression) {
      final NodeList nl = XMLUtil.evaluateXPathExpression(startNode, null, xpathExpression);
      if (nl.getLength() == 0) {
         return null;
      }
      return nl.item(0);
   }

   public static Node selectSingleNode(final Document document, final NamespaceContext nsContext,
            final String xpathExpression) {
      final NodeList nl = XMLUtil.evaluateXPathExpression(document, nsContext, xpathExpression);
      if (nl.getLength() == 0) {
         return null;
      }
      return nl.item(0);
   }

   public static Node selectSingleNode(final Node startNode, final NamespaceContext nsContext,
            final String xpathExpression) {
      final NodeList nl = XMLUtil.evaluateXPathExpression(startNode, nsContext, xpathExpression);
      if (nl.getLength() == 0) {
         return null;
      }
      return nl.item(0);
   }

   public static String getXMLAsString(final Document document) {
      return XMLUtil.toString(document);
   }

   public static String getXMLAsString(final Document document, final String xmlEncoding) {
      return XMLUtil.toString(document, xmlEncoding);
   }

   public static String getXMLAsString(final Element element) {
      return XMLUtil.toString(element);
   }

   public static byte[] getXMLAsBinary(final Document document) {
      return XMLUtil.toByteArray(document);
   }

   public static String getXMLAsString(final Element element, final String xmlEncoding) {
      return XMLUtil.toString(element, xmlEncoding);
   }

   /**
    * Invokes {@link #toString(Document, String)} with encoding null.
    * 
    * @param document
    * @return
    */
   public static String toString(final Document document) {
      return XMLUtil.toString(document, null);
   }

   /**
    * Retrieves the XML representation of the provided DOM structure as a byte array and converts it to a string using
    * the given encoding (or the platform default encoding if it is null).
    * 
    * @param document
    * @return
    */
   public static String toString(final Document document, final String encoding) {
      try {
         final byte[] binary = XMLUtil.toByteArray(document);
         // The bytes are always UTF-8 from serializeDocument, so encoding should be "UTF-8", or
         // null only where the platform default is UTF-8. For example "ä" is written as the two
         // bytes C3 A4 and decodes to two characters under ISO-8859-1.
         return (encoding != null) ? new String(binary, encoding) : new String(binary);
      } catch (final UnsupportedEncodingException e) {
         throw new XMLException(e);
      }
   }

   /**
    * Retrieves the XML representation of the provided element as a byte array and converts it to a string using the
    * given encoding (or the platform default encoding if it is null).
    */
   public static String toString(final Element element, final String encoding) {
      try {
         final byte[] binary = XMLUtil.toByteArray(element);
         // The bytes come from serializeElement and are always UTF-8; the same encoding rule as
         // for documents applies.
         return (encoding != null) ? new String(binary, encoding) : new String(binary);
      } catch (final UnsupportedEncodingException e) {
         throw new XMLException(e);
      }
   }

   /**
    * Serializes the provided document DOM structure using the UTF-8 encoding.
    * 
    * @param document
    * @return
    */
   public static byte[] toByteArray(final Document document) {
      byte[] result = null;
      try {
         final ByteArrayOutputStream baOut = new ByteArrayOutputStream();
         XMLUtil.serializeDocument(document, baOut);
         result = baOut.toByteArray();
      } catch (final IOException e) {
         throw new XMLException(e);
      }
      return result;
   }

   public static String toString(final Element element) {
      return XMLUtil.toString(element, null);
   }

   public static byte[] getXMLAsBinary(final Element element) {
      return XMLUtil.toByteArray(element);
   }

   public static byte[] toByteArray(final Element element) {
      byte[] result = null;
      try {
         final ByteArrayOutputStream baOut = new ByteArrayOutputStream();
         XMLUtil.serializeElement(element, baOut);
         result = baOut.toByteArray();
      } catch (final IOException e) {
         throw new XMLException(e);
      }
      return result;
   }

   /**
    * Serializes the provided element without xml declaration to the output stream using the UTF-8 encoding.
    * 
    * @param element
    * @param out
    */
   private static void serializeElement(final Element element, final OutputStream out) throws IOException {
      final OutputFormat format = new OutputFormat();
      // Elements are written without an XML declaration, so the output can be embedded in other
      // XML; whitespace text nodes are kept as they are.
      format.setOmitXMLDeclaration(true);
      format.setEncoding("UTF-8");
      format.setPreserveSpace(true);
      final XMLSerializer serializer = new XMLSerializer(new OutputStreamWriter(out, "UTF-8"), format);
      // writes directly to the given output stream.
      serializer.serialize(element);
   }

   /**
    * Serializes the provided document DOM structure including the xml declaration to the output stream using the
    * UTF-8 encoding.
    * 
    * @param doc
    * @param out
    */
   private static void serializeDocument(final Document doc, final OutputStream out) throws IOException {
      final OutputFormat format = new OutputFormat();
      // Documents keep their XML declaration, which names UTF-8 and so matches the bytes written
      // by the writer below.
      format.setOmitXMLDeclaration(false);
      format.setEncoding("UTF-8");
      format.setPreserveSpace(true);
      final XMLSerializer serializer = new XMLSerializer(new OutputStreamWriter(out, "UTF-8"), format);
      // writes directly to the given output stream.
      serializer.serialize(doc);
   }

   /**
    * Serializes the provided DOM node using a transformer with the encoding {@link #XML_ENCODING} and an xml
    * declaration. The output stream is closed afterwards.
    * 
    * @param node
    * @param out
    */
   private static void serializeNode(final Node node, final OutputStream out) throws TransformerException, IOException {
      final TransformerFactory transformerFactory = Utils.getTransformerFactory();
      final Transformer transformer = transformerFactory.newTransformer();

      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      // XML_ENCODING is used only here; serializeElement and serializeDocument name "UTF-8"
      // directly, so a change of encoding has to touch all three.
      transformer.setOutputProperty(OutputKeys.ENCODING, XMLUtil.XML_ENCODING);
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      // Closing the stream afterwards has no effect on the ByteArrayOutputStream used by
      // toByteArray, but a caller passing a file or socket stream loses it.
      transformer.transform(new DOMSource(node), new StreamResult(out));
      out.flush();
      out.close();
   }

   public static String getXMLAsString(final Node node, final String xmlEncoding) {
      return XMLUtil.toString(node, xmlEncoding);
   }

   public static String toString(final Node node, final String xmlEncoding) {
      try {
         final byte[] binary = XMLUtil.toByteArray(node);
         // The bytes come from serializeNode in XML_ENCODING, so xmlEncoding has to match it for
         // non-ASCII text to survive.
         return (xmlEncoding != null) ? new String(binary, xmlEncoding) : new String(binary);
      } catch (final UnsupportedEncodingException e) {
         throw new XMLException(e);
      }
   }

   public static String getXMLAsString(final Node node) {
      return XMLUtil.toString(node);
   }

   public static String toString(final Node node) {
      return XMLUtil.toString(node, null);
   }

   public static byte[] getXMLAsBinary(final Node node) {
      return XMLUtil.toByteArray(node);
   }

   /**
    * A Document or Element whose static type is Node ends up here and is serialized by the JAXP
    * transformer instead of the XMLSerializer used by the typed overloads. The output can
    * therefore differ, for example by carrying an XML declaration for an element.
    */
   public static byte[] toByteArray(final Node node) {
      byte[] result = null;
      try {
         final ByteArrayOutputStream baOut = new ByteArrayOutputStream();
         XMLUtil.serializeNode(node, baOut);
         result = baOut.toByteArray();
      } catch (final IOException e) {
         throw new XMLException(e);
      } catch (final TransformerException e) {
         throw new XMLException(e);
      }
      return result;
   }

   /**
    * Creates a DocumentBuilder instance from {@link DocumentBuilderFactory#newDocumentBuilder()} and returns an empty
    * document using {@link DocumentBuilder#newDocument()}.
    * 
    * @param isNamespaceAware
    *           sets whether the document builder is name space aware
    * @return
    */
   public static Document createEmptyDocument(final boolean isNamespaceAware) {
      Document document = null;
      try {
         final DocumentBuilderFactory documentBuilderFactory = XMLUtil.getDocumentBuilderFactory();
         documentBuilderFactory.setNamespaceAware(isNamespaceAware);
         // Documents created here get namespace awareness only when it is requested;
         // createDocumentFromElement and addStyleSheetProcessingInstruction request it.
         document = documentBuilderFactory.newDocumentBuilder().newDocument();
      } catch (final ParserConfigurationException parserConfigurationException) {
         throw new XMLException(parserConfigurationException);
      }
      return document;
   }

   /**
    * Serializes the document to the target file using {@link #serializeDocument(Document, OutputStream)}.
    * 
    * @param document
    * @param filename
    */
   public static void writeXMLToFile(final Document document, final String filename) {
      final File file = new File(filename);
      XMLUtil.log.debug("writing w3c.org.Document to \"" + file.getAbsolutePath() + "\"...");
      BufferedOutputStream bout = null;
      try {
         // An existing file is overwritten. The buffer is flushed before forceClose so that all
         // serialized bytes reach the file.
         bout = new BufferedOutputStream(new FileOutputStream(file));
         XMLUtil.serializeDocument(document, bout);
         bout.flush();
      } catch (final IOException e) {
         throw new XMLException(e);
      } finally {
         IOUtil.forceClose(bout);
      }
   }

   /**
    * Writes the document using {@link #writeXMLToFile(Document, String)} to a file whose name is prefixed with the
    * current date and time.
    * 
    * @param document
    * @param filePath
    */
   public static void writeXMLToTimestampedFile(final Document document, String filePath) {
      // The prefix follows the pattern yyyyMMdd'T'HHmmss.SSS'Z', in UTC.
      final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      final String datetime = format.format(new Date());
      final File file = new File(filePath);
      final String fileName = file.getName();
      // lastIndexOf finds the file name at the end of the path even if the same text appears
      // earlier in a directory name. A bare name such as "doc.xml" has an empty directory and
      // becomes the timestamp, an underscore and "doc.xml".
      final int filenameIndex = filePath.lastIndexOf(fileName);
      if (filenameIndex != -1) {
         final String directory = filePath.substring(0, filenameIndex);
         filePath =
            (directory + (directory.length() != 0 ? File.separator : "") + datetime + "_" + fileName);
      }
      XMLUtil.writeXMLToFile(document, filePath);
   }

   /**
    * Generates a new document instance using a simple imported source document. Then it appends a processing instruction
    * keeping the stylesheet url.
    * 
    * @param source
    * @param styleSheetURL
    * @return
    */
   public static Document addStyleSheetProcessingInstruction(final Document source, final String styleSheetURL) {
      final Document doc = XMLUtil.createEmptyDocument(true);
      // The processing instruction is appended before the root element because it has to precede
      // the document element to apply to it.
      doc.appendChild(doc.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + styleSheetURL
               + "\""));
      // The source root is copied in, so the source document stays unchanged.
      doc.appendChild(doc.importNode(source.getDocumentElement(), true));
      return doc;
   }

   /**
    * Creates a namespace attribute representation from the prefix and the uri such as e.g.
    * "xmlns:[prefiy>]=<quot>uri</quot>".!
    * If the prefix is empty or null it will be ommitted and the buffer just contains "xmlns=<quot>uri</quot>".
    * 
    * @param prefix
    * @param uri
    * @return
    */
   public static String formatNamespace(final String prefix, final String uri) {
      // Example: ("ds", "urn:x") gives xmlns:ds="urn:x", and a null or empty prefix with "urn:x"
      // gives xmlns="urn:x".
      final StringBuffer buffer = new StringBuffer("xmlns");
      if (MiscUtil.isNotEmpty(prefix)) {
         buffer.append(":").append(prefix);
      }
      buffer.append("=\"").append(uri).append("\"");
      return buffer.toString();
   }

   /**
    * Finds the enveloping XML signature as an element within the given root element. It searches for the given element
    * using an xpath query with a newly created namespace node.
    * <p>
    * An enveloping XML signature has the <em>sl12:CreateXMLSignatureResponse</em> as the root node, otherwise a
    * detached signature has the <em>dsig:Signature</em> as root node. The first matching signature element is
    * returned, or null if there is none.
    *
    * @param root
    * @return
    */
   public static Element findEnvelopingSignature(final Element root) {
      MiscUtil.assertNotNull(root, "Root node");
      try {
         Document owner = (root.getNodeType() == Node.DOCUMENT_NODE)
                  ? (Document) root
                  : root.getOwnerDocument();
         // The owner document is only needed to create the namespace element; an element without
         // one would fail in the XPath lookup.
         if (owner == null) {
            // If for example parsing a root element without a document being provided, this will cause errors
            // during the xpath lookup... :-(
            owner = XMLUtil.createEmptyDocument(true);
         }
         final Element nsNode = owner.createElement("NamespaceNode");
         nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
         nsNode.setAttribute("xmlns:sl12", "http://www.buergerkarte.at/namespaces/securitylayer/1.2#");
         final String dsigPath = "/dsig:Signature";
         // Both branches are absolute: a signature that is a child of a CreateXMLSignatureResponse
         // anywhere in the document, or a signature that is the document element. selectSingleNode
         // returns the first node found.
         final String sigPath = "//sl12:CreateXMLSignatureResponse" + dsigPath + " | " + dsigPath;
         XMLUtil.log.debug("Looking for enveloping signature (" + sigPath + ")...");
         final Node signatureNode = XPathAPI.selectSingleNode(root, sigPath, nsNode);
         Element signatureElement = null;
         // A match that is not an element yields null, just like no match.
         if (signatureNode != null && signatureNode.getNodeType() == Node.ELEMENT_NODE) {
            XMLUtil.log.debug("Found enveloping signature.");
            signatureElement = (Element) signatureNode;
         }
         return signatureElement;
      } catch (final TransformerException e) {
         throw new XMLException(e);
      }
   }

   public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
      return Utils.getDocumentBuilderFactory();
   }

   /**
    * Private constructor as there should be no instance.
    */
   private XMLUtil() {
   }
}
