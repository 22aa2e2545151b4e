package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.cms.CAdESFormCheckResult;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import jakarta.xml.bind.DatatypeConverter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a deserialized CMS signature result of a VerifyASICSignatureResponse.
 * 
 */
public final class ASICCMSSignatureResult {

	/**
	 * Date of verification.
	 */
	private Date dateOfVerification = null;

	/**
	 * Element representing the XML CMSSignatureResult.
	 */
	private Element verifyCMSSignatureResponse = null;

	/**
	 * Logger for logging important events.
	 */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * SubjectName of the signatory.
	 */
	private Name subjectName = null;

	/**
	 * IssuerName that issued the signatory's certificate.
	 */
	private Name issuerName = null;

	/**
	 * SubjectSerialNumber of the signatory's certificate.
	 */
	private BigInteger subjectSerialNumber = null;

	/**
	 * SubjectCertificate of the signatory.
	 */
	private X509Certificate subjectCertificate = null;

	/**
	 * Flag indicates if the signatory is a public authority.
	 */
	private boolean publicAuthority = false;

	/**
	 * Flag indicates that the signatory's certificate is qualified.
	 */
	private boolean qualifiedCertificate = false;

	/**
	 * Flag indicates if the signatory's key is stored on a SSCD.
	 */
	private boolean keyInSscd = false;

	/**
	 * PublicAuthorityCode.
	 */
	private String publicAuthorityCode = null;

	/**
	 * SignatureCheckCode.
	 */
	private int signatureCheckCode = -1;

	/**
	 * CertificateCheckCode.
	 */
	private int certificateCheckCode = -1;

	/**
	 * Raw value of the Source attribute on moa:SecureSignatureCreationDevice; stays null when the
	 * attribute is absent even if keyInSscd is true.
	 */
	private String secureSignatureCreationDevice = null;

	/**
	 * Text of moa:IssuerCountryCode under X509Data; null when the response has no such element.
	 */
	private String issuerCountryCode = null;

	/**
	 * Results of the checks whether the signature fulfills the CAdES forms.
	 */
	private CAdESFormCheckResult CAdESFormCheckResult = new CAdESFormCheckResult();

	/**
	 * Signing time taken from the response
	 */
	private Date signatureDate = null;

	/**
	 * filenames of the signed documents
	 */
	private List<String> signedFiles = null;

	/**
	 * Raw value of the Source attribute on moa:QualifiedCertificate; null when absent, even if
	 * qualifiedCertificate is true.
	 */
	protected String qualifiedSource_ = null;

	/**
	 * TSL values below are read only when moa:TSLInformation exists under X509Data; otherwise they
	 * stay null.
	 */
	protected String tslIssuerCountryCode = null;

	protected String serviceTypeStatus = null;

	protected String serviceTypeIdentifier = null;

	/**
	 * Null when TSLInformation or its Qualifiers element has no child node; an empty list when
	 * Qualifiers has children but no moa:Qualifier text.
	 */
	protected List<String> qualifiers = null;

	/**
	 * Same rule as qualifiers, applied to AdditionalServiceInformations and its
	 * moa:AdditionalServiceInformation children.
	 */
	protected List<String> additionalServiceInformation = null;

	/**
	 * Getter of the date when the verification was done
	 * 
	 * @return Date when the verification was done
	 */
	public Date getDateOfVerification() {
		return dateOfVerification;
	}

	/**
	 * Setter of the date when the verification was done
	 * 
	 * @param dateOfVerification
	 *            .
	 */
	protected void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Leaves every field at its default, so the check codes read -1 and the flags read false.
	 */
	protected ASICCMSSignatureResult() {
	}

	/**
	 * Getter of the Issuer Country Code
	 * 
	 * @return Issuer Country Code
	 */
	public String getIssuerCountryCode() {
		return issuerCountryCode;
	}

	protected void setIssuerCountryCode(String issuerCountryCode) {
		this.issuerCountryCode = issuerCountryCode;
	}

	/**
	 * Getter of the SecureSignatureCreation Device
	 * 
	 * @return Secure Signature Creation Device
	 */
	public String getSecureSignatureCreationDevice() {
		return secureSignatureCreationDevice;
	}

	protected void setSecureSignatureCreationDevice(
			String secureSignatureCreationDevice) {
		this.secureSignatureCreationDevice = secureSignatureCreationDevice;
	}

