/*
 * Checks how ToStringUtil joins arrays, iterables and enumerations with a separator and an
 * optional quote, and how it writes bytes as lowercase hex.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ToStringUtilTest {

  @Test
  void joinsArraysIterablesAndEnumerations() {
    String[] array = { "a", null, "c" };
    assertEquals("a, null, c", ToStringUtil.toString(array));
    // A null element is written as the word null and is quoted like any other element.
    assertEquals("'a'; 'null'; 'c'", ToStringUtil.toString(array, "; ", "'"));
    assertEquals("1|SECONDS", ToStringUtil.toString(Arrays.<Object>asList(1, TimeUnit.SECONDS), "|"));
    assertEquals("x, y", ToStringUtil.toString(Collections.enumeration(Arrays.asList("x", "y"))));
    assertEquals("\"x\" \"y\"", ToStringUtil.toString(Collections.enumeration(Arrays.asList("x", "y")), " ", "\""));
    assertEquals("", ToStringUtil.toString(Collections.emptyList()));
    // A null iterable gives the text null, while an empty one gives an empty string.
    assertEquals("null", ToStringUtil.toString((Iterable<String>) null));
  }

  @Test
  void writesBytesAsHex() {
    byte[] data = { 0x00, 0x0a, (byte) 0xff };
    assertEquals("000aff", ToStringUtil.toString(data));
    assertEquals("00:0a:ff", ToStringUtil.toString(data, ":"));
    // The flag true drops leading zero bytes, yet an all-zero array keeps one "00"; a null
    // separator means none.
    assertEquals("0a ff", ToStringUtil.toString(data, " ", true));
    assertEquals("00", ToStringUtil.toString(new byte[] { 0, 0 }, null, true));
    assertEquals("", ToStringUtil.toString(new byte[0]));
  }

}
