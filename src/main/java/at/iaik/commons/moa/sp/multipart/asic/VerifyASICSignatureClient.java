package at.iaik.commons.moa.sp.multipart.asic;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;

/**
 * Builds a MOA VerifyASICSignatureRequest as a SOAP string and sends it through the multipart
 * client; the ASiC container and the trustProfileID are required.
 */
public class VerifyASICSignatureClient extends MOAMultipartClient implements ValidData
{

  /**
   * SOAP request template for a VerifyASICSignatureRequest:
   *   {0} Base64 encoded ASiC container;
   *   {1} TrustProfileID.
   */
  private static final String TEMPLATE_VERIFY_ASIC_SIGNATURE_REQUEST_TEMPLATE = 
           "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
           + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
           + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
           + "<soapenv:Body>" 
           + "<moa:VerifyASICSignatureRequest" 
           + " xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\">" 
           + "<moa:ASICSignature>{0}</moa:ASICSignature>"
           + "<moa:TrustProfileID>{1}</moa:TrustProfileID>" 
           + "</moa:VerifyASICSignatureRequest>" 
           + "</soapenv:Body>" 
           + "</soapenv:Envelope>";

  /**
   * Both values are required; validateData rejects null or empty ones.
   */
  private String trustProfileID;
  private byte[] asicContainer;

  /**
   * Constructor for VerifyASICSignatureClient
   * @throws ClientException 
   *           Exception thrown by super.
   */
  public VerifyASICSignatureClient() throws ClientException
  {
    super();
    this.asicContainer = null;
    this.trustProfileID = null;
  }

  /**
   * @see at.iaik.commons.moa.sp.multipart.MOAMultipartClient#generateRequest()
   */
  @Override
  public String generateRequest() throws MOAMultipartClientException 
  {
    try 
    {
      // Validating first keeps the template from being filled with "null" and keeps toBase64String
      // from getting a null array.
      this.validateData();
    } 
    catch (InvalidDataException e)
    {
      throw new MOAMultipartClientException(e);
    }
    // Base64 holds only letters, digits, "+", "/" and "=", so the container is safe in the XML;
    // {1, 2, 3} gives <moa:ASICSignature>AQID</moa:ASICSignature>. An apostrophe added to the
    // template would be read by MessageFormat as a quote.
    return MessageFormat.format(TEMPLATE_VERIFY_ASIC_SIGNATURE_REQUEST_TEMPLATE,
        ConvertUtil.toBase64String(this.asicContainer), this.trustProfileID);
  }

  /**
   * @see at.iaik.commons.moa.sp.multipart.MOAMultipartClient#getSOAPAction()
   */
  @Override
  public String getSOAPAction()
  {
    return "VerifyASICSignatureAction";
  }

  /**
   * @see at.iaik.commons.data.ValidData#validateData()
   */
  @Override
  public void validateData()
          throws InvalidDataException
  {
    // The container is checked first, so when both values are missing its message is the one
    // thrown.
    if (MiscUtil.isEmpty(this.asicContainer))
    {
      throw new InvalidDataException("ASiC container must not be null or empty.");
    }

    if (MiscUtil.isEmpty(this.trustProfileID))
    {
      throw new InvalidDataException("Trustprofile id must not be null or empty.");
    }
  }

  /**
   * @return 
   *           The parsed response.
   * @throws VerifyASICSignatureClientException 
   *           Wraps all exceptions which occur while generating or sending the request.
   */
  public VerifyASICSignatureResponse sendVerifyASICSignatureRequest() throws VerifyASICSignatureClientException
  {
    // Needs setEndpointAddress beforehand; otherwise null is passed on as the address.
    return this.sendVerifyASICSignatureRequest(getEndpointAddress());
  }

  /**
   * @param address 
   *          The address to use.
   * @throws VerifyASICSignatureClientException 
   *           Wraps all exceptions which occur while generating or sending the request.
   * @return 
   *           The parsed VerifyASICSignatureResponse.
   */
  public VerifyASICSignatureResponse sendVerifyASICSignatureRequest(String address) throws VerifyASICSignatureClientException
  {
    try
    {
      // The container travels Base64-encoded inside the envelope; a fileupload part is added only
      // if setDataObject was called.
      return new VerifyASICSignatureResponse(super.sendRequest(address));
    }
    catch (VerifyASICSignatureClientException e)
    {
      // The response constructor can throw this type; it passes on unwrapped, so callers see its
      // own message.
      throw e;
    }
    catch (Exception e)
    {
      // Anything else, such as a failed send, is wrapped so callers handle a single type.
      throw new VerifyASICSignatureClientException(e);
    }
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
   * @param asicContainer
   *          the bytes of the ASiC container to verify
   */
  public void setAsicContainer(byte[] asicContainer)
  {
    this.asicContainer = asicContainer;
  }
}
