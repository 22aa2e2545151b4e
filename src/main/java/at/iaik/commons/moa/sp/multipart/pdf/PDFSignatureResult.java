/*
 * Turns one VerifyCMSSignatureResponse DOM element into a plain result object for a single PDF
 * signature. The constructor that takes an element runs a fixed series of XPath lookups, some
 * relative to the response and some to its moa:SignerInfo/dsig:X509Data child. It copies each
 * value it finds into a field, through protected setters or by direct assignment. Values whose
 * nodes are absent keep their field defaults: null for objects, false for flags, -1 for the check
 * codes and empty strings for algorithm and byte range. Any failure during parsing surfaces as a
 * VerifyCMSSignatureClientException, so a caller gets either a filled object or that exception,
 * never a partial one. Callers then read the values through the public getters, and a few public
 * setters let them adjust some values afterwards.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the values extracted from a MOA-SP VerifyCMSSignature response for a
 * PDF signature.
 */
public final class PDFSignatureResult {
  
  /**
   * Stays null unless the protected setter is called; the parsing constructor never assigns it.
   */
  private Date dateOfVerification = null;
  /**
   * Holds the caller's own element, not a copy, and is assigned only after every lookup in the
   * parsing constructor has succeeded.
   */
  private Element verifyCMSSignatureResponse = null;
  
  private final Logger log = Logger.getLogger(this.getClass());
  
  private Name subjectName = null;
  private Name issuerName = null;
  private BigInteger subjectSerialNumber = null;
  private X509Certificate subjectCertificate = null;
  private boolean publicAuthority = false;
  private boolean qualifiedCertificate = false;
  private boolean keyInSscd = false;
  private String publicAuthorityCode = null;
  /**
   * The check codes default to -1, meaning the response held no matching Code text; parsed values
   * come from Integer.parseInt, so any int the response carries is stored as is.
   */
  private int signatureCheckCode = -1;
  private int certificateCheckCode = -1;
  private int extendedCertificateCheckMajorCode = -1;
  private int extendedCertificateCheckMinorCode = -1;
  /**
   * Holds the text of the Source attribute of moa:SecureSignatureCreationDevice, while keyInSscd
   * records only whether that element exists.
   */
  private String secureSignatureCreationDevice = null;
  private String issuerCountryCode = null;
  private boolean signatureCoversFullPDF = false;
  /**
   * Starts as an empty string rather than null, so the getter returns "" when the response has no
   * byte range and no caller has set one.
   */
  private String SignatureByteRange = "";  
  /**
   * Created eagerly so the parsing constructor can add FormCheckResult entries straight into it;
   * replacing it through the setter discards those entries.
   */
  private PAdESFormCheckResult padesFormCheckResult = new PAdESFormCheckResult();
  private Date signatureDate = null;
  private String signatureAlgorithm = "";
  /**
   * The parsing constructor never fills this from the response; only setSignedFiles gives it a
   * list.
   */
  private List<String> signedFiles = null;
  
  
  public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public boolean isSignatureCoversFullPDF() {
		return signatureCoversFullPDF;
	}

	public void setSignatureCoversFullPDF(boolean signatureCoversFullPDF) {
		this.signatureCoversFullPDF = signatureCoversFullPDF;
	}

	public String getSignatureByteRange() {
		return SignatureByteRange;
	}

	public void setSignatureByteRange(String signatureByteRange) {
		SignatureByteRange = signatureByteRange;
	}

public Date getDateOfVerification() {
    return dateOfVerification;
  }

  protected void setDateOfVerification(Date dateOfVerification) {
    this.dateOfVerification = dateOfVerification;
  }

  /**
   * Leaves every field at its default, for code in this package that fills the object through the
   * protected setters instead of parsing a response.
   */
  protected PDFSignatureResult() {
  }
  
  public String getIssuerCountryCode() {
	  return this.issuerCountryCode;
  }
  
  protected void setIssuerCountryCode(String issuerCountryCode) {
	    this.issuerCountryCode = issuerCountryCode;
	  }
  
