package at.iaik.commons;

/**
 * Constants of this library.
 */
public final class CommonsIAIKConstants {

  /**
   * ETSI XAdES namespace URI (v1.1.1).
   */
  public static final String NS_URI_ETSI_V1_1_1 = "http://uri.etsi.org/01903/v1.1.1#";

  /**
   * ETSI XAdES namespace URI (v1.2.2).
   */
  public static final String NS_URI_ETSI_V1_2_2 = "http://uri.etsi.org/01903/v1.2.2#";

  /**
   * ETSI XAdES namespace URI (v1.3.2).
   */
  public static final String NS_URI_ETSI_V1_3_2 = "http://uri.etsi.org/01903/v1.3.2#";

  /**
   * All known ETSI XAdES namespace URIs, newest first.
   */
  public static final String[] NS_URI_ETSI_ALL = { NS_URI_ETSI_V1_3_2, NS_URI_ETSI_V1_2_2, NS_URI_ETSI_V1_1_1 };

  /**
   * Holds only constants; the private constructor keeps the class from being instantiated or
   * subclassed.
   */
  private CommonsIAIKConstants() {
  }

}
