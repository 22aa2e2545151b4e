package at.iaik.commons.moa.sp.multipart.cms;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Builds a VerifyCMSSignatureRequest SOAP envelope for MOA SP and parses the reply. The CMS
 * signature and trust profile ID are required; signatories, verification date, data object and
 * extended validation are optional.
 */
public class VerifyCMSSignatureClient extends MOAMultipartClient implements ValidData
{
	private static final String TEMPLATE_0_SIGNATORIES = " Signatories=\"{0}\"";
	private static final String TEMPLATE_1_SIGNING_TIME = "<moa:DateTime>{0}</moa:DateTime>";
	private static final String TEMPLATE_3_DATA_OBJECT = "<moa:DataObject><moa:Content Reference=\"formdata:fileupload\"/></moa:DataObject>";
	/**
	 * Placeholders are filled by position in generateRequest: {0} signatories attribute, {1}
	 * DateTime element, {2} base64 signature, {3} DataObject element, {4} trust profile ID, {5}
	 * extended validation flag. The element order here is the order the request is sent in, so
	 * keep it when editing.
	 */
	private static final String TEMPLATE_VERIFY_CMS_SIGNATURE_REQUEST_TEMPLATE = 
		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + 
			"<soapenv:Body>" + 
				"<moa:VerifyCMSSignatureRequest{0} xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\">" + 
					"{1}" + 
					"<moa:ExtendedValidation>{5}</moa:ExtendedValidation>" +
					"<moa:CMSSignature>{2}</moa:CMSSignature>" + 
					"{3}" + 
					"<moa:TrustProfileID>{4}</moa:TrustProfileID>" +
				"</moa:VerifyCMSSignatureRequest>" + 
			"</soapenv:Body>" + 
		"</soapenv:Envelope>";

	private Date dateOfVerification;
	private String trustProfileID;
	private byte[] cmsSignature;
	/**
	 * A TreeSet, so indices are unique and sent in ascending order, e.g. addSignator(3, 1, 3)
	 * yields Signatories="1 3".
	 */
	private TreeSet<Integer> signatories = new TreeSet<Integer>();
	private boolean extendedValidation;	