  public String getSecureSignatureCreationDevice() {
	  return this.secureSignatureCreationDevice;
  }
  
  protected void setSecureSignatureCreationDevice(String secureSignatureCreationDevice) {
	    this.secureSignatureCreationDevice = secureSignatureCreationDevice;
	  }
  
  protected void setCertificateCheckCode(int certificateCheckCode) {
    this.certificateCheckCode = certificateCheckCode;
  }
  
  protected void setSignatureCheckCode(int signatureCheckCode) {
    this.signatureCheckCode = signatureCheckCode;
  }

  public int getCertificateCheckCode() {
    return certificateCheckCode;
  }

  public int getSignatureCheckCode() {
    return signatureCheckCode;
  }

  /**
   * Returns the element the result was parsed from, so changes made to it by a caller are visible
   * to every holder of this result.
   */
  public Element getVerifyCMSSignatureResponse() {
    return verifyCMSSignatureResponse;
  }

  /**
   * The subject name as parsed from the X509SubjectName of the response.
   * 
   * @return the subject name, or null if not present
   */
  public Name getSubjectName() {
    return subjectName;
  }

  protected void setSubjectName(Name subjectName) {
    this.subjectName = subjectName;
  }

  protected void setIssuerName(Name issuerName) {
    this.issuerName = issuerName;
  }

  protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
    this.subjectSerialNumber = subjectSerialNumber;
  }

  protected void setPublicAuthority(boolean publicAuthority) {
    this.publicAuthority = publicAuthority;
  }

  /**
   * Get the public authority code.
   * 
   * @return the code, or null if not present
   */
  public String getPublicAuthorityCode() {
    return this.publicAuthorityCode;
  }

  protected void setPublicAuthorityCode(String publicAuthorityCode) {
    this.publicAuthorityCode = publicAuthorityCode;
  }

  protected void setQualifiedCertificate(boolean qualifiedCertificate) {
    this.qualifiedCertificate = qualifiedCertificate;
  }

  protected void setKeyInSscd(boolean sscdInUse) {
    this.keyInSscd = sscdInUse;
  }

  public boolean isPublicAuthority() {
    return this.publicAuthority;
  }

  public boolean isQualifiedCertificate() {
    return this.qualifiedCertificate;
  }

  public boolean isKeyInSscd() {
    return this.keyInSscd;
  }

  public X509Certificate getSubjectCertificate() {
    return subjectCertificate;
  }

  protected void setSubjectCertificate(X509Certificate subjectCertificate) {
    this.subjectCertificate = subjectCertificate;
  }

  /**
   * The issuer name as parsed from the X509IssuerSerial of the response.
   * 
   * @return the issuer name, or null if not present
   */
  public Name getIssuerName() {
    return issuerName;
  }

  /**
   * The subject serial number as parsed from the X509IssuerSerial of the
   * response.
   * 
   * @return the serial number, or null if not present
   */
  public BigInteger getSubjectSerialNumber() {
    return subjectSerialNumber;
  }

  /**
   * The parsing constructor calls this last, after all extraction has succeeded.
   */
  protected void setVerifyCMSSignatureResponse(
      Element verifyCMSSignatureResponse) {
    this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
  }
  
  /**
   * Never null unless a caller has passed null to the setter, because the field is initialised
   * with an empty result.
   */
  public PAdESFormCheckResult getPadesFormCheckResult() {
	return padesFormCheckResult;
}

public void setPadesFormCheckResult(PAdESFormCheckResult padesFormCheckResult) {
	this.padesFormCheckResult = padesFormCheckResult;
}

