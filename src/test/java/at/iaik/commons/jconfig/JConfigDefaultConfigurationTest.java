/*
 * Tests JConfigDefaultConfiguration, which reads a main and a default configuration and answers
 * each lookup from the main one, falling back to the default. Each check goes through main or
 * fallback, which compare the value and then read isDefaultConfigUsed. That flag must be read
 * right after the lookup it describes, so the order of lookup and check matters. The tests cover
 * the getInstance factories used here, the typed getters, variables, merged properties and
 * categories. They also cover the exceptions when the main configuration is missing or cannot be
 * parsed.
 */
package at.iaik.commons.jconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.jconfig.ConfigurationManagerException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JConfigDefaultConfigurationTest {

  private static final String MAIN = "jconfig/main.xml";
  private static final String DEFAULT = "jconfig/default.xml";

  /**
   * JUnit creates a fresh directory for each test; the file factory and the missing-file case both
   * use it.
   */
  @TempDir
  File dir;

  /**
   * Each call opens a new stream from the start of the classpath resource, so every stream factory
   * reads the whole content; a missing resource gives null.
   */
  private static InputStream resource(String name) {
    return JConfigDefaultConfigurationTest.class.getClassLoader().getResourceAsStream(name);
  }

  /**
   * The instance that main and fallback ask about the default flag; it must be set before the
   * lookups they check.
   */
  private JConfigDefaultConfiguration cfg;

  /**
   * Compares the value, then requires that the last lookup was answered by the main configuration;
   * the expected value labels the failure message.
   */
  private void main(Object expected, Object actual) {
    assertEquals(expected, actual);
    assertFalse(cfg.isDefaultConfigUsed(), "main configuration expected for " + expected);
  }

  private void fallback(Object expected, Object actual) {
    assertEquals(expected, actual);
    assertTrue(cfg.isDefaultConfigUsed(), "default configuration expected for " + expected);
  }

  @Test
  void everyFactoryLoadsMainAndDefault() throws Exception {
    // Copies the main resource into the temporary directory, so the File factory reads the same
    // content as the resource factories.
    File file = new File(dir, "main.xml");
    Files.write(file.toPath(), resource(MAIN).readAllBytes());
    // The property-based getInstance is expected to take the main location from this system
    // property; the finally clears it so later tests never see it.
    System.setProperty("jconfig.test.main", MAIN);
    JConfigDefaultConfiguration byProperty;
    try {
      byProperty = JConfigDefaultConfiguration.getInstance("jconfig.test.main", "jconfig/none.xml", DEFAULT);
    } finally {
      System.clearProperty("jconfig.test.main");
    }
    JConfigDefaultConfiguration byResources = JConfigDefaultConfiguration.getInstance(MAIN, DEFAULT);
    JConfigDefaultConfiguration byFile = JConfigDefaultConfiguration.getInstance(file, DEFAULT);
    JConfigDefaultConfiguration byStream = JConfigDefaultConfiguration.getInstance(resource(MAIN), DEFAULT);
    // With two streams there is no location to report, which is why getMainConfigURI is null for
    // byStreams below.
    JConfigDefaultConfiguration byStreams = JConfigDefaultConfiguration.getInstance(resource(MAIN), resource(DEFAULT));

    // Every instance must answer alike: name from main, other only from the default, and neither
    // configuration marked new, since both were read rather than created.
    for (JConfigDefaultConfiguration instance : List.of(byResources, byProperty, byFile, byStream, byStreams)) {
      cfg = instance;
      main("main", cfg.getProperty("name", null, "general"));
      fallback("only-default", cfg.getProperty("other", null, "general"));
      assertFalse(cfg.isMainNew());
      assertFalse(cfg.isDefaultNew());
    }
    // The reported URIs depend on the source: resource and property instances end with the
    // resource name, the file instance gives its canonical path, and byStream still names its
    // default resource.
    assertTrue(byResources.getMainConfigURI().endsWith(MAIN));
    assertTrue(byProperty.getMainConfigURI().endsWith(MAIN));
    assertTrue(byStream.getDefaultConfigURI().endsWith(DEFAULT));
    assertEquals(file.getCanonicalPath(), byFile.getMainConfigURI());
    assertNull(byStreams.getMainConfigURI());
  }

  @Test
  void typedGettersTakeMainFirstThenDefault() throws Exception {
    cfg = JConfigDefaultConfiguration.getInstance(MAIN, DEFAULT);
    main("main", cfg.getProperty("name"));
    // With two arguments the second is the fallback value; other exists only in the default
    // configuration, so the flag is set.
    fallback("only-default", cfg.getProperty("other", "x"));
    // A key found in neither configuration yields the given fallback value, and that counts as
    // default use.
    fallback("x", cfg.getProperty("nowhere", "x", "general"));
    assertArrayEquals(new String[] {"a", "b"}, cfg.getArrayProperty("list", null, "general"));
    // The array lookup is not checked through main, so this line asserts directly that the list
    // came from the main configuration.
    assertFalse(cfg.isDefaultConfigUsed());
    main(true, cfg.getBooleanProperty("flag", false, "general"));
    main('m', cfg.getCharProperty("char", 'x', "general"));
    // name holds "main", which is more than one character, and the getter is expected to give the
    // fallback 'x' with the default flag set.
    fallback('x', cfg.getCharProperty("name", 'x'));
    main(7, cfg.getIntProperty("int", 0, "general"));
    fallback(3, cfg.getIntProperty("nowhere", 3));
    main(70000000000L, cfg.getLongProperty("long", 0L, "general"));
    main(1.5f, cfg.getFloatProperty("float", 0f));
    fallback(2.5f, cfg.getFloatProperty("nowhere", 2.5f));
    main(2.25d, cfg.getDoubleProperty("double", 0d, "general"));
    main(new URL("http://127.0.0.1/main"), cfg.getURLProperty("url", "general"));
    // The (URL) cast selects the overload with a URL fallback instead of the one taking a category
    // string, as used just above.
    fallback(null, cfg.getURLProperty("nowhere", (URL) null));
    assertArrayEquals(new byte[] {0, 1, 2}, cfg.getBase64Property("base64", "general"));
    fallback("hello", cfg.getResourceBundleProperty("bundle", null, null, "general").getString("greeting"));
    // The expected value begins with main-app, the main configuration's value of the app variable.
    main("main-app/data", cfg.getProperty("path"));
    main("main-app", cfg.getVariable("app"));
    // home is defined only in the default configuration.
    fallback("/opt", cfg.getVariable("home"));

    // Main wins for name and the default supplies other; the flag checked next comes from
    // getProperties, since a plain Properties lookup does not touch cfg.
    Properties merged = cfg.getProperties("general");
    assertEquals("main", merged.getProperty("name"));
    fallback("only-default", merged.getProperty("other"));

    // A category that exists only in the default configuration is returned from there.
    fallback("extra", cfg.getCategory("extra").getCategoryName());
    main("general", cfg.getCategory("general").getCategoryName());
  }

  @Test
  void missingOrBrokenMainConfigurationThrows() {
    assertThrows(JConfigDefaultConfigurationException.class,
        () -> JConfigDefaultConfiguration.getInstance("jconfig/none.xml", DEFAULT));
    assertThrows(JConfigDefaultConfigurationException.class,
        () -> JConfigDefaultConfiguration.getInstance(null, null, DEFAULT));
    assertThrows(JConfigDefaultConfigurationException.class,
        () -> JConfigDefaultConfiguration.getInstance(new File(dir, "none.xml"), DEFAULT));
    assertThrows(JConfigDefaultConfigurationException.class,
        () -> JConfigDefaultConfiguration.getInstance(new ByteArrayInputStream(new byte[0]), DEFAULT));
    // An unclosed root element must keep the parser's ConfigurationManagerException as the cause.
    JConfigDefaultConfigurationException e = assertThrows(JConfigDefaultConfigurationException.class,
        () -> JConfigDefaultConfiguration.getInstance(new ByteArrayInputStream("<properties>".getBytes()), DEFAULT));
    assertInstanceOf(ConfigurationManagerException.class, e.getCause());
  }

}
