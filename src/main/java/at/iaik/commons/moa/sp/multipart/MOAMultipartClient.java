package at.iaik.commons.moa.sp.multipart;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Sends a request to MOA SP as HTTP multipart/form-data: the SOAP envelope that
 * {@link #generateRequest()} gives in one part and, when set, the data object in the part named
 * <code>fileupload</code>, which the request refers to as <code>formdata:fileupload</code>.
 */
public abstract class MOAMultipartClient
{
	/**
	 * Logs under the runtime class, so a subclass's name appears in the log.
	 */
	private final Logger log = Logger.getLogger(this.getClass());
	private String endpointAddress;
	private byte[] dataObject;

	/**
	 * Both fields start null: without setDataObject no file part is sent, and without
	 * setEndpointAddress callers must pass an address.
	 */
	public MOAMultipartClient() throws ClientException
	{
		super();
		this.endpointAddress = null;
		this.dataObject = null;
	}

	/**
	 * @return the SOAP envelope of the request.
	 * @throws MOAMultipartClientException
	 *             if the data of the request is incomplete.
	 */
	public abstract String generateRequest() throws MOAMultipartClientException;

	/**
	 * @return the value of the SOAPAction header.
	 */
	public abstract String getSOAPAction();

	/**
	 * Posts the request to the given address and parses the reply, a SOAP fault as well.
	 * 
	 * @param address
	 *            the address of the MOA SP endpoint.
	 * @return the document element of the reply.
	 * @throws MOAMultipartClientException
	 *             if the request cannot be made or sent, or the reply is no XML.
	 */
	public Element sendRequest(String address) throws MOAMultipartClientException
	{
		// Outside the try: invalid data fails before any connection opens, and its
		// MOAMultipartClientException passes unwrapped.
		String request = this.generateRequest();
		// The boundary must not occur in any part; "----MOAMultipart" plus 32 hex digits gives 48
		// characters.
		String boundary = "----MOAMultipart" + UUID.randomUUID().toString().replace("-", "");
		try
		{
			// The whole body is built in memory first, so its exact length is known for
			// fixed-length streaming.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writePart(body, boundary, "form-data; name=\"xmlrequest\"", "text/xml; charset=UTF-8",
					request.getBytes(StandardCharsets.UTF_8));
			// A null or empty data object sends no fileupload part.
			if (MiscUtil.isNotEmpty(this.dataObject))
			{
				writePart(body, boundary, "form-data; name=\"fileupload\"; filename=\"fileupload\"",
						"application/octet-stream", this.dataObject);
			}
			// The closing delimiter ends with "--" and marks the end of the multipart body.
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
			log.debug("Sending " + this.getSOAPAction() + " to " + address);
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("SOAPAction", this.getSOAPAction());
			// Sends a Content-Length of exactly body.size() bytes without chunking; writing any
			// other count fails.
			connection.setFixedLengthStreamingMode(body.size());
			try (OutputStream out = connection.getOutputStream())
			{
				body.writeTo(out);
			}
			// A SOAP fault comes with an error status; its envelope is parsed all the same.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// A null resource is allowed here; disconnect runs even when parsing fails.
			try (in)
			{
				return XMLUtil.parseXML(in).getDocumentElement();
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			// Every failure after validation, such as a bad URL, an I/O error or a reply that is
			// no XML, becomes one checked exception.
			throw new MOAMultipartClientException(e);
		}
	}

	/**
	 * Each part is "--boundary", the header lines, an empty line, the content and a CRLF; headers
	 * are written as ISO-8859-1.
	 */
	private static void writePart(OutputStream out, String boundary, String disposition, String contentType, byte[] content) throws IOException
	{
		out.write(("--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\nContent-Type: " + contentType + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(content);
		// This CRLF ends the content and comes before the next delimiter, as multipart/form-data
		// requires.
		out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * @return the address of the MOA SP endpoint that requests go to by default.
	 */
	public String getEndpointAddress()
	{
		return this.endpointAddress;
	}

	/**
	 * @param endpointAddress
	 *            the address of the MOA SP endpoint that requests go to by default.
	 */
	public void setEndpointAddress(String endpointAddress)
	{
		// Used when no address is passed, e.g. by sendVerifyASICSignatureRequest().
		this.endpointAddress = endpointAddress;
	}

	/**
	 * @return the data object sent in the part <code>fileupload</code>, or null.
	 */
	public byte[] getDataObject()
	{
		return this.dataObject;
	}

	/**
	 * @param dataObject
	 *            the data object to send in the part <code>fileupload</code>, e.g. the content of a
	 *            detached signature.
	 */
	public void setDataObject(byte[] dataObject)
	{
		// The array is kept as given, so changes made before sending are sent.
		this.dataObject = dataObject;
	}

}