/**
   * Extracts the signer and check values from a VerifyCMSSignatureResponse.
   * 
   * @param verifyCMSSignatureResponse the response element, must not be null
   * @throws VerifyCMSSignatureClientException if the response cannot be parsed
   */
  protected PDFSignatureResult(Element verifyCMSSignatureResponse)
      throws VerifyCMSSignatureClientException {
	  
	this.signedFiles = signedFiles;
    // This check sits outside the try block, so a null element raises a plain NullPointerException
    // rather than being wrapped in VerifyCMSSignatureClientException.
    if (verifyCMSSignatureResponse == null) {
      throw new NullPointerException("Element must not be null.");
    }
    // The scratch document exists only to host an element that carries xmlns declarations.
    // XPathAPI uses that element to resolve the moa and dsig prefixes in the paths below, and
    // without those bindings the prefixed expressions could not be resolved.
    Document doc = XMLUtil.createEmptyDocument(true);
    Element nsNode = doc.createElement("NamespaceNode");
    nsNode.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
    nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

    // Every failure inside this block is caught below and rethrown wrapped: XPath errors, DN parse
    // errors, NumberFormatException, certificate decoding errors and date parse errors.
    try {
      Node responseNode = verifyCMSSignatureResponse;
      if (responseNode != null) {

        // extract the certificate's DN
        Node x509DataNode = XPathAPI.selectSingleNode(responseNode,
            "moa:SignerInfo/dsig:X509Data", nsNode);

        // Signer certificate details are read only when X509Data exists; otherwise all
        // certificate-related fields keep their defaults, while signing time, algorithm and check
        // codes below are still read.
        if (x509DataNode != null) {
          // there is certificate node
          Node subjectName = XPathAPI.selectSingleNode(x509DataNode,
              "dsig:X509SubjectName/text()", nsNode);
          if (subjectName != null) {
            log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());
            // The subject DN arrives as an RFC 2253 string, for example "CN=Signer,C=AT", and is
            // parsed into a structured Name.
            RFC2253NameParser parser = new RFC2253NameParser(subjectName
                .getNodeValue());
            this
                .setSubjectName(parser.parse());
          }
          Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode,
              "dsig:X509IssuerSerial", nsNode);
          if (x509IssuerSerialNode != null) {
            Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode,
                "dsig:X509IssuerName/text()", nsNode);
            if (issuerName != null) {
              log.debug("Found X509 Issuer DN: "
                  + issuerName.getNodeValue());
              RFC2253NameParser parser = new RFC2253NameParser(issuerName
                  .getNodeValue());
              this.setIssuerName(parser
                  .parse());
            }
            Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode,
                "dsig:X509SerialNumber/text()", nsNode);
            if (serial != null) {
              log.debug("Found X509 Serial: " + serial.getNodeValue());
              // BigInteger(String) reads the text as a base-10 number, so "4660" becomes 4660;
              // text holding hex letters throws NumberFormatException and aborts construction.
              this.setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
            }
          }
          
          // extract the certificate itself
          Node cert = XPathAPI.selectSingleNode(x509DataNode,
              "dsig:X509Certificate/text()", nsNode);
          if (cert != null) {
            log.debug("Found X509 Certficate:");
            // The text of dsig:X509Certificate is base64; it is decoded to bytes, which are then
            // parsed as an X.509 certificate, and a decoding or parsing error aborts construction.
            this.setSubjectCertificate(new X509Certificate(Utils
                .base64Decode(cert.getNodeValue().getBytes())));
          }

          // Check whether the certificate represents a public authority
          Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode,
              "./moa:PublicAuthority", nsNode);
          // Presence of moa:PublicAuthority alone sets the flag, and the Code child is optional,
          // so isPublicAuthority can be true while getPublicAuthorityCode returns null.
          if (publicAuthority != null) {
            // public authority given
            log.debug("Found Public Authority");
            setPublicAuthority(true);
            Node authorityCode = XPathAPI.selectSingleNode(publicAuthority,
                "./moa:Code/text()", nsNode);
            if (authorityCode != null) {
              log.debug("Found authority code: "
                  + authorityCode.getNodeValue());
              setPublicAuthorityCode(authorityCode.getNodeValue());
            }
          }

          // Check whether certificate represents a qualified certificate
          Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode,
              "./moa:QualifiedCertificate", nsNode);
          // The flag is set from presence only; the element's Source attribute is read separately
          // further down.
          if (qualifiedCertificate != null) {
            // qualified certificate
            log.debug("Found Qualified Certificate");
            setQualifiedCertificate(true);
          }

          // whether the key is presented in a secure signature creation device
          Node sscdInUse = XPathAPI.selectSingleNode(x509DataNode,
              "./moa:SecureSignatureCreationDevice", nsNode);
          if (sscdInUse != null) {
            // device
            log.debug("Found SSCD in use");
            setKeyInSscd(true);
          }
          
          // An attribute node's value is the attribute text, and this lookup only matches when
          // moa:QualifiedCertificate exists, so a non-null qualified source always comes with
          // isQualifiedCertificate true.
          Node qualifiedSourceNode = XPathAPI.selectSingleNode(x509DataNode,
                  "./moa:QualifiedCertificate/@Source", nsNode);
                if (qualifiedSourceNode != null) {
                  // qualified certificate Source
                  log.debug("Found Qualified Certificate source: " + qualifiedSourceNode.getNodeValue());
                  this.qualifiedSource_ = qualifiedSourceNode.getNodeValue();
                }
                
                Node secureSignatureCreationDevice = XPathAPI.selectSingleNode(x509DataNode,
                        "./moa:SecureSignatureCreationDevice/@Source", nsNode);
                      // Written straight to the field because the setter is protected, with the
                      // same effect as calling it; the presence flag keyInSscd was already set
                      // above.
                      if (secureSignatureCreationDevice != null) {
                        // secure device Source
                        log.debug("Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());
                        this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
                      }
                      
                      Node issuerCountryCode = XPathAPI.selectSingleNode(x509DataNode,
                              "./moa:IssuerCountryCode/text()", nsNode);
                            // Assigned directly to the field, bypassing setIssuerCountryCode; the
                            // stored value is the raw text of moa:IssuerCountryCode.
                            if (issuerCountryCode != null) {
                              log.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());
                              this.issuerCountryCode = issuerCountryCode.getNodeValue();
                              
                            }
                            
                            // The constant only builds the same prefixed paths and must match the
                            // moa prefix bound on nsNode, or these lookups find nothing.
                            final String moa = "moa";
                            Node tslInformation = XPathAPI.selectSingleNode(x509DataNode,
                                    "./" +moa+":TSLInformation", nsNode);
                            
                            // The TSL fields are filled only when TSLInformation exists and
                            // otherwise stay null. Each child lookup repeats the full path from
                            // x509DataNode instead of starting at the TSLInformation node.
                            if ( tslInformation != null){
                                Node tslIssuerCountryCode = XPathAPI.selectSingleNode(x509DataNode,
                                        "./"+moa+":TSLInformation/"+moa+":TSLIssuerCountryCode/text()", nsNode);
                                      if (tslIssuerCountryCode != null) {
                                        log.debug("Found TSLIssuerCountryCode: " + tslIssuerCountryCode.getNodeValue());
                                        this.tslIssuerCountryCode = tslIssuerCountryCode.getNodeValue();
                                      }
                              
                                      
                                      
                                      Node serviceTypeStatus = XPathAPI.selectSingleNode(x509DataNode,
                                              "./"+moa+":TSLInformation/"+moa+":ServiceTypeStatus/text()", nsNode);
                                            if (serviceTypeStatus != null) {
                                              log.debug("Found ServiceTypeStatus: " + serviceTypeStatus.getNodeValue());
                                              this.serviceTypeStatus = serviceTypeStatus.getNodeValue();
                                            }
                                            
                                            Node serviceTypeIdentifier = XPathAPI.selectSingleNode(x509DataNode,
                                                    "./"+moa+":TSLInformation/"+moa+":ServiceTypeIdentifier/text()", nsNode);
                                                  if (serviceTypeIdentifier != null) {
                                                    log.debug("Found ServiceTypeIdentifier: " + serviceTypeIdentifier.getNodeValue());
                                                    this.serviceTypeIdentifier = serviceTypeIdentifier.getNodeValue();
                                                  }
                                                  
                                                  
                                                  
                                                  Node qualifiers = XPathAPI.selectSingleNode(x509DataNode, 
                                                          "./"+moa+":TSLInformation/"+moa+":Qualifiers/node()", nsNode);
                                                  
                                                
                                                  
                                                  // The first lookup tests whether Qualifiers has any
                                                  // child node at all, whitespace text included. If
                                                  // Qualifiers is missing or empty the list stays
                                                  // null, and if it has children but no moa:Qualifier
                                                  // text the list is created empty. For example, two
                                                  // Qualifier elements give a list of two strings in
                                                  // document order.
                                                  if (qualifiers != null){
                                                      
                                                      NodeList qualifierNodes =  XPathAPI.selectNodeList(x509DataNode, 
                                                              "./"+moa+":TSLInformation/"+moa+":Qualifiers/"+moa+":Qualifier/text()", nsNode);
                                                      
                                                      if(qualifierNodes != null){
                                                          this.qualifiers = new ArrayList<String>();
                                                           for (int j=0; j<qualifierNodes.getLength(); j++) {   
                                                            Node qualifierNode = qualifierNodes.item(j);
                                                            this.qualifiers.add(qualifierNode.getNodeValue());
                                                            // The whole list is logged on every pass, so the
                                                            // last debug line shows the complete result.
                                                            log.debug("Found qualifiers: " + this.qualifiers);
                                                           }
                                                      }
                                                      
                                                  }
                                                  
                                                  Node additionalServiceInformations = XPathAPI.selectSingleNode(x509DataNode, 
                                                          "./"+moa+":TSLInformation/"+moa+":AdditionalServiceInformations/node()", nsNode);
                                                  
                                                
                                                  
                                                  // Same pattern as the qualifiers: the list stays
                                                  // null when AdditionalServiceInformations is absent
                                                  // or has no children, and holds one string per
                                                  // AdditionalServiceInformation text node otherwise.
                                                  if (additionalServiceInformations != null){
                                                      
                                                      NodeList serviceInformationNodes =  XPathAPI.selectNodeList(x509DataNode, 
                                                              "./"+moa+":TSLInformation/"+moa+":AdditionalServiceInformations/"+moa+":AdditionalServiceInformation/text()", nsNode);
                                                      
                                                      if(serviceInformationNodes != null){
                                                          this.additionalServiceInformation = new ArrayList<String>();
                                                           for (int j=0; j<serviceInformationNodes.getLength(); j++) {   
                                                            Node serviceInformationNode = serviceInformationNodes.item(j);
                                                            this.additionalServiceInformation.add(serviceInformationNode.getNodeValue());
                                                            log.debug("Found additionalServiceInformation: " + this.additionalServiceInformation);
                                                           }
                                                      }
                                                      
                                                  }
                            }
        
        
        }
       
        // extract the signing time
        Node signingTimeNode = XPathAPI.selectSingleNode(responseNode,
            "moa:SigningTime/text()", nsNode);
        // SigningTime is parsed as an xsd:dateTime, with any time-zone offset in the text taken
        // into account when converting to a Date; malformed text throws IllegalArgumentException
        // and aborts construction.
        if (signingTimeNode != null)
        {
            log.debug("Found signingTime: " + signingTimeNode.getNodeValue());
            Date date = DatatypeConverter.parseDateTime( signingTimeNode.getNodeValue() ).getTime();
            setSignatureDate(date);
        }
        
        // extract the signature algorithm
        Node signatureAlgorithmNode = XPathAPI.selectSingleNode(responseNode,
                "moa:SignatureAlgorithm/text()", nsNode);
            // The algorithm text is stored verbatim, with no mapping or validation.
            if (signatureAlgorithmNode != null)
            {
                log.debug("Found signature algorithm: " + signatureAlgorithmNode.getNodeValue());
                final String signatureAlgorithm = signatureAlgorithmNode.getNodeValue();
                setSignatureAlgorithm(signatureAlgorithm);
            }
        
        // extract the signature check code:
        Node sigCheckNode = XPathAPI.selectSingleNode(responseNode,
            "moa:SignatureCheck/moa:Code/text()", nsNode);
        if (sigCheckNode != null) {
          log.debug("Found Signature Check code: "
              + sigCheckNode.getNodeValue());
          // Integer.parseInt rejects surrounding whitespace, so the code text must be digits only;
          // for example "0" becomes 0.
          setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
        }
        
        // extract FormCheckResult:
        String prefix = responseNode.getPrefix();
        
       if ( prefix == null
            || prefix.isEmpty() ) {
        prefix = "";
        
        } 
        
        // Each FormCheckResult element is visited in document order. An entry with both Name and
        // Code is handed to padesFormCheckResult, and an entry missing either is skipped without
        // error.
        NodeList formCheckResultNodes = XPathAPI.selectNodeList(responseNode, "moa:FormCheckResult", nsNode);
        if (formCheckResultNodes != null) {
          
          for (int i=0; i < formCheckResultNodes.getLength(); i++) {
        	  
        	  Node name = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + prefix + ":Name" );
        	  Node code = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./" + prefix + ":Code" );
        	  
        	 if (code != null && name != null) {
        		 // getTextContent returns the concatenated text of the element and all its
        		 // descendants, unlike the text() lookups used elsewhere.
        		 log.debug("Found FormCheckResult: Name: " + name.getTextContent() + ", Code: "
                         + code.getTextContent());
        	    padesFormCheckResult.setResult(name.getTextContent(), code.getTextContent());
        	  }      	  
          }          
        }             
        

        // extract the certificate check code:
        Node certCheckNode = XPathAPI.selectSingleNode(responseNode,
            "moa:CertificateCheck/moa:Code/text()", nsNode);
        // Same parsing rule as the signature check code; -1 remains when the response has no
        // CertificateCheck code.
        if (certCheckNode != null) {
          log.debug("Found Certificate Check code: "
              + certCheckNode.getNodeValue());
          setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
        }
        
           // extract the extended certificate check major code:
        Node extendedCertificateCheckMajorNode = XPathAPI.selectSingleNode(responseNode,
        		"moa:ExtendedCertificateCheck/moa:Major/moa:Code/text()", nsNode);
        // The major and minor codes are read independently, so one can be set while the other
        // stays -1.
        if (extendedCertificateCheckMajorNode != null) {
          log.debug("Found Extended Certificate Check Major code: "
              + extendedCertificateCheckMajorNode.getNodeValue());
          setExtendedCertificateCheckMajorCode(Integer.parseInt(extendedCertificateCheckMajorNode.getNodeValue()));
        }
        
        // extract the extended certificate check minor code:
        Node extendedCertificateCheckMinorNode = XPathAPI.selectSingleNode(responseNode,
        		"moa:ExtendedCertificateCheck/moa:Minor/moa:Code/text()", nsNode);
        if (extendedCertificateCheckMinorNode != null) {
          log.debug("Found Extended Certificate Check Mior code: "
              + extendedCertificateCheckMinorNode.getNodeValue());
          setExtendedCertificateCheckMinorCode(Integer.parseInt(extendedCertificateCheckMinorNode.getNodeValue()));
        }
        
        // whether the signature covers the full PDF
        Node signatureCoversFullPDFNode = XPathAPI.selectSingleNode(responseNode,
        		"moa:SignatureProperties/moa:SignatureCoversFullPDF/text()", nsNode);
        // Boolean.parseBoolean yields true only for "true" in any letter case; "1", "yes" or any
        // other text gives false.
        if (signatureCoversFullPDFNode != null) {
          log.debug("Found SignatureCoversFullPDF status: " + signatureCoversFullPDFNode.getNodeValue());
          setSignatureCoversFullPDF(Boolean.parseBoolean(signatureCoversFullPDFNode.getNodeValue()));
        }
        
        Node signatureByteRangeNode = XPathAPI.selectSingleNode(responseNode,
        		"moa:SignatureProperties/moa:SignatureByteRange/text()", nsNode);
        if (signatureByteRangeNode != null) {
          log.debug("Found Signature Byte Range: " + signatureByteRangeNode.getNodeValue());
          // The byte range is kept as the raw text from the response and is not parsed into
          // numbers.
          setSignatureByteRange(signatureByteRangeNode.getNodeValue());
        }
        
        
      }
      // Stored only after every lookup has succeeded; on an exception the constructor throws, so
      // no partly filled object reaches a caller.
      setVerifyCMSSignatureResponse(verifyCMSSignatureResponse);
    } catch (Exception e) {
    	e.printStackTrace();
      // The caught exception is passed into the client exception, so callers see a single checked
      // type for every parsing failure.
      throw new VerifyCMSSignatureClientException(e);
    }
  }

  @Override
  public String toString() {
    // Reflection lists every field, including the logger, the full response element and the
    // decoded certificate, so the output can be long.
    return ToStringBuilder.reflectionToString(this);
  }
  
  
  public Date getSignatureDate() {
	return signatureDate;
}

