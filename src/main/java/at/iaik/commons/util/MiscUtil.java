package at.iaik.commons.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.text.StrSubstitutor;
import org.w3c.dom.NodeList;

import at.iaik.commons.data.Empty;
import at.iaik.commons.helper.EnhancedStrLookup;

/**
 * Miscellaneous helpers: emptiness checks, argument assertions and small array helpers. A
 * <code>null</code> always counts as empty.
 */
public final class MiscUtil {

  /** The ISO 3166-1 alpha-2 country codes known to the JDK. */
  private static final Set<String> ISO_COUNTRY_CODES = new TreeSet<String>(Arrays.asList(Locale.getISOCountries()));

  /**
   * Hidden Constructor.
   */
  private MiscUtil() {
    // NOTHING TO DO
  }

  public static boolean isEmpty(String s) {
    // Only the length counts, so "  " is not empty.
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(byte[] data) {
    return data == null || data.length == 0;
  }

  public static boolean isEmpty(Object[] array) {
    // An array that holds only nulls is not empty.
    return array == null || array.length == 0;
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * Also for {@link java.util.Properties}.
   */
  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  public static boolean isEmpty(NodeList nodeList) {
    return nodeList == null || nodeList.getLength() == 0;
  }

  public static boolean isEmpty(Empty object) {
    // Apart from null, emptiness is decided by the object itself.
    return object == null || object.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isNotEmpty(byte[] data) {
    return !isEmpty(data);
  }

  public static boolean isNotEmpty(Object[] array) {
    return !isEmpty(array);
  }

  public static boolean isNotEmpty(NodeList nodeList) {
    return !isEmpty(nodeList);
  }

  public static boolean isNotEmpty(Empty object) {
    return !isEmpty(object);
  }

  /**
   * @return true if every given string is empty (also when none is given).
   */
  public static boolean areAllEmpty(String... strings) {
    // Both a null array and no arguments give true.
    if (strings != null) {
      for (String s : strings) {
        if (isNotEmpty(s)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @return true if every given object is <code>null</code> (also when none is given).
   */
  public static boolean areAllNull(Object... objects) {
    if (objects != null) {
      for (Object o : objects) {
        if (o != null) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @return true if at least one of the given strings is not empty.
   */
  public static boolean isAnyNotEmpty(String... strings) {
    // No arguments give false.
    return !areAllEmpty(strings);
  }

  /**
   * @throws NullPointerException naming the argument, if the object is <code>null</code>.
   */
  public static void assertNotNull(Object object, String name) {
    if (object == null) {
      // assertNotNull(null, "uri") throws NullPointerException with "uri must not be null."
      throw new NullPointerException(name + " must not be null.");
    }
  }

  /**
   * @throws NullPointerException naming the argument, if the string is <code>null</code>.
   * @throws IllegalArgumentException naming the argument, if the string is empty.
   */
  public static void assertNotEmpty(String s, String name) {
    // Null gets NullPointerException and "" gets IllegalArgumentException; whitespace passes.
    assertNotNull(s, name);
    if (s.length() == 0) {
      throw new IllegalArgumentException(name + " must not be empty.");
    }
  }

  /**
   * @return true if the array holds an element equal to the value.
   */
  public static <T> boolean in(T value, T[] array) {
    if (array != null) {
      for (T element : array) {
        // A null value matches a null element; otherwise the value's equals decides.
        if (value == null ? element == null : value.equals(element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return true if the array holds a string equal to the value, ignoring case.
   */
  public static boolean inIgnoreCase(String value, String[] array) {
    if (array != null) {
      for (String element : array) {
        if (value == null ? element == null : value.equalsIgnoreCase(element)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Gives the text that follows "Allowed value" in a message listing the array's values.
   *
   * @return " is " for one value, "s are " for more.
   */
  public static String isAre(Object[] array) {
    // A null or empty array also gives "s are": "Allowed value" + isAre({"a"}) gives "Allowed
    // value is ", and two values give "Allowed values are ".
    return array != null && array.length == 1 ? " is " : "s are ";
  }

  /**
   * Trims each string of the array in place; <code>null</code> elements stay.
   *
   * @return the given array.
   */
  public static String[] trim(String[] strings) {
    if (strings != null) {
      for (int i = 0; i < strings.length; i++) {
        if (strings[i] != null) {
          // Changes the caller's array; the return value is only for chaining.
          strings[i] = strings[i].trim();
        }
      }
    }
    return strings;
  }

  /**
   * Joins the objects' strings with the delimiter, each wrapped in the around text, e.g.
   * toString(", ", "\"", 1, 2) gives <code>"1", "2"</code>.
   */
  @SafeVarargs
  public static <T> String toString(String delimiter, String around, T... objects) {
    return ToStringUtil.toString(objects, delimiter, around);
  }

  /**
   * Replaces each <code>${name}</code> with the system property of that name, else the environment
   * variable; unknown names stay.
   */
  @SuppressWarnings("deprecation")
  public static String substituteSysProps(String value) {
    if (value == null) {
      return null;
    }
    // "${user.home}/x" becomes the home directory plus "/x"; "${nosuchname}" stays as written.
    return new StrSubstitutor(new EnhancedStrLookup()).replace(value);
  }

  /**
   * @return the string without trailing slashes.
   */
  public static String removeSucceedingSlash(String s) {
    if (s == null) {
      return null;
    }
    int end = s.length();
    // All trailing slashes go: "a//" gives "a", and "/" gives "".
    while (end > 0 && s.charAt(end - 1) == '/') {
      end--;
    }
    return s.substring(0, end);
  }

  /**
   * @return the greatest non-null element, or <code>null</code> if there is none.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static Comparable max(Comparable[] array) {
    Comparable result = null;
    if (array != null) {
      for (Comparable c : array) {
        // Nulls are skipped; only a strictly greater element replaces the result, so on a tie the
        // first stays. Elements that cannot be compared to each other throw ClassCastException.
        if (c != null && (result == null || c.compareTo(result) > 0)) {
          result = c;
        }
      }
    }
    return result;
  }

  /**
   * Tells whether the code is an ISO 3166-1 alpha-2 country code, e.g. "AT".
   *
   * @param ignoreCase if true, lower case letters are taken as well.
   */
  public static boolean isValidCountryCode(String code, boolean ignoreCase) {
    if (isEmpty(code)) {
      return false;
    }
    // Locale.ROOT keeps the upper-casing free of the default locale's rules; "at" gives true only
    // with ignoreCase.
    return ISO_COUNTRY_CODES.contains(ignoreCase ? code.toUpperCase(Locale.ROOT) : code);
  }

}
