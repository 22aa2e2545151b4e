package at.iaik.commons.moa.sp.multipart.cms;

/**
 * Thrown when a request to MOA SP fails or its reply cannot be read.
 */
public class VerifyCMSSignatureClientException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a cause is kept; the message becomes the cause's toString.
	 */
	public VerifyCMSSignatureClientException(Exception cause)
	{
		super(cause);
	}

}
