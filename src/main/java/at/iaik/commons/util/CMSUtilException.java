package at.iaik.commons.util;

/**
 * A checked exception of {@link CMSUtil}, e.g. for data that cannot be parsed as MIME message.
 */
public class CMSUtilException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Wraps the cause, e.g. a MIME parse failure; the message is its toString.
   */
  public CMSUtilException(Throwable cause) {
    super(cause);
  }

}
