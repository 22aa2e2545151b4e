/*
 * Stand-in of an outside library that no registry serves: Base64 decoding, handed on to the
 * JDK's MIME decoder (which skips line breaks).
 */
package iaik.ixsil.util;

import java.util.Base64;

public final class Utils {

  private Utils() {
  }

  /**
   * @param base64 Base64 text, line breaks allowed.
   * @return the decoded bytes.
   */
  public static byte[] base64Decode(byte[] base64) {
    return Base64.getMimeDecoder().decode(base64);
  }

}