	public VerifyCMSSignatureClient() throws ClientException
	{
		super();
		this.dateOfVerification = null;
		this.cmsSignature = null;
		this.trustProfileID = null;
		this.extendedValidation = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.iaik.commons.moa.sp.multipart.MOAMultipartClient#generateRequest()
	 */
	@Override
	public String generateRequest() throws MOAMultipartClientException
	{
		try
		{
			// Validation runs first, so a missing signature or trust profile never reaches the
			// template and is reported as a MOAMultipartClientException.
			this.validateData();
		}
		catch (InvalidDataException e)
		{
			throw new MOAMultipartClientException(e);
		}
		MessageFormat request = new MessageFormat(TEMPLATE_VERIFY_CMS_SIGNATURE_REQUEST_TEMPLATE);
		Object[] args = new Object[6];
		// With no indices the attribute is left out entirely rather than sent empty.
		if (!this.signatories.isEmpty())
		{
			StringBuffer buffer = new StringBuffer();
			for (Iterator<Integer> it = this.signatories.iterator(); it.hasNext();)
			{
				Integer index = it.next();
				buffer.append(index);
				if (it.hasNext())
				{
					buffer.append(" ");
				}
			}
			args[0] = MessageFormat.format(TEMPLATE_0_SIGNATORIES, buffer.toString());
		}
		else
		{
			// Optional parts get an empty string, not null, because MessageFormat would print a
			// null argument as the text "null".
			args[0] = "";
		}
		if (this.dateOfVerification != null)
		{
			args[1] = MessageFormat.format(TEMPLATE_1_SIGNING_TIME, DateTimeUtil.formatXMLDateTimeString(this.dateOfVerification));
		}
		else
		{
			args[1] = "";
		}
		args[2] = ConvertUtil.toBase64String(this.cmsSignature);
		// The DataObject only refers to the form upload part, so it is added only when the
		// multipart data object is not empty.
		if (MiscUtil.isNotEmpty(this.getDataObject()))
		{
			args[3] = TEMPLATE_3_DATA_OBJECT;
		}
		else
		{
			args[3] = "";
		}
		args[4] = this.trustProfileID;
		// MessageFormat renders the Boolean as "true" or "false".
		args[5] = this.extendedValidation;
		String filledTemplate = request.format(args);
		return filledTemplate;
	}

	/**
	 * Sends a <code>VerifyCMSSignatureRequest</code> to the MOA SP endpoint
	 * returned by {@link MOAMultipartClient#getEndpointAddress()}.
	 * 
	 * @return a <code>VerifyCMSSignatureResponse</code>.
	 * @throws VerifyCMSSignatureClientException
	 *             if the service is unavailable or another exception occurs.
	 */
	public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest() throws VerifyCMSSignatureClientException
	{
		return this.sendVerifyCMSSignatureRequest(this.getEndpointAddress());
	}

	/**
	 * Sends a <code>VerifyCMSSignatureRequest</code> to the given MOA SP
	 * endpoint.
	 * 
	 * @param address
	 *            the address of the MOA SP endpoint to which the request shall
	 *            be sent.
	 * @return a <code>VerifyCMSSignatureResponse</code>.
	 * @throws VerifyCMSSignatureClientException
	 *             if the service is unavailable or another exception occurs.
	 */
	public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest(String address) throws VerifyCMSSignatureClientException
	{
		try
		{
			// The verification date is not in the server reply, so it is copied from this request
			// onto the response.
			VerifyCMSSignatureResponse result = new VerifyCMSSignatureResponse(this.sendRequest(address));
			result.setDateOfVerification(this.dateOfVerification);
			return result;
		}
		catch (Exception e)
		{
			throw new VerifyCMSSignatureClientException(e);
		}
	}

	/**
	 * @param dateOfVerification
	 *            the dateOfVerification to set
	 */
	public void setDateOfVerification(Date dateOfVerification)
	{
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Adds the given indices to the list of indices of signatories to be
	 * validated.
	 * 
	 * @param signatorIndices
	 *            the indices of the signatories to be validated.
	 */
	public void addSignator(int... signatorIndices)
	{
		// Adds to the current set; duplicates are ignored by the set.
		this.signatories.addAll(Arrays.asList(ArrayUtils.toObject(signatorIndices)));
	}

	/**
	 * @param id
	 *            the trustProfileID to set
	 */
	public void setTrustProfileID(String id)
	{
		this.trustProfileID = id;
	}

	/**
	 * @param cmsSignature
	 *            the cmsSignature to set
	 */
	public void setCMSSignature(byte[] cmsSignature)
	{
		this.cmsSignature = cmsSignature;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.data.ValidData#validateData()
	 */
	@Override
	public void validateData() throws InvalidDataException
	{
		// Both checks fail on null as well as on empty values.
		if (MiscUtil.isEmpty(this.cmsSignature))
		{
			throw new InvalidDataException("CMS signature data must not be null or empty.");
		}
		if (MiscUtil.isEmpty(this.trustProfileID))
		{
			throw new InvalidDataException("Trustprofile id must not be null or empty.");
		}
	}

	/**
	 * Sets the signatories whose signatures should be verified.
	 * 
	 * @param signatorIndices
	 *            the indices of the signatories to be verified.
	 */
	public void setSignator(int... signatorIndices)
	{
		// Replaces any indices set earlier, unlike addSignator; with no arguments it clears the
		// set.
		this.signatories = new TreeSet<Integer>();
		this.signatories.addAll(Arrays.asList(ArrayUtils.toObject(signatorIndices)));
	}

	public boolean isExtendedValidation()
	{
		return this.extendedValidation;
	}

	public void setExtendedValidation(boolean extendedValidation)
	{
		this.extendedValidation = extendedValidation;
	}

	/**
	 * Returns "VerifyCMSSignatureAction"
	 */
	@Override
	public String getSOAPAction()
	{
		return "VerifyCMSSignatureAction";
	}

}
