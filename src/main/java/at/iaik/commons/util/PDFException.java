package at.iaik.commons.util;

/**
 * A checked exception of {@link PDFUtil}, e.g. for a PDF that cannot be created from XML and an
 * XSL-FO stylesheet.
 */
public class PDFException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Only wraps a cause; the details of the failure are carried by the wrapped exception.
   */
  public PDFException(Exception cause) {
    super(cause);
  }

}