	/**
	 * Setter of the CertificateCheckCode.
	 * 
	 * @param certificateCheckCode
	 *            CertificateCheckCode.
	 */
	protected void setCertificateCheckCode(int certificateCheckCode) {
		this.certificateCheckCode = certificateCheckCode;
	}

	/**
	 * Setter of the SignatureCheckCode.
	 * 
	 * @param signatureCheckCode
	 *            SignatureCheckCode.
	 */
	protected void setSignatureCheckCode(int signatureCheckCode) {
		this.signatureCheckCode = signatureCheckCode;
	}

	/**
	 * Getter of the CertificateCheckCode.
	 * 
	 * @return CertificateCheckCode.
	 */
	public int getCertificateCheckCode() {
		return certificateCheckCode;
	}

	/**
	 * Getter of the SignatureCheckCode.
	 * 
	 * @return SignatureCheckCode.
	 */
	public int getSignatureCheckCode() {
		return signatureCheckCode;
	}

	/**
	 * Getter of the whole verifyCMSSignatureResponse Element.
	 * 
	 * @return VerifyCMSSignatureResponse Element.
	 */
	public Element getVerifyCMSSignatureResponse() {
		return verifyCMSSignatureResponse;
	}

	/**
	 * Getter of the SubjectName of the verified signatories certificate.
	 * 
	 * @return SubjectName.
	 */
	public Name getSubjectName() {
		return subjectName;
	}

	/**
	 * Setter of the SubjectName of the verified signatories certificate.
	 * 
	 * @param subjectName
	 *            .
	 */
	protected void setSubjectName(Name subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Setter of the IssuerName of the verified signatories certificate.
	 * 
	 * @param issuerName
	 *            .
	 */
	protected void setIssuerName(Name issuerName) {
		this.issuerName = issuerName;
	}

	/**
	 * Setter of the SubjectSerialNumber of the verified signatories certificate.
	 * 
	 * @param subjectSerialNumber
	 *            .
	 */
	protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
		this.subjectSerialNumber = subjectSerialNumber;
	}

	/**
	 * Setter of the indicator whether the verified signatory represents a
	 * public authority.
	 * 
	 * @param publicAuthority
	 *            .
	 */
	protected void setPublicAuthority(boolean publicAuthority) {
		this.publicAuthority = publicAuthority;
	}

	/**
	 * Getter of the public authority code, if the verified signatory represents
	 * a public authority.
	 * 
	 * @return PublicAuthorityCode.
	 */
	public String getPublicAuthorityCode() {
		return publicAuthorityCode;
	}

	/**
	 * Setter of the public authority code, if the verified signatory represents
	 * a public authority.
	 * 
	 * @param publicAuthorityCode
	 *            .
	 */
	protected void setPublicAuthorityCode(String publicAuthorityCode) {
		this.publicAuthorityCode = publicAuthorityCode;
	}

	/**
	 * Setter of the indicator whether the verified signatory's key is a
	 * qualified key.
	 * 
	 * @param qualifiedCertificate
	 *            .
	 */
	protected void setQualifiedCertificate(boolean qualifiedCertificate) {
		this.qualifiedCertificate = qualifiedCertificate;
	}

	/**
	 * Getter of the indicator whether the verified signatory's key is a public
	 * authority's key.
	 * 
	 * @return true/false.
	 */
	public boolean isPublicAuthority() {
		return publicAuthority;
	}

	/**
	 * Getter of the indicator whether the verified signatory's key is a
	 * qualified key.
	 * 
	 * @return true/false.
	 */
	public boolean isQualifiedCertificate() {
		return qualifiedCertificate;
	}

	/**
	 * Getter of the indicator whether the verified signatory's key is stored on
	 * a SSCD.
	 * 
	 * @return true/false.
	 */
	public boolean isKeyInSscd() {
		return keyInSscd;
	}

	/**
	 * Setter of the indicator whether the verified signatory's key was stored
	 * on a SSCD.
	 * 
	 * @param keyInSscd
	 *            .
	 */
	protected void setKeyInSscd(boolean keyInSscd) {
		this.keyInSscd = keyInSscd;
	}

	/**
	 * Getter of the subject's certificate that was used for signature
	 * verification.
	 * 
	 * @return SubjectCertificate.
	 */
	public X509Certificate getSubjectCertificate() {
		return subjectCertificate;
	}

