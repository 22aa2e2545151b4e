package at.iaik.commons.moa.sp.multipart.asic;

/**
 * Thrown when a VerifyASICSignatureRequest fails, its reply cannot be read, or MOA SP answers
 * with an error code such as asic.0017 (the container cannot be read or holds no signature).
 */
public class VerifyASICSignatureClientException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * For failures that have a message but no cause, such as an error code MOA SP answers.
	 */
	public VerifyASICSignatureClientException(String message)
	{
		super(message);
	}

	public VerifyASICSignatureClientException(Exception cause)
	{
		super(cause);
	}

}
