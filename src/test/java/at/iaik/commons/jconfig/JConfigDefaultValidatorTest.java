/*
 * Tests JConfigDefaultValidator, whose assert methods check a category or property and return
 * whether it passed. On failure an assert raises getMaxSeverity to the given level, and while
 * everything passes the maximum stays at DEBUG. The config and category helpers build JConfig
 * documents in memory, pairing each entry of KEYS with the matching GOOD or BAD value. Checks runs
 * one assert per key, in KEYS order. Other tests cover lookups that fall back to a default
 * configuration, which raise the maximum to the level given in the constructor, and missing
 * entries and unloaded configurations.
 */
package at.iaik.commons.jconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.webapp.SignatureType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.jconfig.Configuration;
import org.junit.jupiter.api.Test;

class JConfigDefaultValidatorTest {

  /**
   * The three arrays line up by index: GOOD[i] must pass and BAD[i] fail the check Checks applies
   * to KEYS[i], so they keep the same length and order.
   */
  private static final String[] KEYS = {"value", "pattern", "int", "port", "url", "base64", "email", "country", "regex",
      "text", "alg", "digest", "charset", "big", "x500", "bool", "date", "delivery", "signature"};
  private static final String[] GOOD = {"b", "ab12", "5", "8080", "http://127.0.0.1:8080/x", "AAEC", "info@example.org",
      "AT", "a+b*", "Hello $[name]", "SHA256withRSA", "SHA-256", "UTF-8", "123456789012345678901234567890",
      "CN=Test,O=Org,C=AT", "TRUE", "2020-02-29", "POSTAL", "PDF"};
  /**
   * Each bad value breaks only its own rule; for example 11 is outside the 1 to 10 range of int,
   * and ODF is no SignatureType constant.
   */
  private static final String[] BAD = {"c", "AB", "11", "0", "no url", "AA!!EC", "a@@b", "XX", "a(", "Hello $[name",
      "FOO", "FOO", "NOPE", "12x", "CN", "yes", "2020-13-45", "ELECTRONIC", "ODF"};

  /**
   * Wraps the categories in a properties root and loads them from UTF-8 bytes under the name test.
   */
  private static Configuration config(String categories) throws Exception {
    return JConfigUtil.loadJConfig(("<properties>" + categories + "</properties>").getBytes("UTF-8"), "test");
  }

  /**
   * Builds a category with one child element per key; values are inserted unescaped, so they must
   * contain no markup characters.
   */
  private static String category(String name, String[] keys, String[] values) {
    StringBuilder xml = new StringBuilder("<category name=\"" + name + "\">");
    for (int i = 0; i < keys.length; i++) {
      xml.append('<').append(keys[i]).append('>').append(values[i]).append("</").append(keys[i]).append('>');
    }
    return xml.append("</category>").toString();
  }

  /** Asserts one property of each kind in a category, at the category's severity. */
  private static class Checks extends JConfigDefaultValidator {
    final List<Boolean> results = new ArrayList<>();
    final String category;
    final Level severity;

    /**
     * The validator's own default-use level is INFO; severity is the level at which failures in
     * this category are reported.
     */
    Checks(Configuration main, Configuration defaults, String category, Level severity) {
      super(main, defaults, Level.INFO);
      this.category = category;
      this.severity = severity;
    }

    @Override
    public void doValidate() {
      // assertCategory selects the category and level that the following one-argument asserts use.
      assertTrue(assertCategory(category, severity));
      results.add(assertProperty("value", new String[] {"a", "b"}));
      results.add(assertPropertyFormat("pattern", Pattern.compile("[a-z]+[0-9]+")));
      results.add(assertIntRangeProperty("int", 1, 10));
      results.add(assertPortProperty("port"));
      results.add(assertURLProperty("url"));
      results.add(assertBase64Property("base64"));
      results.add(assertEmailProperty("email"));
      results.add(assertCountryCodeProperty("country"));
      results.add(assertRegexPatternProperty("regex"));
      // Text patterns are checked with $[ and ] as delimiters, so the unclosed "Hello $[name"
      // fails.
      results.add(assertTextParserPatternProperty("text", "$[", "]"));
      results.add(assertAlgorithmIDProperty("alg"));
      results.add(assertMessageDigestProperty("digest"));
      results.add(assertCharsetProperty("charset"));
      results.add(assertBigIntegerProperty("big"));
      results.add(assertX500NameProperty("x500"));
      results.add(assertBooleanProperty("bool"));
      results.add(assertDateProperty("date"));
      results.add(assertDeliveryTypeProperty("delivery", DeliveryType.POSTAL));
      results.add(assertSignatureTypeProperty("signature", SignatureType.PDF, SignatureType.XML));
    }
  }

