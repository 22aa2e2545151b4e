package at.iaik.commons.util;

import java.util.Base64;

/**
 * Converts binary data to text.
 */
public final class ConvertUtil {

  /**
   * Hidden Constructor.
   */
  private ConvertUtil() {
    // NOTHING TO DO
  }

  /**
   * @return the bytes as lowercase hex digits, two a byte.
   */
  public static String bin2Hex(byte[] in) {
    return ToStringUtil.toString(in);
  }

  /**
   * @return the bytes Base64 encoded in one line.
   */
  public static String toBase64String(byte[] data) {
    // One line without breaks, unlike MIME Base64; {1, 2, 3} gives "AQID", and null throws
    // NullPointerException.
    return Base64.getEncoder().encodeToString(data);
  }

}
