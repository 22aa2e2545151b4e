/*
 * Creates signatures through MOA SS, verifies them through MOA SP, and sends raw MOA SOAP
 * requests. All four signing overloads end in the profile-based method, which embeds the
 * document's root element in a single-signature request and returns the signed result as a new
 * Document. The two verification methods set up a client from an MOASPProfile with the signature
 * location, namespaces, date and flags, and differ only in whether the content is a DOM element or
 * bytes. The signing, verification and SOAP methods rethrow library failures as MOAException,
 * which needs no throws clause.
 */
package at.iaik.commons.util;

import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOAProfile;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.moa.profile.MOASSProfile;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXSLT;
import iaik.ixsil.exceptions.AlgorithmException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.axis.message.SOAPBodyElement;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides functionality related to the MOA services (MOA SS, MOA SP).
 */

public final class MOAUtil {
	/**
	 * Shared by all methods; full request and response XML is serialized only when debug logging
	 * is enabled, so production runs skip that cost.
	 */
	private static Logger log = Logger.getLogger(MOAUtil.class);

	public static final String MOA_NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	/**
	 * Passes no stylesheet, so the signature uses only the enveloped-signature transform and
	 * declares the signed data as text/xml.
	 */
	public static Document signDocumentByMOA(Document document,
			MOASSProfile moaSSProfile) {
		return signDocumentByMOA(document, null, moaSSProfile);
	}

	/**
	 * Same as the five-argument overload with no stylesheet.
	 */
	public static Document signDocumentByMOA(Document document,
			final String moaURL, final String serviceURI,
			final String keyIdentifier) {
		return signDocumentByMOA(document, null, moaURL, serviceURI,
				keyIdentifier);
	}

	public static Document signDocumentByMOA(Document document,
			Document styleSheet, final String moaURL,
			final String serviceURI, final String keyIdentifier) {

		// Captures the parameters in an ad hoc profile whose setters do nothing, so it always
		// reports the values passed here; getMOASSClient builds a new client on each call.
		MOASSProfile profile = new MOASSProfile() {

			public String getKeyIdentifier() {
				return keyIdentifier;
			}

			public CreateSignatureClient getMOASSClient() {
				CreateSignatureClient client = null;
				try {
					client = ClientFactory.getSignatureClient();
					client.setKeyIdentifier(getKeyIdentifier());
					// The service URI is joined to the connection URL after a "/" separator to
					// form the endpoint address.
					client.setDefaultAddress(MiscUtil.removeSucceedingSlash(moaURL)
							+ "/" + serviceURI);

				} catch (ClientException clientException) {
					clientException.printStackTrace();
				}
				return client;
			}

			public void setKeyIdentifier(String keyIdentifier) {
			}

			public String getConnectionUrl() {
				return moaURL;
			}

			public String getServiceUri() {
				return serviceURI;
			}

			public void setConnectionUrl(String connectionUrl) {
			}

			public void setServiceUri(String serviceUri) {
			}
		};

		return signDocumentByMOA(document, styleSheet, profile);
	}

