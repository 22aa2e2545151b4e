/*
 * Reads a SAML 1.0 protocol Response element into plain fields: a success flag, the status code
 * without its protocol prefix, a prepared status message and a parsed Assertion. parse first
 * clears all state through reset and then runs XPath queries against the given root. The queries
 * use a scratch element that carries the namespace bindings, so the prefixes in the expressions
 * are fixed no matter which prefixes the input document uses. The getters return only what the
 * most recent parse found.
 */
package at.iaik.commons.xmlschema.saml;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SAMLResponse extends AbstractXMLObject {

	public static final String DEFAULT_LOCAL_NAME = "Response";

	public static final String PREFIX = "samlp";

	public static final String URI = "urn:oasis:names:tc:SAML:1.0:protocol";

	public final static String SAML_SUCCESS = "Success";

	private final Logger log = Logger.getLogger(SAMLResponse.class);

	/**
	 * Null until a StatusCode with a Value attribute is found; isEmpty depends on this.
	 */
	private Boolean success;

	private SAMLAssertion samlAssertion;

	private String statusCode;

	private String statusMessage;

	/**
	 * The matched root itself, kept so callers can reach the raw DOM.
	 */
	private Element samlResponseElement;

	public Boolean getSuccess() {
		return success;
	}

	public SAMLAssertion getSamlAssertion() {
		return samlAssertion;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Element getSamlResponseElement() {
		return samlResponseElement;
	}

	@Override
	public String getDefaultLocalName() {
		return DEFAULT_LOCAL_NAME;
	}

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public String getURI() {
		return URI;
	}

	@Override
	public Element toElement(Document owner) throws XMLObjectException {
		throw new UnsupportedOperationException("Returning element from SAMLResponse has not been implemented yet.");
	}

	@Override
	public boolean isEmpty() {
		// True while no status code has been found, e.g. for a new or reset response.
		return success == null;
	}

	@Override
	public void reset() throws CannotResetException {
		success = null;
		samlAssertion = null;
		samlResponseElement = null;
		statusCode = null;
		statusMessage = null;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("success", success).append("statusCode", statusCode).append("statusMessage", statusMessage).append("samlAssertion", samlAssertion).toString();
	}

	@Override
	public SAMLResponse parse(Element root) throws XMLObjectException {
		try {
			// Runs before the null check, so a failed parse leaves no values from an earlier call.
			reset();
			MiscUtil.assertNotNull(root, getLocalName());
			// The element only holds xmlns attributes and serves as the namespace resolver for
			// every XPathAPI query below.
			Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");

			SAMLAssertion tmpAssertion = new SAMLAssertion();

			nsNode.setAttribute("xmlns:" + getPrefix(), getURI());
			nsNode.setAttribute("xmlns:saml", tmpAssertion.getURI());
			nsNode.setAttribute("xmlns:saml1p", URI);
			nsNode.setAttribute("xmlns:pr", "http://reference.e-government.gv.at/namespace/persondata/20020228#");

			String prefix = getPrefix() + ":";

			// The self axis means root itself must be a samlp:Response element; a matching
			// descendant is not found.
			Node responseNode = XPathAPI.selectSingleNode(root, "self::" + prefix + getLocalName(), nsNode);
			if (responseNode == null || responseNode.getNodeType() != Node.ELEMENT_NODE) {
				throw new XMLObjectException("Unable to find " + getLocalName() + " node.");
			}

			log.debug("Found " + getLocalName() + " node.");
			samlResponseElement = (Element) responseNode;

			Node statusCodeNode = XPathAPI.selectSingleNode(responseNode, prefix + "Status/" + prefix + "StatusCode[@Value]", nsNode);
			if (statusCodeNode != null && Node.ELEMENT_NODE == statusCodeNode.getNodeType()) {
				String statusCode = StringUtils.trim(((Element)statusCodeNode).getAttribute("Value"));
				// Compares against the literal text "samlp:Success", ignoring case, so the
				// attribute's prefix is matched as text, not resolved as a namespace. Example:
				// "samlp:Success" gives true, while an unprefixed "Success" gives false.
				success = (prefix + SAML_SUCCESS).equalsIgnoreCase(statusCode);

				// startsWith is case-sensitive, unlike the check above. "samlp:Requester" is
				// stored as "Requester", but "SAMLP:Success" sets success to true and keeps the
				// full value.
				if (statusCode.startsWith(prefix)) {
					this.statusCode = statusCode.substring(prefix.length());
				} else {
					this.statusCode = statusCode;
				}

				log.debug("Found StatusCode with attribute value \"" + statusCode + "\"");
			} else {
				log.debug("Unable to find StatusCode node with attribute \"Value\".");
			}

			// Selects only the first text node directly under StatusMessage; a message without
			// text leaves statusMessage null.
			Node statusMessageNode = XPathAPI.selectSingleNode(responseNode, prefix + "Status/" +prefix + "StatusMessage/text()", nsNode);
			if (statusMessageNode != null && Node.TEXT_NODE == statusMessageNode.getNodeType()) {
				statusMessage = TextUtil.prepareMessageText(statusMessageNode.getNodeValue());

				log.debug("Found StatusMessage: \"" + statusMessage + "\"");
			}


			// Only a direct child Assertion is parsed. tmpAssertion just supplies the URI and
			// local name, and a fresh instance does the parsing.
			Node assertionNode = XPathAPI.selectSingleNode(responseNode, "saml:" + tmpAssertion.getLocalName(), nsNode);
			if (assertionNode != null && assertionNode.getNodeType() == Node.ELEMENT_NODE) {
				log.debug("Found Assertion node.");
				samlAssertion = new SAMLAssertion().parse((Element) assertionNode);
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

}
