package at.iaik.commons.moa.sp.multipart;

/**
 * Thrown when a multipart request to MOA SP cannot be made, sent or its reply read.
 */
public class MOAMultipartClientException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only a cause is kept; the message becomes the cause's toString.
	 */
	public MOAMultipartClientException(Exception cause)
	{
		super(cause);
	}

}