	/**
	 * Setter of the subject's certificate that was used for signature
	 * verification.
	 * 
	 * @param subjectCertificate
	 *            .
	 */
	protected void setSubjectCertificate(X509Certificate subjectCertificate) {
		this.subjectCertificate = subjectCertificate;
	}

	/**
	 * Getter of the Issuer name that issued the subject's certificate that was
	 * used for signature verification.
	 * 
	 * @return IssuerName.
	 */
	public Name getIssuerName() {
		return issuerName;
	}

	/**
	 * Getter of the SubjectSerialNumber that uniquely identifies the subject's
	 * certificate that was used for signature verification.
	 * 
	 * @return SubjectSerialNumber.
	 */
	public BigInteger getSubjectSerialNumber() {
		return subjectSerialNumber;
	}

	/**
	 * Setter of the verifyCMSSignatureResponse Element.
	 * 
	 * @param verifyCMSSignatureResponse
	 *            .
	 */
	protected void setVerifyCMSSignatureResponse(Element verifyCMSSignatureResponse) {
		this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
	}

	/**
	 * Getter of the results of the CAdESFormCheck
	 * 
	 * @return CAdESFormCheckResult
	 */
	public CAdESFormCheckResult getCAdESFormCheckResult() {
		return CAdESFormCheckResult;
	}

	/**
	 * Setter of the results of the CAdESFormCheck
	 * 
	 * @param CAdESFormCheckResult
	 */
	public void setCAdESFormCheckResult(CAdESFormCheckResult CAdESFormCheckResult) {
		this.CAdESFormCheckResult = CAdESFormCheckResult;
	}

