package at.iaik.commons.moa.sp.multipart.pdf;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a MOA VerifyPDFSignatureRequest as a SOAP string and sends it through the multipart
 * client; pdfSignature and trustProfileID are required, all other fields are optional.
 */
@SuppressWarnings("serial")
public class VerifyPDFSignatureClient extends MOAMultipartClient implements ValidData
{

  /**
   * The leading space keeps the attribute apart from the element name; when no signatories are
   * set, {0} becomes "" and only the template's own space remains.
   */
  private static final String TEMPLATE_0_SIGNATORIES = " Signatories=\"{0}\"";
  private static final String TEMPLATE_1_SIGNING_TIME = "<moa:DateTime>{0}</moa:DateTime>";
  private static final String TEMPLATE_3_DATA_OBJECT = "<moa:DataObject>"
          + "<moa:Content Reference=\"formdata:fileupload\"/>" + "</moa:DataObject>";

  /**
   * SOAP request template for a VerifyPDFSignatureRequest:
   *   {0} Signatories attribute (optional);
   *   {1} DateTime element (optional);
   *   {2} ExtendedValidation;
   *   {3} Base64 encoded PDF signature;
   *   {4} TrustProfileID.
   */
  private static final String TEMPLATE_VERIFY_PDF_SIGNATURE_REQUEST_TEMPLATE = 
           "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
           + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
           + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
           + "<soapenv:Body>" 
           + "<moa:VerifyPDFSignatureRequest" 
           + " xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\"" 
           + " {0}>" /*Attribute Signatories (optional)*/
           + "{1}" /*DateTime (optional)*/
           + "<moa:ExtendedValidation>{2}</moa:ExtendedValidation>" 
           + "<moa:PDFSignature>{3}</moa:PDFSignature>"
           + "<moa:TrustProfileID>{4}</moa:TrustProfileID>" 
           + "</moa:VerifyPDFSignatureRequest>" 
           + "</soapenv:Body>" 
           + "</soapenv:Envelope>";

  private Date dateOfVerification;
  private String trustProfileID;
  private byte[] pdfSignature;
  /**
   * A TreeSet drops duplicates and keeps the entries sorted, so the Signatories attribute is the
   * same for the same set whatever order the entries were added in.
   */
  private java.util.TreeSet<String> signatories;
  private boolean extendedValidation;

  /**
   * Constructor for VerifyPDFSignatureClient
   * @throws ClientException 
   *           Exception thrown by super.
   */
  public VerifyPDFSignatureClient() throws ClientException
  {
    super();
    this.signatories = new TreeSet<String>();
    this.dateOfVerification = null;
    this.pdfSignature = null;
    this.trustProfileID = null;
    this.extendedValidation = false;
  }

  /**
   * @see at.iaik.commons.moa.sp.multipart.MOAMultipartClient#generateRequest()
   */
  @Override
  public String generateRequest() throws MOAMultipartClientException 
  {
    try 
    {
      // Validation comes first, so a missing signature or trust profile fails here and no request
      // string is built.
      this.validateData();
    } 
    catch (InvalidDataException e)
    {
      throw new MOAMultipartClientException(e);
    }
    
    MessageFormat request = new MessageFormat(TEMPLATE_VERIFY_PDF_SIGNATURE_REQUEST_TEMPLATE);
    // Only indices 0 to 4 are used by the template; the sixth slot stays null and is never read.
    Object[] args = new Object[6];
    
    if(!this.signatories.isEmpty()) 
    {
      // Entries are joined by single spaces, e.g. {"1","3"} gives Signatories="1 3"; the values
      // are inserted without XML escaping.
      String signatoryString = StringUtils.join(this.signatories, " ");
      args[0] = MessageFormat.format(TEMPLATE_0_SIGNATORIES, signatoryString);
    } 
    else
    {
      args[0] = "";
    }
    
    if(this.dateOfVerification != null)
    {
      // The DateTime element is left out entirely when no date is set, and it is only emitted when
      // one is.
      args[1] = MessageFormat.format(TEMPLATE_1_SIGNING_TIME, DateTimeUtil.formatXMLDateTimeString(this.dateOfVerification));
    }
    else {
      args[1] = "";
    }

    // MessageFormat renders the boolean as "true" or "false", which are the forms the XML boolean
    // type expects.
    args[2] = this.extendedValidation;
    // The PDF bytes travel inline as Base64 text inside PDFSignature, so the request grows to
    // about 4/3 of the PDF size.
    args[3] = ConvertUtil.toBase64String(this.pdfSignature);
    // trustProfileID is inserted as is, with no XML escaping.
    args[4] = this.trustProfileID;

    String filledTemplate = request.format(args);
    return filledTemplate;
  }