/**
 * Public, so callers can replace the time taken from moa:SigningTime.
 */
public void setSignatureDate(Date signatureDate) {
	this.signatureDate = signatureDate;
}

public List<String> getSignedFiles() {
	return signedFiles;
}

/**
 * The only way signedFiles gets a value, since parsing never fills it.
 */
public void setSignedFiles(List<String> signedFiles) {
	this.signedFiles = signedFiles;
}

  /**
   * Null unless the response carries TSLInformation with a TSLIssuerCountryCode text.
   */
  public String getTslIssuerCountryCode() {
    return tslIssuerCountryCode;
  }


  public String getServiceTypeStatus() {
    return serviceTypeStatus;
  }


  public String getServiceTypeIdentifier() {
    return serviceTypeIdentifier;
  }
  
  /**
   * Text of the Source attribute of moa:QualifiedCertificate, or null when the element or its
   * attribute is absent.
   */
  public String getQualifiedSource() {
      return qualifiedSource_;
    }

/**
 * These protected fields are written directly by the parsing constructor, since they have no
 * setters, and stay null when TSLInformation or the matching child is absent.
 */
protected String qualifiedSource_ = null;
protected String tslIssuerCountryCode = null;
protected String serviceTypeStatus = null;
protected String serviceTypeIdentifier = null;
protected List<String> qualifiers = null;
protected List<String> additionalServiceInformation = null;

