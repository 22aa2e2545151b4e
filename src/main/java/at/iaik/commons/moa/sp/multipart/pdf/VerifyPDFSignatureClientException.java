package at.iaik.commons.moa.sp.multipart.pdf;

/**
 * Thrown when a request to MOA SP fails or its reply cannot be read.
 */
public class VerifyPDFSignatureClientException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a cause is kept; the message becomes the cause's toString.
	 */
	public VerifyPDFSignatureClientException(Exception cause)
	{
		super(cause);
	}

}