  /**
   * @see at.iaik.commons.moa.sp.multipart.MOAMultipartClient#getSOAPAction()
   */
  @Override
  public String getSOAPAction()
  {
    return "VerifyPDFSignatureAction";
  }

  /**
   * @see at.iaik.commons.data.ValidData#validateData()
   */
  @Override
  public void validateData()
          throws InvalidDataException
  {
    if (MiscUtil.isEmpty(this.pdfSignature))
    {
      // The check treats null and zero-length arrays alike; the message says CMS even though this
      // is the PDF signature field.
      throw new InvalidDataException("CMS signature data must not be null or empty.");
    }

    if (MiscUtil.isEmpty(this.trustProfileID))
    {
      throw new InvalidDataException("Trustprofile id must not be null or empty.");
    }
  }

  /**
   * 
   * @return 
   *           The parsed response.
   * @throws VerifyCMSSignatureClientException 
   *           Wraps all exceptions which occur while generating or sending the request.
   */
  public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest() throws VerifyCMSSignatureClientException
  {
    return this.sendVerifyPDFSignatureRequest(getEndpointAddress());
  }

  /**
   * 
   * @param address 
   *          The address to use.
   * @throws VerifyCMSSignatureClientException 
   *           Wraps all exceptions which occur while generating or sending the request.
   * @return 
   *           The parsed VerifyPDFSignatureResponse.
   */
  public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest(String address) throws VerifyCMSSignatureClientException
  {
    VerifyPDFSignatureResponse result;
    try
    {
      // Every failure, whether from sending or from parsing the response, is wrapped in the CMS
      // client exception type that this method declares.
      result = new VerifyPDFSignatureResponse(super.sendRequest(address));
      // The verification date is not in the server reply, so it is copied from this request
      // onto each result.
      for (PDFSignatureResult pdfSignatureResult : result.getPdfSignatureResults())
      {
        pdfSignatureResult.setDateOfVerification(this.dateOfVerification);
      }
    }
    catch (Exception e)
    {
      throw new VerifyCMSSignatureClientException(e);
    }
    return result;
  }

  /**
   * Returns the trustProfileID.
   * 
   * @return String
   */
  public String getTrustProfileID()
  {
    return this.trustProfileID;
  }

  /**
   * Sets the trustProfileID.
   * 
   * @param trustProfileID
   *          The trustProfileID to set
   */
  public void setTrustProfileID(String trustProfileID)
  {
    this.trustProfileID = trustProfileID;
  }

  /**
   * @return the pdfSignature
   */
  public byte[] getPdfSignature()
  {
    return this.pdfSignature;
  }

  /**
   * @param pdfSignature
   *          the pdfSignature to set
   */
  public void setPdfSignature(byte[] pdfSignature)
  {
    this.pdfSignature = pdfSignature;
  }

  /**
   * @return the extendedValidation
   */
  public boolean isExtendedValidation()
  {
    return this.extendedValidation;
  }

  /**
   * @param extendedValidation
   *          the extendedValidation to set
   */
  public void setExtendedValidation(boolean extendedValidation)
  {
    this.extendedValidation = extendedValidation;
  }

  /**
   * @return the dateOfVerification
   */
  public Date getDateOfVerification()
  {
    return this.dateOfVerification;
  }

  /**
   * @param dateOfVerification
   *          the dateOfVerification to set
   */
  public void setDateOfVerification(Date dateOfVerification)
  {
    this.dateOfVerification = dateOfVerification;
  }

  /**
   * @return the signatories
   */
  public java.util.TreeSet<String> getSignatories()
  {
    return this.signatories;
  }

  /**
   * @param signatories
   *          The signatories to set.
   */
  public void setSignatories(java.util.TreeSet<String> signatories)
  {
    this.signatories = signatories;
  }
  
  /**
   * Sets the signators. This method removes the previous signators.
   * 
   * @param signatorIndices 
   *          The signators.
   */
  public void setSignator(String...signatorIndices)
  {
    this.signatories = new TreeSet<String>();
    // A null varargs array makes Arrays.asList throw; calling with no arguments leaves an empty
    // set, so the Signatories attribute is then omitted.
    signatories.addAll(Arrays.asList(signatorIndices));
  }
  
  /**
   * Adds a signators to the current signators.
   * 
   * @param signatorIndices 
   *          The signators to add.
   */
  public void addSignator(String...signatorIndices)
  {
    // Adding a value that is already present has no effect, because the set holds each signatory
    // once.
    this.signatories.addAll(Arrays.asList(signatorIndices));
  }
}
