/*
 * Turns a MOA SP VerifyCMSSignatureResponse DOM element into typed, read-only results. The
 * constructor that takes an Element does all the work: it runs XPath queries against the response,
 * parses names, serial number and certificate from the first SignerInfo/X509Data, records presence
 * flags and TSL details, and reads the signature check, form check and certificate check codes.
 * Setters are protected, so only code in this package fills the object; the client builds it from
 * the service reply and then sets the verification date. Any parsing failure aborts construction
 * with a VerifyCMSSignatureClientException.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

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

public final class VerifyCMSSignatureResponse
{
	/**
	 * The Logger instance to use
	 */
	private final Logger log = Logger.getLogger(this.getClass());
	/**
	 * Never read from the XML; the client copies in the date it put into the request, so it stays
	 * null when no date was set.
	 */
	private Date dateOfVerification;
	private Element verifyCMSSignatureResponse;
	private Name subjectName;
	private Name issuerName;
	/**
	 * Parsed from the decimal text of X509SerialNumber in the issuer/serial pair.
	 */
	private BigInteger subjectSerialNumber;
	private X509Certificate subjectCertificate;
	private boolean publicAuthority;
	private boolean qualifiedCertificate;
	/**
	 * True when a moa:SecureSignatureCreationDevice element is present, regardless of its content
	 * or attributes.
	 */
	private boolean keyInSscd;
	private String publicAuthorityCode;
	/**
	 * Both check codes keep -1 when the matching Code element is absent, so -1 means "not
	 * reported", not a service result.
	 */
	private int signatureCheckCode;
	private int certificateCheckCode;
	/**
	 * Holds only the Source attribute of moa:SecureSignatureCreationDevice; it can be null while
	 * keyInSscd is true.
	 */
	private String secureSignatureCreationDevice;
	private String issuerCountryCode;
	/**
	 * Starts as an empty result in the no-argument constructor, so getters return non-null unless
	 * the public setter is given null.
	 */
	private CAdESFormCheckResult CAdESFormCheckResult;
	/**
	 * This field and the TSL fields below are filled only when the matching nodes exist; otherwise
	 * they stay null.
	 */
	private String qualifiedSource_= null;
	private String tslIssuerCountryCode= null;
	private String serviceTypeStatus= null;
	private String serviceTypeIdentifier= null;
	/**
	 * Stays null when there is no Qualifiers element; callers must tell null apart from an empty
	 * list.
	 */
	private List<String> qualifiers= null;
	private List<String> additionalServiceInformation= null;
	
    
	/**
	 * @return the dateOfVerification
	 */
	public Date getDateOfVerification()
	{
		return this.dateOfVerification;
	}

	/**
	 * @param dateOfVerification
	 *            the dateOfVerification to set
	 */
	protected void setDateOfVerification(Date dateOfVerification)
	{
		this.dateOfVerification = dateOfVerification;
	}

	
	
    
	/**
	 * Standard constructor: Sets the internal state.
	 */
	protected VerifyCMSSignatureResponse()
	{
		super();
		this.dateOfVerification = null;
		this.verifyCMSSignatureResponse = null;
		this.subjectName = null;
		this.issuerName = null;
		this.subjectSerialNumber = null;
		this.subjectCertificate = null;
		this.publicAuthority = false;
		this.qualifiedCertificate = false;
		this.keyInSscd = false;
		this.publicAuthorityCode = null;
		// Sentinel value meaning no signature check code was found.
		this.signatureCheckCode = -1;
		this.certificateCheckCode = -1;
		this.secureSignatureCreationDevice = null;
		this.issuerCountryCode = null;
		this.CAdESFormCheckResult = new CAdESFormCheckResult();
	}
	
	
	
	/**
	 * @return the issuerCountryCode
	 */
	public String getIssuerCountryCode()
	{
		return this.issuerCountryCode;
	}



	/**
	 * @param issuerCountryCode the issuerCountryCode to set
	 */
	protected void setIssuerCountryCode(String issuerCountryCode)
	{
		this.issuerCountryCode = issuerCountryCode;
	}



	/**
	 * @return the secureSignatureCreationDevice
	 */
	public String getSecureSignatureCreationDevice()
	{
		return this.secureSignatureCreationDevice;
	}

	/**
	 * @param secureSignatureCreationDevice the secureSignatureCreationDevice to set
	 */
	protected void setSecureSignatureCreationDevice(String secureSignatureCreationDevice)
	{
		this.secureSignatureCreationDevice = secureSignatureCreationDevice;
	}

	/**
	 * @param certificateCheckCode the certificateCheckCode to set
	 */
	protected void setCertificateCheckCode(int certificateCheckCode)
	{
		this.certificateCheckCode = certificateCheckCode;
	}

	/**
	 * @param signatureCheckCode the signatureCheckCode to set
	 */
	protected void setSignatureCheckCode(int signatureCheckCode)
	{
		this.signatureCheckCode = signatureCheckCode;
	}

	/**
	 * @return the certificateCheckCode
	 */
	public int getCertificateCheckCode()
	{
		return this.certificateCheckCode;
	}

	/**
	 * @return the signatureCheckCode
	 */
	public int getSignatureCheckCode()
	{
		return this.signatureCheckCode;
	}

	/**
	 * @return the verifyCMSSignatureResponse
	 */
	public Element getVerifyCMSSignatureResponse()
	{
		return this.verifyCMSSignatureResponse;
	}

	/**
	 * @return the subjectName
	 */
	public Name getSubjectName()
	{
		return this.subjectName;
	}

	/**
	 * @param subjectName
	 *            the subjectName to set
	 */
	protected void setSubjectName(Name subjectName)
	{
		this.subjectName = subjectName;
	}

	/**
	 * @param issuerName
	 *            the issuerName to set
	 */
	protected void setIssuerName(Name issuerName)
	{
		this.issuerName = issuerName;
	}

	/**
	 * @param subjectSerialNumber
	 *            the subjectSerialNumber to set
	 */
	protected void setSubjectSerialNumber(BigInteger subjectSerialNumber)
	{
		this.subjectSerialNumber = subjectSerialNumber;
	}

	/**
	 * @param publicAuthority
	 *            the publicAuthority to set
	 */
	protected void setPublicAuthority(boolean publicAuthority)
	{
		this.publicAuthority = publicAuthority;
	}

	/**
	 * @return the publicAuthorityCode
	 */
	public String getPublicAuthorityCode()
	{
		return this.publicAuthorityCode;
	}

	/**
	 * @param publicAuthorityCode
	 *            the publicAuthorityCode to set
	 */
	protected void setPublicAuthorityCode(String publicAuthorityCode)
	{
		this.publicAuthorityCode = publicAuthorityCode;
	}

	/**
	 * @param qualifiedCertificate
	 *            the qualifiedCertificate to set
	 */
	protected void setQualifiedCertificate(boolean qualifiedCertificate)
	{
		this.qualifiedCertificate = qualifiedCertificate;
	}

	/**
	 * @return the publicAuthority
	 */
	public boolean isPublicAuthority()
	{
		return this.publicAuthority;
	}

	/**
	 * @return the qualifiedCertificate
	 */
	public boolean isQualifiedCertificate()
	{
		return this.qualifiedCertificate;
	}

	/**
	 * @return the keyInSscd
	 */
	public boolean isKeyInSscd()
	{
		return this.keyInSscd;
	}

	/**
	 * @param keyInSscd
	 *            the keyInSscd to set
	 */
	protected void setsKeyInSscd(boolean keyInSscd)
	{
		this.keyInSscd = keyInSscd;
	}

	/**
	 * @return the subjectCertificate
	 */
	public X509Certificate getSubjectCertificate()
	{
		return this.subjectCertificate;
	}

	/**
	 * @param subjectCertificate
	 *            the subjectCertificate to set
	 */
	protected void setSubjectCertificate(X509Certificate subjectCertificate)
	{
		this.subjectCertificate = subjectCertificate;
	}

	/**
	 * @return the issuerName
	 */
	public Name getIssuerName()
	{
		return this.issuerName;
	}

	/**
	 * @return the subjectSerialNumber
	 */
	public BigInteger getSubjectSerialNumber()
	{
		return this.subjectSerialNumber;
	}

	/**
	 * @param verifyCMSSignatureResponse
	 *            the verifyCMSSignatureResponse to set
	 */
	protected void setVerifyCMSSignatureResponse(Element verifyCMSSignatureResponse)
	{
		this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
	}
	
	
	
	/**
	 * @return the CAdESFormCheckResult
	 */
	public CAdESFormCheckResult getCAdESFormCheckResult()
	{
		return this.CAdESFormCheckResult;
	}

	/**
	 * @param CAdESFormCheckResult the CAdESFormCheckResult to set
	 */
	public void setCAdESFormCheckResult(CAdESFormCheckResult CAdESFormCheckResult)
	{
		this.CAdESFormCheckResult = CAdESFormCheckResult;
	}

	/**
	 * Creates this <code>VerifyCMSSignatureResponse</code> from an DOM element.
	 * 
	 * @param response
	 * @throws VerifyCMSSignatureClientException 
	 */
	protected VerifyCMSSignatureResponse(Element response) throws VerifyCMSSignatureClientException
	{
		// Runs the no-argument constructor first so every field not found in the XML keeps its
		// default.
		this();
		if (response == null)
		{
			// Thrown directly rather than wrapped, because it is raised before the try block.
			throw new NullPointerException("Element must not be null.");
		}
		// A throwaway element whose xmlns attributes act as the namespace resolver for XPath,
		// mapping the moa and dsig prefixes used in the queries no matter which prefixes the
		// response itself uses.
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
		nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
		try
		{
			// The leading // makes the search start at the document root, so the response element
			// can be nested anywhere, for example inside a SOAP Body. If none is found, every
			// field keeps its default but the element is still stored.
			Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyCMSSignatureResponse", nsNode);
			if (responseNode != null)
			{
				// Only the first SignerInfo/X509Data is read; further signers are not looked at.
				Node x509DataNode = XPathAPI.selectSingleNode(responseNode, "moa:SignerInfo/dsig:X509Data", nsNode);
				if (x509DataNode != null)
				{
					Node subjectName = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509SubjectName/text()", nsNode);
					if (subjectName != null)
					{
						log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());
						// The subject DN text is parsed as an RFC 2253 string; a parse error ends
						// up in the catch block below.
						RFC2253NameParser parser = new RFC2253NameParser(subjectName.getNodeValue());
						this.setSubjectName(parser.parse());
					}
					Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509IssuerSerial", nsNode);
					if (x509IssuerSerialNode != null)
					{
						Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509IssuerName/text()", nsNode);
						if (issuerName != null)
						{
							log.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());
							RFC2253NameParser parser = new RFC2253NameParser(issuerName.getNodeValue());
							this.setIssuerName(parser.parse());
						}
						Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509SerialNumber/text()", nsNode);
						if (serial != null)
						{
							log.debug("Found X509 Serial: " + serial.getNodeValue());
							// A serial that is not a plain decimal integer throws
							// NumberFormatException, which is wrapped below.
							this.setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
						}
					}
					Node cert = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509Certificate/text()", nsNode);
					if (cert != null)
					{
						log.debug("Found X509 Certficate:");
						// The text content is Base64-decoded and parsed as a DER certificate.
						this.setSubjectCertificate(new X509Certificate(Utils.base64Decode(cert.getNodeValue().getBytes())));
					}
					// Presence alone sets the flag; the Code child is optional and leaves
					// publicAuthorityCode null when missing.
					Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./moa:PublicAuthority", nsNode);
					if (publicAuthority != null)
					{
						log.debug("Found Public Authority");
						this.setPublicAuthority(true);
						Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./moa:Code/text()", nsNode);
						if (authorityCode != null)
						{
							log.debug("Found authority code: " + authorityCode.getNodeValue());
							this.setPublicAuthorityCode(authorityCode.getNodeValue());
						}
					}
					Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./moa:QualifiedCertificate", nsNode);
					if (qualifiedCertificate != null)
					{
						log.debug("Found Qualified Certificate");
						this.setQualifiedCertificate(true);
					}
					Node sscd = XPathAPI.selectSingleNode(x509DataNode, "./moa:SecureSignatureCreationDevice", nsNode);
					if (sscd != null)
					{
						log.debug("Found SSCD flag");
						// Only the element's presence is recorded here; its Source attribute is
						// read separately below.
						this.setsKeyInSscd(true);
					}
					
					
					// Reads the Source attribute of the QualifiedCertificate element; it is stored
					// directly in the field, with no setter involved.
					Node qualifiedSourceNode= XPathAPI.selectSingleNode(x509DataNode, "./moa:QualifiedCertificate/@Source", nsNode);
					if (qualifiedSourceNode != null)
					{
						log.debug("Found Qualified Certificate source: " + qualifiedSourceNode.getNodeValue());
						qualifiedSource_= qualifiedSourceNode.getNodeValue();
					}
					
					
					Node secureSignatureCreationDevice= XPathAPI.selectSingleNode(x509DataNode, "./moa:SecureSignatureCreationDevice/@Source", nsNode);
					if (secureSignatureCreationDevice != null)
					{
						log.debug("Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());
						this.secureSignatureCreationDevice= secureSignatureCreationDevice.getNodeValue();
					}
					
					Node issuerCountryCode= XPathAPI.selectSingleNode(x509DataNode, "./moa:IssuerCountryCode/text()", nsNode);
					if (issuerCountryCode != null)
					{
						log.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());
						this.issuerCountryCode= issuerCountryCode.getNodeValue();
					}		
					
					
					// Literal prefix used to build the TSL queries; it resolves through nsNode
					// like the hard-coded moa prefixes above.
					String moa= "moa";
					Node tslInformation= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation", nsNode);
					if (tslInformation != null)
					{
						//Found TSL Information, get the values
						Node tslIssuerCountryCode= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":TSLIssuerCountryCode/text()", nsNode);
						if (tslIssuerCountryCode != null)
						{
							log.debug("Found TSLIssuerCountryCode: " + tslIssuerCountryCode.getNodeValue());
							this.tslIssuerCountryCode= tslIssuerCountryCode.getNodeValue();
						}
						
						Node serviceTypeStatusNode= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeStatus/text()", nsNode);
						if (serviceTypeStatusNode != null)
						{
							log.debug("Found ServiceTypeStatus: " + serviceTypeStatusNode.getNodeValue());
							this.serviceTypeStatus= serviceTypeStatusNode.getNodeValue();
						}
						
						
						Node serviceTypeIdentifierNode= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":ServiceTypeIdentifier/text()", nsNode);
						if (serviceTypeIdentifierNode != null)
						{
							log.debug("Found ServiceTypeIdentifier: " + serviceTypeIdentifierNode.getNodeValue());
							this.serviceTypeIdentifier= serviceTypeIdentifierNode.getNodeValue();
						}
						
						
						// Tests whether Qualifiers has any child node at all, whitespace text
						// included, before collecting the Qualifier texts. A Qualifiers element
						// with only whitespace therefore yields an empty list, not null.
						Node qualifiersNode= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":Qualifiers/node()", nsNode);
						if (qualifiersNode != null)
						{
							NodeList qualifierNodes= XPathAPI.selectNodeList(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":Qualifiers/" + moa +":Qualifier/text()", nsNode);
							if (qualifierNodes != null)
							{
								this.qualifiers= new ArrayList<String>();
								for (int j=0; j<qualifierNodes.getLength(); j++)
								{
									Node qualifierNode=qualifierNodes.item(j);
									this.qualifiers.add(qualifierNode.getNodeValue());
									// Logs the whole list collected so far on each pass, so n
									// qualifiers produce n growing log lines.
									log.debug("Found qualifiers: " + this.qualifiers);
								}
							}
						}
						
												
						// Same two-step pattern as qualifiers: any child of
						// AdditionalServiceInformations triggers creation of the list.
						Node additionalServiceInformationNode= XPathAPI.selectSingleNode(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/node()", nsNode);
						if (additionalServiceInformationNode != null)
						{
							NodeList serviceInformationNodes= XPathAPI.selectNodeList(x509DataNode, "./" + moa + ":TSLInformation/" + moa + ":AdditionalServiceInformations/" + moa +":AdditionalServiceInformation/text()", nsNode);
							if (serviceInformationNodes != null)
							{
								this.additionalServiceInformation= new ArrayList<String>();
								for (int j=0; j<serviceInformationNodes.getLength(); j++)
								{
									Node serviceInformationNode=serviceInformationNodes.item(j);
									this.additionalServiceInformation.add(serviceInformationNode.getNodeValue());
									log.debug("Found additionalServiceInformation: " + this.additionalServiceInformation);
								}
							}
						}
						
						
											
					}
				}
				// Read from the response element itself, not from SignerInfo, so it is set even
				// when X509Data is missing; non-numeric text throws and is wrapped.
				Node sigCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:SignatureCheck/moa:Code/text()", nsNode);
				if (sigCheckNode != null)
				{
					log.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());
					this.setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
				}
				
				//handle the CADESFormcheckResult
				String moa= responseNode.getPrefix();
				// The prefix is taken from the actual response element so the FormCheckResult
				// child queries can use it.
				if (moa == null)
				{
					moa= "";
				}
				
				// Each moa:FormCheckResult directly below the response is visited in document
				// order.
				NodeList formCheckResultNodes = XPathAPI.selectNodeList(responseNode, "moa:FormCheckResult", nsNode);
				if (formCheckResultNodes != null)
				{
					for (int i=0; i<formCheckResultNodes.getLength(); i++)
					{
						// No namespace node is passed here, so the prefix is resolved against the
						// declarations in scope at the FormCheckResult element itself, which is
						// why the response's own prefix is used.
						Node name = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + moa + ":Name");
						Node code = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + moa + ":Code");
						// A result missing either Name or Code is skipped silently instead of
						// being recorded half-filled.
						if(code != null && name != null)
						{
							log.debug("Found FormCheckResult: Name: "+ name.getTextContent()+ ", Code: "+ code.getTextContent());
							// Name and code are passed as their full text content, e.g. a Name and
							// a Code text "0" become one entry in the form check result.
							this.CAdESFormCheckResult.setResult(name.getTextContent(), code.getTextContent());
						}
					}
				}
				
				Node certCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:CertificateCheck/moa:Code/text()", nsNode);
				if (certCheckNode != null)
				{
					log.debug("Found Certificate Check code: " + certCheckNode.getNodeValue());
					this.setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including name parsing, Base64 or certificate decoding and number
			// parsing, is wrapped, so no partly parsed object reaches the caller.
			throw new VerifyCMSSignatureClientException(e);
		} 
		// The raw element is stored only after parsing succeeds, which makes
		// getVerifyCMSSignatureResponse non-null on every instance built from an element.
		this.setVerifyCMSSignatureResponse(response);
	}
	
	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Reflection includes every field, so the output also contains the logger, the DOM element
		// and the whole certificate.
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * @return the tslIssuerCountryCode
	 */
	public String getTslIssuerCountryCode()
	{
		return this.tslIssuerCountryCode;
	}

	/**
	 * @return the serviceTypeStatus
	 */
	public String getServiceTypeStatus()
	{
		return this.serviceTypeStatus;
	}

	/**
	 * @return the serviceTypeIdentifier
	 */
	public String getServiceTypeIdentifier()
	{
		return this.serviceTypeIdentifier;
	}
	
	public String getQualifiedSource()
	{
		return this.qualifiedSource_;
	}

	/**
	 * @return the qualifiers
	 */
	public List<String> getQualifiers()
	{
		// Returns the internal list itself, not a copy, so changes by the caller alter this
		// object's state.
		return qualifiers;
	}

	/**
	 * @return the additionalServiceInformation
	 */
	public List<String> getAdditionalServiceInformation()
	{
		// Like getQualifiers, returns the live internal list, or null when the response had no
		// AdditionalServiceInformations element.
		return additionalServiceInformation;
	}
}