	/**
	 * Derives everything needed to embed the signature from the root element, builds one
	 * SignReference and one SingleSignatureInfo, and sends them through the profile's client.
	 */
	public static Document signDocumentByMOA(Document document,
			Document styleSheet, MOASSProfile moaSSProfile) {
		Element documentElement = document.getDocumentElement();
		// The XPath is built from the qualified node name, e.g. root "p:doc" gives "/p:doc", which
		// is why the prefix is also registered further down.
		String xpath = "/" + documentElement.getNodeName();
		// Using the child count as index places the signature after the last existing child, e.g.
		// a root with 3 child nodes gets it at position 3.
		int insertIndex = documentElement.getChildNodes().getLength();
		String namespaceURI = documentElement.getNamespaceURI();
		String namespacePrefix = documentElement.getPrefix();
		log.debug("preparing MOA signature request: xpath = \"" + xpath
				+ "\", insert at node #" + insertIndex + ", "
				+ (namespaceURI != null && namespacePrefix != null ? "namespace=xmlns:" + namespacePrefix
						+ "=\"" + namespaceURI + "\"" : "")
				+ ", Stylesheet " + (styleSheet != null ? "present" : "n/a"));

		Element signedDocumentElement = null;
		Document resultingDocument = null;
		try {
			Transform envelopedSignature = new TransformImplEnvelopedSignature();
			Transform[] transforms = null;
			MetaInfo metaInfo = null;

			// With a stylesheet, the enveloped signature is removed first, then the XSLT output is
			// canonicalized, and the data is declared as text/html; the transform order matters
			// for the digest.
			if (styleSheet != null) {
				TransformImplCanonicalXML c14n = new TransformImplCanonicalXML();

				TransformImplXSLT xslt = new TransformImplXSLT();
				xslt.setStyleSheet(styleSheet.getDocumentElement(), null);
				transforms = new Transform[] { envelopedSignature, xslt, c14n };
				metaInfo = ClientFactory.getMetaInfo("text/html", null);
			} else {
				transforms = new Transform[] { envelopedSignature };
				metaInfo = ClientFactory.getMetaInfo("text/xml", null);
			}

			SignReference signReference = ClientFactory.getSignReference();
			signReference.setMetaInfo(metaInfo);
			// An empty reference URI denotes the whole document that contains the signature, and
			// the enveloped transform keeps the signature itself out of the digest.
			signReference.setReference("");
			signReference.setStructure(0);
			signReference.setTransformations(transforms);

			SingleSignatureInfo info = ClientFactory.getSingleSignatureInfo();
			info.addReference(signReference);
			info.setIsSecurityLayerConform(true);
			info.setDocumentToEmbed(documentElement, xpath, insertIndex);
			// Only a prefixed namespace is registered; a root in a default namespace has a null
			// prefix and adds nothing here.
			if (namespaceURI != null && namespacePrefix != null)
				info.addDocumentToEmbedNamespace("xmlns:" + namespacePrefix,
						namespaceURI);

			// The profile supplies the configured client; exactly one signature info is sent per
			// call.
			CreateSignatureClient client = moaSSProfile.getMOASSClient();
			client.setSingleSignatureInfos(new SingleSignatureInfo[] { info });

			if (log.isDebugEnabled())
				log.debug("MOASS request = "
						+ XMLUtil.toString(client.getRequest()));

			log.debug("sending MOASS request...");
			signedDocumentElement = client.sendSignatureRequest();
			log.debug("successfully sent");

			if (log.isDebugEnabled())
				log.debug("signed Document = "
						+ XMLUtil.toString(signedDocumentElement));

			// retrieving the return Document from MOA SS
			if (signedDocumentElement != null) {
				resultingDocument = XMLUtil
						.createDocumentFromElement(signedDocumentElement);
			}

			return resultingDocument;
		} catch (AlgorithmException algorithmException) {
			throw new MOAException(algorithmException.getMessage(),
					algorithmException);
		} catch (ClientException clientException) {
			throw new MOAException(clientException.getMessage(), clientException);
		} catch (RequestException requestException) {
			throw new MOAException(requestException.getMessage(), requestException);
		}
	}

	/**
	 * Rejects an empty signature location with a NullPointerException before any client is
	 * created.
	 */
	public static VerifyResult verifySignatureByMOA(Document document,
			String signatureLocation, Date date, boolean returnHashInputData,
			NamespaceContextImpl ns, MOASPProfile moaSPProfile,
			boolean extendedValidation) {
		if (MiscUtil.isEmpty(signatureLocation))
			throw new NullPointerException(
					"Signature location must not be null or empty.");

		VerifyResult result = null;
		try {
			// The DOM root element is the content to verify.
			VerifySignatureClient client = moaSPProfile.getMOASPClient();
			client.setContent(document.getDocumentElement());
			if (MiscUtil.isNotEmpty(signatureLocation)) {
				if (ns != null) {
					// Each prefix registered in the namespace context is passed on so the location
					// XPath can resolve it, e.g. "//dsig:Signature" needs "dsig" mapped.
					Enumeration<String> prefixes = ns.getRegisteredPrefixes();
					while (prefixes.hasMoreElements()) {
						String prefix = prefixes.nextElement();
						String uri = ns.getNamespaceURI(prefix);
						log.debug("Adding namespace "
								+ XMLUtil.formatNamespace(prefix, uri) + ".");
						client.addAdditionalNamespace(prefix, uri);
					}
				}

				log.debug("Setting signature location to \""
						+ signatureLocation + "\".");
				client.setSignatureLocation(signatureLocation);
			} else {
				client.addAdditionalNamespace("dsig",
						"http://www.w3.org/2000/09/xmldsig#");
				log.warn("No signature location provided. Assuming location \"//dsig:Signature\".");
				client.setSignatureLocation("//dsig:Signature");
			}

			log.debug("Return of hash input data is turned "
					+ (returnHashInputData ? "ON" : "OFF") + ".");
			client.setReturnHashInputData(returnHashInputData);
			// The date is set only if one is given, and extended validation only when true, so the
			// client keeps its own defaults otherwise.
			if (date != null)
				client.setDate(date);
			if (extendedValidation)
				client.setExtendedValidation(extendedValidation);

			if (log.isDebugEnabled())
				log.debug("MOASP request = "
						+ XMLUtil.toString(client.getRequest()));
			// The response is serialized for the debug log only; the full VerifyResult goes back
			// to the caller.
			result = client.sendVerifyRequest();
			if (log.isDebugEnabled())
				log.debug("MOASP response = "
						+ XMLUtil.toString(result.getVerifyXMLSignatureResponse()));
			return result;

		} catch (ClientException clientException) {
			throw new MOAException(clientException.getMessage(), clientException);
		}
	}

