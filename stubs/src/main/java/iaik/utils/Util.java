/*
 * Stand-in for the iaik.utils.Util helpers of an outside library that no registry serves: only the
 * members that the commons library calls, handing on to java.util.Base64.
 */
package iaik.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Util {

  private Util() {
  }

  /**
   * Decodes Base64 text; line breaks and other white space are skipped, every other character
   * outside the Base64 alphabet is refused.
   */
  public static byte[] Base64Decode(byte[] base64) throws Base64Exception {
    try {
      return Base64.getDecoder().decode(new String(base64, StandardCharsets.ISO_8859_1).replaceAll("\\s", ""));
    } catch (IllegalArgumentException e) {
      throw new Base64Exception(e.getMessage());
    }
  }

  public static String toBase64String(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

}