  private static JConfigDefaultValidator validator(Configuration main, Configuration defaults) {
    return new JConfigDefaultValidator(main, defaults, Level.WARN) {
      @Override
      public void doValidate() {
      }
    };
  }

  @Test
  void validValuesPassAndInvalidOnesFailAtTheirSeverity() throws Exception {
    Configuration main = config(category("good", KEYS, GOOD) + category("bad", KEYS, BAD));

    // Good values at ERROR: every result is true, and the maximum stays at DEBUG, the level before
    // any failure.
    Checks good = new Checks(main, null, "good", Level.ERROR);
    good.validate();
    assertEquals(List.of(true), good.results.stream().distinct().toList());
    assertEquals(Level.DEBUG, good.getMaxSeverity());

    // Every bad value must fail, yet the maximum rises only to this category's WARN.
    Checks bad = new Checks(main, null, "bad", Level.WARN);
    bad.validate();
    for (int i = 0; i < KEYS.length; i++) {
      assertFalse(bad.results.get(i), KEYS[i]);
    }
    assertEquals(Level.WARN, bad.getMaxSeverity());
  }

  @Test
  void fallbacksToTheDefaultRaiseToTheIndicatedLevel() throws Exception {
    // port is in main; bool and the whole category d exist only in the defaults.
    Configuration main = config(category("c", new String[] {"port"}, new String[] {"443"}));
    Configuration defaults = config(category("c", new String[] {"bool"}, new String[] {"false"})
        + category("d", new String[] {"date"}, new String[] {"2020-01-01"}));
    JConfigDefaultValidator v = validator(main, defaults);
    // Found in main, so it passes and the maximum stays at DEBUG despite the ERROR argument.
    assertTrue(v.assertPortProperty("c", "port", Level.ERROR));
    assertEquals(Level.DEBUG, v.getMaxSeverity());
    // Found only in the default: it passes, but the maximum rises to the constructor's default-use
    // level WARN, not to ERROR.
    assertTrue(v.assertBooleanProperty("c", "bool", Level.ERROR));
    assertEquals(Level.WARN, v.getMaxSeverity());
    // With the default-use level raised, the fallback for category d lifts the maximum to ERROR,
    // not to the category's FATAL.
    v.setIndicateUseOfDefaultConfiguration(Level.ERROR);
    assertTrue(v.assertCategory("d", Level.FATAL));
    assertTrue(v.assertDateProperty("date"));
    assertEquals(Level.ERROR, v.getMaxSeverity());
  }

  @Test
  void missingCategoriesAndPropertiesFailButUncheckedFormatsPass() throws Exception {
    JConfigDefaultValidator v = validator(config(category("c", new String[] {"x"}, new String[] {"1"})), null);
    // A missing property passes a format check and leaves the level alone, even at FATAL.
    assertTrue(v.assertPropertyFormat("c", "missing", new String[] {"a"}, Level.FATAL));
    assertTrue(v.assertPropertyFormat("c", "missing", Pattern.compile("a"), Level.FATAL, null));
    assertEquals(Level.DEBUG, v.getMaxSeverity());
    // assertProperty requires the property to be present, so it fails and raises the maximum to
    // WARN.
    assertFalse(v.assertProperty("c", "missing", Level.WARN));
    assertEquals(Level.WARN, v.getMaxSeverity());
    assertFalse(v.assertCategory("none", Level.ERROR));
    assertEquals(Level.ERROR, v.getMaxSeverity());
  }

  @Test
  void configurationWasLoadedUnlessBothAreNew() throws Exception {
    Configuration loaded = config(category("c", new String[] {"x"}, new String[] {"1"}));
    // Loading a file that does not exist yields a configuration marked new.
    Configuration created = JConfigUtil.loadJConfig("jconfig/none.xml");
    assertTrue(created.isNew());

    JConfigDefaultValidator v = validator(loaded, null);
    assertTrue(v.assertConfigurationWasLoaded(Level.FATAL));
    assertEquals(Level.DEBUG, v.getMaxSeverity());

    // A new main with a loaded default passes, but the fallback raises the maximum to the
    // default-use level WARN.
    v = validator(created, loaded);
    assertTrue(v.assertConfigurationWasLoaded(Level.FATAL));
    assertEquals(Level.WARN, v.getMaxSeverity());

    // With neither configuration loaded the check fails and raises the maximum to the given ERROR.
    v = validator(created, null);
    assertFalse(v.assertConfigurationWasLoaded(Level.ERROR));
    assertEquals(Level.ERROR, v.getMaxSeverity());
  }

}
