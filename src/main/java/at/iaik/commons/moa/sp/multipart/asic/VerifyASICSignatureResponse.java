/*
 * Turns a MOA SP ASiC verification response element into lists of per-signature result objects.
 * The constructor finds the VerifyASICSignatureResponse anywhere in the element's document. For
 * each ASiCSignatureResult it collects the signedFiles texts and builds an XML result, a CMS
 * result, or both, each receiving that file list. Without a regular response it looks for a SOAP
 * fault detail and throws its error code. With neither, both lists stay empty.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VerifyASICSignatureResponse {

	/**
	 * Logger for logging important events.
	 */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Filled independently of the XML list, so equal indexes in the two lists do not match the
	 * same ASiCSignatureResult when an entry carries only one kind.
	 */
	List<ASICCMSSignatureResult> asicCMSSignatureResult = new ArrayList<ASICCMSSignatureResult>();

	List<ASICXMLSignatureResultImpl> asicXMLSignatureResult = new ArrayList<ASICXMLSignatureResultImpl>();

	/**
	 * Initiates a new object with MOA SP specific VerifyASICSignatureResponse
	 * Element.
	 * 
	 * @param response
	 * @throws VerifyASICSignatureClientException
	 */
	protected VerifyASICSignatureResponse(Element response) throws VerifyASICSignatureClientException {
		if (response == null) {
			throw new NullPointerException("Element must not be null.");
		}

		// The xmlns attributes on this throwaway element bind the moa and dsig prefixes, so it
		// serves as the namespace resolver for every XPath call below.
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
		nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
		try {
			// A leading "//" searches from the document root, so this matches whether response is
			// the SOAP envelope or the response element itself.
			Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyASICSignatureResponse", nsNode);
			if (responseNode != null) {
				NodeList asicSignatureResultList = XPathAPI.selectNodeList(responseNode, "moa:ASiCSignatureResult",
						nsNode);
				for (int i = 0; i < asicSignatureResultList.getLength(); i++) {
					Node asicSignatureResult = asicSignatureResultList.item(i);

					NodeList signedFilesNodes = XPathAPI.selectNodeList(asicSignatureResult, "./moa:signedFiles/text()",
							nsNode);
					// A fresh list for each entry; the same instance goes to both result
					// constructors of that entry.
					List<String> signedFiles = new ArrayList<String>();
					if (signedFilesNodes != null) {
						for (int j = 0; j < signedFilesNodes.getLength(); j++) {
							Node signedFilesNode = signedFilesNodes.item(j);
							signedFiles.add(signedFilesNode.getNodeValue());
							log.debug("Found signedFiles: " + signedFiles);
						}
					}

					Node xmlSignatureResult = XPathAPI.selectSingleNode(asicSignatureResult,
							"./moa:XMLSignatureResult", nsNode);
					if (xmlSignatureResult != null) {
						ASICXMLSignatureResultImpl result = new ASICXMLSignatureResultImpl((Element) xmlSignatureResult, signedFiles);
						this.asicXMLSignatureResult.add(result);
					}
					Node cmsSignatureResult = XPathAPI.selectSingleNode(asicSignatureResult,
							"./moa:CMSSignatureResult", nsNode);
					if (cmsSignatureResult != null) {
						// A VerifyCMSSignatureClientException from this constructor is not the
						// rethrown type, so the generic catch wraps it.
						ASICCMSSignatureResult result = new ASICCMSSignatureResult(
								(Element) cmsSignatureResult, signedFiles);
						this.asicCMSSignatureResult.add(result);
					}
				}
			} else {
				// no regular response, look for a SOAP fault
				nsNode.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
				responseNode = XPathAPI.selectSingleNode(response, "//soapenv:Fault//detail", nsNode);
				if (responseNode != null) {
					responseNode = XPathAPI.selectSingleNode(responseNode, "./moa:ErrorResponse", nsNode);
					responseNode = XPathAPI.selectSingleNode(responseNode, "./moa:ErrorCode", nsNode);
					// Every fault is thrown with its error code, e.g. asic.0017, as the message.
					throw new VerifyASICSignatureClientException(responseNode.getTextContent());
				}
			}

		} catch (VerifyASICSignatureClientException e) {
			// Rethrown unchanged so the fault's error code stays the message instead of being
			// wrapped again below.
			throw e;
		} catch (Exception e) {
			// Covers XPath errors and failures raised while building nested results.
			throw new VerifyASICSignatureClientException(e);
		}
	}

	public List<ASICCMSSignatureResult> getAsicCMSSignatureResult() {
		return asicCMSSignatureResult;
	}

	public void setAsicCMSSignatureResult(List<ASICCMSSignatureResult> asicCMSSignatureResult) {
		this.asicCMSSignatureResult = asicCMSSignatureResult;
	}

	public List<ASICXMLSignatureResultImpl> getAsicXMLSignatureResult() {
		return asicXMLSignatureResult;
	}

	public void setAsicXMLSignatureResult(List<ASICXMLSignatureResultImpl> asicXMLSignatureResult) {
		this.asicXMLSignatureResult = asicXMLSignatureResult;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