	/**
	 * Initiates a new object with a MOA SP specific CMSSignatureResult
	 * Element.
	 * 
	 * @param response
	 *            .
	 * @param signedFiles
	 *            filenames of the signed documents.
	 * @throws VerifyCMSSignatureClientException
	 *             .
	 */
	protected ASICCMSSignatureResult(Element response, List<String> signedFiles)
			throws VerifyCMSSignatureClientException {
		// Stored before the null check, but a null response still throws and no object is
		// returned.
		this.signedFiles = signedFiles;

		if (response == null) {
			throw new NullPointerException("Element must not be null.");
		}
		// Carrier element whose xmlns attributes bind the moa and dsig prefixes for the XPath
		// calls that take nsNode.
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
		nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
		try {
			Node responseNode = response;
			if (responseNode != null) {
				// SignerInfo
				Node x509DataNode = XPathAPI.selectSingleNode(responseNode, "moa:SignerInfo/dsig:X509Data", nsNode);
				if (x509DataNode != null) {
					Node subjectName = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509SubjectName/text()", nsNode);
					if (subjectName != null) {
						log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());
						// A subject DN that is not valid RFC 2253 makes parse() throw, which the
						// catch below wraps in VerifyCMSSignatureClientException.
						RFC2253NameParser parser = new RFC2253NameParser(subjectName.getNodeValue());
						setSubjectName(parser.parse());
					}
					Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509IssuerSerial", nsNode);
					if (x509IssuerSerialNode != null) {
						Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509IssuerName/text()",
								nsNode);
						if (issuerName != null) {
							log.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());
							RFC2253NameParser parser = new RFC2253NameParser(issuerName.getNodeValue());
							setIssuerName(parser.parse());
						}
						Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509SerialNumber/text()",
								nsNode);
						if (serial != null) {
							log.debug("Found X509 Serial: " + serial.getNodeValue());
							// The serial is decimal text, for example "4660" becomes 4660; a
							// non-numeric value throws and fails the whole construction.
							setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
						}
					}
					Node cert = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509Certificate/text()", nsNode);
					if (cert != null) {
						log.debug("Found X509 Certficate:");
						// The certificate text is base64 DER, decoded to bytes before parsing;
						// whitespace handling depends on Utils.base64Decode.
						setSubjectCertificate(new X509Certificate(Utils.base64Decode(cert.getNodeValue().getBytes())));
					}
					Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./moa:PublicAuthority", nsNode);
					if (publicAuthority != null) {
						log.debug("Found Public Authority");
						// Only the presence of the element sets the flag; the code inside is
						// optional.
						setPublicAuthority(true);
						Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./moa:Code/text()", nsNode);
						if (authorityCode != null) {
							log.debug("Found authority code: " + authorityCode.getNodeValue());
							setPublicAuthorityCode(authorityCode.getNodeValue());
						}
					}
					Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./moa:QualifiedCertificate",
							nsNode);
					if (qualifiedCertificate != null) {
						log.debug("Found Qualified Certificate");
						setQualifiedCertificate(true);
					}
					Node sscd = XPathAPI.selectSingleNode(x509DataNode, "./moa:SecureSignatureCreationDevice", nsNode);
					if (sscd != null) {
						log.debug("Found SSCD flag");
						setKeyInSscd(true);
					}
					// Read separately from the presence flag above so that a QualifiedCertificate
					// without a Source still sets qualifiedCertificate.
					Node qualifiedSourceNode = XPathAPI.selectSingleNode(x509DataNode,
							"./moa:QualifiedCertificate/@Source", nsNode);
					if (qualifiedSourceNode != null) {
						log.debug("Found Qualified Certificate source: " + qualifiedSourceNode.getNodeValue());
						this.qualifiedSource_ = qualifiedSourceNode.getNodeValue();
					}
					Node secureSignatureCreationDevice = XPathAPI.selectSingleNode(x509DataNode,
							"./moa:SecureSignatureCreationDevice/@Source", nsNode);
					if (secureSignatureCreationDevice != null) {
						log.debug("Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());
						// Assigned directly rather than through the setter; the effect is the
						// same.
						this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
					}
					Node issuerCountryCode = XPathAPI.selectSingleNode(x509DataNode, "./moa:IssuerCountryCode/text()",
							nsNode);
					if (issuerCountryCode != null) {
						log.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());
						this.issuerCountryCode = issuerCountryCode.getNodeValue();
					}

					String moa = "moa";
					Node tslInformation = XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation",
							nsNode);
					if (tslInformation != null) {
						// These paths start again at x509DataNode, not at tslInformation, so they
						// depend on the "./moa:TSLInformation/" prefix they carry.
						Node tslIssuerCountryCode = XPathAPI.selectSingleNode(x509DataNode,
								"./" + moa + ":TSLInformation/" + moa + ":TSLIssuerCountryCode/text()", nsNode);
						if (tslIssuerCountryCode != null) {
							log.debug("Found TSLIssuerCountryCode: " + tslIssuerCountryCode.getNodeValue());
							this.tslIssuerCountryCode = tslIssuerCountryCode.getNodeValue();
						}

						Node serviceTypeStatusNode = XPathAPI.selectSingleNode(x509DataNode,
								"./" + moa + ":TSLInformation/" + moa + ":ServiceTypeStatus/text()", nsNode);
						if (serviceTypeStatusNode != null) {
							log.debug("Found ServiceTypeStatus: " + serviceTypeStatusNode.getNodeValue());
							this.serviceTypeStatus = serviceTypeStatusNode.getNodeValue();
						}

						Node serviceTypeIdentifierNode = XPathAPI.selectSingleNode(x509DataNode,
								"./" + moa + ":TSLInformation/" + moa + ":ServiceTypeIdentifier/text()", nsNode);
						if (serviceTypeIdentifierNode != null) {
							log.debug("Found ServiceTypeIdentifier: " + serviceTypeIdentifierNode.getNodeValue());
							this.serviceTypeIdentifier = serviceTypeIdentifierNode.getNodeValue();
						}

						// node() matches any child, including whitespace text, so a Qualifiers
						// element that holds only whitespace still produces an empty list.
						Node qualifiersNode = XPathAPI.selectSingleNode(x509DataNode,
								"./" + moa + ":TSLInformation/" + moa + ":Qualifiers/node()", nsNode);

						if (qualifiersNode != null) {
							NodeList qualifierNodes = XPathAPI.selectNodeList(x509DataNode, "./" + moa
									+ ":TSLInformation/" + moa + ":Qualifiers/" + moa + ":Qualifier/text()", nsNode);
							if (qualifierNodes != null) {
								this.qualifiers = new ArrayList<String>();
								for (int j = 0; j < qualifierNodes.getLength(); j++) {
									Node qualifierNode = qualifierNodes.item(j);
									this.qualifiers.add(qualifierNode.getNodeValue());
									log.debug("Found qualifiers: " + qualifiers);
								}
							}
						}

						Node additionalServiceInformationNode = XPathAPI.selectSingleNode(x509DataNode, "./" + moa
								+ ":TSLInformation/" + moa + ":AdditionalServiceInformations/node()", nsNode);

						if (additionalServiceInformationNode != null) {
							NodeList serviceInformationNodes = XPathAPI.selectNodeList(x509DataNode, "./" + moa
									+ ":TSLInformation/" + moa + ":AdditionalServiceInformations/" + moa
									+ ":AdditionalServiceInformation/" + "text()", nsNode);
							if (serviceInformationNodes != null) {
								this.additionalServiceInformation = new ArrayList<String>();
								for (int j = 0; j < serviceInformationNodes.getLength(); j++) {
									Node serviceInformationNode = serviceInformationNodes.item(j);
									this.additionalServiceInformation.add(serviceInformationNode.getNodeValue());
									log.debug("Found additionalServiceInformation: " + additionalServiceInformation);
								}
							}
						}
					}
				}
				Node signingTimeNode = XPathAPI.selectSingleNode(responseNode, "moa:SigningTime/text()", nsNode);
				if (signingTimeNode != null) {
					log.debug("Found signingTime: " + signingTimeNode.getNodeValue());
					// SigningTime is an xsd:dateTime; a time zone offset in the text is taken into
					// account when converting to a Date.
					Date date = DatatypeConverter.parseDateTime(signingTimeNode.getNodeValue()).getTime();
					this.setSignatureDate(date);
				}
				Node sigCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:SignatureCheck/moa:Code/text()",
						nsNode);
				if (sigCheckNode != null) {
					log.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());
					// A non-integer code throws NumberFormatException, which is wrapped below; if
					// the element is absent the code stays -1.
					setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
				}
				// The FormCheckResult child lookups below resolve their prefix from the response
				// element itself, not from nsNode, so they use the element's own prefix.
				String moa = responseNode.getPrefix();
				if (moa == null) {
					// With no prefix the child path becomes "./:Name", so resolution depends on
					// how XPathAPI treats an empty prefix.
					moa = "";
				}
				NodeList formCheckResultNodes = XPathAPI.selectNodeList(responseNode, "moa:FormCheckResult", nsNode);
				if (formCheckResultNodes != null) {
					for (int i = 0; i < formCheckResultNodes.getLength(); i++) {
						Node name = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + moa + ":Name");
						Node code = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + moa + ":Code");
						if (code != null && name != null) {
							log.debug("Found FormCheckResult: Name: " + name.getTextContent() + ", Code: "
									+ code.getTextContent());
							// Entries lacking Name or Code are skipped; each pair is handed to
							// setResult in document order.
							CAdESFormCheckResult.setResult(name.getTextContent(), code.getTextContent());
						}
					}
				}

				Node certCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:CertificateCheck/moa:Code/text()",
						nsNode);
				if (certCheckNode != null) {
					log.debug("Found Certificate Check code: " + certCheckNode.getNodeValue());
					// Same rules as the signature check code: an absent element keeps -1 and
					// non-numeric text fails construction.
					setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new VerifyCMSSignatureClientException(e);
		}
		// Set only after every step succeeds, so the stored element always belongs to a fully
		// parsed result.
		setVerifyCMSSignatureResponse(response);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * Gets the signature date.
	 * 
	 * @return the signature date
	 */
	public Date getSignatureDate() {
		return this.signatureDate;
	}

	/**
	 * Sets the signature date.
	 * 
	 * @param signatureDate
	 *            the new signature date
	 */
	public void setSignatureDate(Date signatureDate) {
		this.signatureDate = signatureDate;
	}

	/**
	 * @return the signedFiles
	 */
	public List<String> getSignedFiles() {
		return signedFiles;
	}

	/**
	 * @param signedFiles
	 *            the signedFiles to set
	 */
	public void setSignedFiles(List<String> signedFiles) {
		this.signedFiles = signedFiles;
	}

	public String getTslIssuerCountryCode() {
		return tslIssuerCountryCode;
	}

	public String getServiceTypeStatus() {
		return serviceTypeStatus;
	}

	public String getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}

	public String getQualifiedSource() {
		return qualifiedSource_;
	}

	public List<String> getQualifiers() {
		return qualifiers;
	}

	public List<String> getAdditionalServiceInformation() {
		return additionalServiceInformation;
	}
}
