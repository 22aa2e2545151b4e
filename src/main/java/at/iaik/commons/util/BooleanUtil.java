package at.iaik.commons.util;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Reads boolean values from text ("true", "yes", "on", "y", "t", "1" and their opposites,
 * ignoring case).
 */
public final class BooleanUtil {

  /**
   * Hidden Constructor.
   */
  private BooleanUtil() {
    // NOTHING TO DO
  }

  /**
   * @return true if the text means true.
   */
  public static boolean meansTrue(String value) {
    // Trimmed first, so " yes " counts; null or unknown text gives null, which is not TRUE.
    return BooleanUtils.toBooleanObject(value == null ? null : value.trim()) == Boolean.TRUE;
  }

  /**
   * @return true if the text means either true or false.
   */
  public static boolean meansTrueOrFalse(String value) {
    // Text such as "maybe" or null gives false.
    return BooleanUtils.toBooleanObject(value == null ? null : value.trim()) != null;
  }

}