	/**
	 * Same steps as verifySignatureByMOA, but the bytes are handed to the client's byte-array
	 * setContent as given.
	 */
	public static VerifyResult verifySignatureByMOABase64Encoded(
			byte[] document, String signatureLocation, Date date,
			boolean returnHashInputData, NamespaceContextImpl ns,
			MOASPProfile moaSPProfile, boolean extendedValidation) {
		if (MiscUtil.isEmpty(signatureLocation))
			throw new NullPointerException(
					"Signature location must not be null or empty.");

			VerifyResult result = null;
			try {
				VerifySignatureClient client = moaSPProfile.getMOASPClient();
				client.setContent(document);
				if (MiscUtil.isNotEmpty(signatureLocation)) {
					if (ns != null) {
						Enumeration<String> prefixes = ns.getRegisteredPrefixes();
						while (prefixes.hasMoreElements()) {
							String prefix = prefixes.nextElement();
							String uri = ns.getNamespaceURI(prefix);
							log.debug("Adding namespace "
									+ XMLUtil.formatNamespace(prefix, uri) + ".");
							client.addAdditionalNamespace(prefix, uri);
						}
					}

					log.debug("Setting signature location to \""
							+ signatureLocation + "\".");
					client.setSignatureLocation(signatureLocation);
				} else {
					client.addAdditionalNamespace("dsig",
							"http://www.w3.org/2000/09/xmldsig#");
					log.warn("No signature location provided. Assuming location \"//dsig:Signature\".");
					client.setSignatureLocation("//dsig:Signature");
				}

				log.debug("Return of hash input data is turned "
						+ (returnHashInputData ? "ON" : "OFF") + ".");
				client.setReturnHashInputData(returnHashInputData);
				if (date != null)
					client.setDate(date);
				if (extendedValidation)
					client.setExtendedValidation(extendedValidation);

				if (log.isDebugEnabled())
					log.debug("MOASP request = "
							+ XMLUtil.toString(client.getRequest()));
				result = client.sendVerifyRequest();
				if (log.isDebugEnabled())
					log.debug("MOASP response = "
							+ XMLUtil.toString(result.getVerifyXMLSignatureResponse()));
				return result;

			} catch (ClientException clientException) {
				throw new MOAException(clientException.getMessage(), clientException);
			}
	}

	/**
	 * Send a MOA request to a specified MOA service. If the service name is
	 * not specified, "MOARequest" is used.
	 *
	 */
	public static Document sendMOARequestWithoutConfiguration(
			Element documentRoot, String endPointAddress, String qname) {
		Document moaResponse = null;
		// An empty or null service name falls back to "MOARequest", used as the service QName's
		// local part with no namespace.
		String localPart = MiscUtil.isEmpty(qname) ? "MOARequest" : qname;

		try {
			// call properties
			ServiceFactory serviceFactory = ServiceFactory.newInstance();
			Service service = serviceFactory.createService(new QName(localPart));
			Call call = service.createCall();
			SOAPBodyElement body = new SOAPBodyElement(documentRoot);
			SOAPBodyElement[] params = { body };

			call.setTargetEndpointAddress(endPointAddress);
			long startTime = System.currentTimeMillis();
			log.debug("Sending MOA-Request to " + endPointAddress + "...");

			// The call returns a Vector of body elements; an empty Vector makes get(0) throw,
			// which the catch below wraps.
			Vector responses = (Vector) call.invoke(params);
			SOAPBodyElement response = (SOAPBodyElement) responses.get(0);
			moaResponse = response.getAsDocument();
			log.debug("MOA-Request finished after "
					+ (System.currentTimeMillis() - startTime) + " ms.");
		} catch (Exception exception) {
			// Every exception, including casts of an unexpected response type, becomes an
			// MOAException with the original as cause.
			throw new MOAException(exception.getMessage(), exception);
		}
		return moaResponse;
	}

	/**
	 * The profile's service URI serves as the QName local part, so an empty one falls back to
	 * "MOARequest".
	 */
	public static Document sendMOARequest(MOAProfile moaProfile,
			Element documentRoot) {
		return sendMOARequestWithoutConfiguration(documentRoot,
				moaProfile.getConnectionUrl(), moaProfile.getServiceUri());
	}

	// /////////////////
	// c o n s t r u c t o r
	// //////////////////////////////////////////////////////

	private MOAUtil() {
		super();
	}
}