/**
 * Returns the internal list itself, so changes made by a caller alter this result's state; null
 * when no Qualifiers element with children was found.
 */
public List<String> getQualifiers() {
    return qualifiers;
  }

  /**
   * Also returns the internal list; null when AdditionalServiceInformations is absent or has no
   * child nodes.
   */
  public List<String> getAdditionalServiceInformation() {
    return additionalServiceInformation;
  }

 

  /**
   * -1 when the response had no ExtendedCertificateCheck major code.
   */
  public int getExtendedCertificateCheckMajorCode() {
	return extendedCertificateCheckMajorCode;
} 
  
/**
 * Public, unlike the setters for the basic check codes, so callers can overwrite the parsed value.
 */
public void setExtendedCertificateCheckMajorCode(
    int extendedCertificateCheckMajorCode) {
  this.extendedCertificateCheckMajorCode = extendedCertificateCheckMajorCode;
}

/**
 * -1 when the response had no ExtendedCertificateCheck minor code, whether or not a major code was
 * present.
 */
public int getExtendedCertificateCheckMinorCode() {
	return extendedCertificateCheckMinorCode;
} 

public void setExtendedCertificateCheckMinorCode(
  int extendedCertificateCheckMinorCode) {
this.extendedCertificateCheckMinorCode = extendedCertificateCheckMinorCode;
}  
}
