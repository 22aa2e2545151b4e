/*
 * Answers configuration lookups from two jconfig Configuration objects: a main one asked first and
 * a default one consulted when the main one has no usable value. The static getInstance factories
 * load the main configuration from a file, a stream, the location held in a system property, or a
 * classpath resource, and the default configuration from a resource URI or a stream. Each factory
 * then builds the instance and records the resolved locations through the package-private setters.
 * Typed getters parse the string that was found; on a parse failure they log the error and return
 * the caller's default. Every lookup rewrites the shared defaultConfigUsed flag, so
 * isDefaultConfigUsed must be read right after the call it is meant to describe.
 */
package at.iaik.commons.jconfig;

import at.iaik.commons.data.Wrapper;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.utils.Base64Exception;
import iaik.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.text.StrLookup;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.DefaultConfiguration;

/**
 * The main configuration is never null after construction, and a missing default configuration is
 * replaced by an empty one, so every getter can call both without null checks.
 */
@Slf4j
public class JConfigDefaultConfiguration {

    /**
     * Consulted first by every getter. Only the constructor assigns it, and the constructor
     * rejects null.
     */
    private Configuration mainConfig;
    /**
     * Fallback source. The constructor fills it with an empty DefaultConfiguration when none is
     * supplied, so fallback calls never hit null.
     */
    private Configuration defaultConfig;
    /**
     * Set by every lookup: false when the main configuration answered, true when the lookup fell
     * through to the default configuration. Each getter resets it first, so it reflects only the
     * most recent call.
     */
    private boolean defaultConfigUsed;
    /**
     * Used only for display in toString. It stays null when the instance comes from the two-stream
     * factory or straight from a constructor.
     */
    private String mainConfigURI;
    /**
     * Holds whatever the resource lookup resolved for the default configuration. It stays null
     * when the default configuration was given as a stream or to a constructor.
     */
    private String defaultConfigURI;

    public Configuration getDefaultConfig() {
        return defaultConfig;
    }

    public Configuration getMainConfig() {
        return mainConfig;
    }

    public String getMainConfigURI() {
        return mainConfigURI;
    }

    public String getDefaultConfigURI() {
        return defaultConfigURI;
    }

    /**
     * Called by the factories after construction, because the constructor resets both URIs to
     * null.
     */
    void setMainConfigURI(String mainConfigURI) {
        this.mainConfigURI = mainConfigURI;
    }

    void setDefaultConfigURI(String defaultConfigURI) {
        this.defaultConfigURI = defaultConfigURI;
    }

    /**
     * Passes no system property key, so the three-argument factory always takes its resource
     * branch and loads the main configuration from resourceURIOfMainConfig.
     */
    public static JConfigDefaultConfiguration getInstance(String resourceURIOfMainConfig,
                                                          String resourceURIOfDefaultConfig)
            throws JConfigDefaultConfigurationException {

        return JConfigDefaultConfiguration.getInstance(null, resourceURIOfMainConfig, resourceURIOfDefaultConfig);
    }

    public static JConfigDefaultConfiguration getInstance(File mainConfigFile, String resourceURIOfDefaultConfig)
            throws JConfigDefaultConfigurationException {
        MiscUtil.assertNotNull(mainConfigFile, "Main config file");

        // The stream is opened before the path is resolved, so a missing or unreadable file fails
        // at once with its absolute path in the message.
        FileInputStream fin;
        String mainConfigFileURI;
        try {
            fin = new FileInputStream(mainConfigFile);
            mainConfigFileURI = null;
        } catch (FileNotFoundException e) {
            log.error("Cannot load main configuration file \"" + mainConfigFile.getAbsolutePath() + "\".");
            throw new JConfigDefaultConfigurationException(
                    "Cannot load main configuration file \"" + mainConfigFile.getAbsolutePath() + "\".");
        }

        // getCanonicalPath can throw on I/O, and the absolute path is recorded instead. Example:
        // the relative path "conf/../main.xml" under /app becomes "/app/main.xml" canonically, or
        // "/app/conf/../main.xml" as an absolute path.
        try {
            mainConfigFileURI = mainConfigFile.getCanonicalPath();
        } catch (IOException e) {
            mainConfigFileURI = mainConfigFile.getAbsolutePath();
        }

        // The stream factory never learns a file name, so the main URI is set here, replacing the
        // null the factory leaves.
        JConfigDefaultConfiguration instance = JConfigDefaultConfiguration.getInstance(fin, resourceURIOfDefaultConfig);
        instance.setMainConfigURI(mainConfigFileURI);

        return instance;
    }

    /**
     * Reads the whole main stream into memory and fails if it yields no bytes. The default
     * configuration is optional here: a resource that is missing or empty is only logged.
     */
    public static JConfigDefaultConfiguration getInstance(InputStream mainConfigInputStream,
                                                          String resourceURIOfDefaultConfig)
            throws JConfigDefaultConfigurationException {

        MiscUtil.assertNotNull(mainConfigInputStream, "Main config inputstream");

        Configuration mainConfig = null;
        // Created up front so the instance still has a usable default when
        // resourceURIOfDefaultConfig is empty or its resource cannot be read.
        Configuration defaultConfig = new DefaultConfiguration("default-config");

        // Out-parameter through which IOUtil.getResourceAsStream reports the location it resolved.
        // Its content becomes defaultConfigURI.
        Wrapper<String> resolvedDefaultConfigURI = new Wrapper<String>();

        try {
            byte[] mainConfigData = IOUtil.loadBinaryFromInputStream(mainConfigInputStream);
            if (MiscUtil.isEmpty(mainConfigData)) {
                log.error("Cannot load main configuration.");
                throw new JConfigDefaultConfigurationException("Cannot load main configuration.");
            }
            mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");

            // The default resource is looked up only for a non-empty URI. Otherwise the empty
            // "default-config" created above is kept.
            if (MiscUtil.isNotEmpty(resourceURIOfDefaultConfig)) {
                InputStream defaultConfigInputStream = IOUtil.getResourceAsStream(resourceURIOfDefaultConfig,
                        JConfigDefaultConfiguration.class.getClassLoader(), resolvedDefaultConfigURI);
                // A resource that is not found gives a null stream and therefore null data. The
                // emptiness check below then covers both "not found" and "found but empty".
                byte[] defaultConfigData =
                        defaultConfigInputStream != null ? IOUtil.loadBinaryFromInputStream(defaultConfigInputStream) : null;
                if (MiscUtil.isEmpty(defaultConfigData)) {
                    log.error("Cannot load default config resource uri \"" + resourceURIOfDefaultConfig + "\".");
                } else {
                    defaultConfig = JConfigUtil.loadJConfig(defaultConfigData, "default-config");
                }
            }
        } catch (ConfigurationManagerException e) {
            // Parse failures from jconfig are wrapped in this class's own checked exception, so
            // callers handle a single exception type.
            throw new JConfigDefaultConfigurationException(e);
        }

        JConfigDefaultConfiguration instance = new JConfigDefaultConfiguration(mainConfig, defaultConfig);
        instance.setDefaultConfigURI(resolvedDefaultConfigURI.unwrap());

        return instance;
    }

    /**
     * Picks the main configuration source in order: the value of the named system property when a
     * key is given and the property is set, otherwise resourceURIOfMainConfig. The main
     * configuration is required, and every failure to load it throws. The default resource is
     * always looked up, but failing to load it only logs a warning.
     */
    public static JConfigDefaultConfiguration getInstance(String systemPropertyKeyOfMainConfig,
                                                          String resourceURIOfMainConfig,
                                                          String resourceURIOfDefaultConfig)
            throws JConfigDefaultConfigurationException {

        Configuration mainConfig = null;
        Configuration defaultConfig = null;

        // At least one way to find the main configuration must be named. Without one there is
        // nothing to load.
        if (MiscUtil.areAllEmpty(systemPropertyKeyOfMainConfig, resourceURIOfMainConfig)) {
            throw new JConfigDefaultConfigurationException(
                    "One of main configuration system property uri or main configuration resource must be set.");
        }

        // Example: key "app.config" with the JVM started with -Dapp.config=/etc/app.xml gives
        // "/etc/app.xml". With the property unset the value is null and the resource branch runs.
        String mainConfigURI = MiscUtil.isNotEmpty(systemPropertyKeyOfMainConfig) ?
                System.getProperty(systemPropertyKeyOfMainConfig) :
                null;

        Wrapper<String> resolvedMainConfigURI = new Wrapper<String>();
        Wrapper<String> resolvedDefaultConfigURI = new Wrapper<String>();

        try {
            // An empty value covers both "no key given" and "key given but property unset". Both
            // fall back to the resource URI, and the two debug messages differ only to say which
            // case happened.
            if (MiscUtil.isEmpty(mainConfigURI)) {
                if (MiscUtil.isEmpty(systemPropertyKeyOfMainConfig)) {
                    log.debug("No system property for main config declared. Trying to retrieve config file via resource uri \"" +
                                      resourceURIOfMainConfig + "\".");
                } else {
                    log.debug(
                            "System property \"" + systemPropertyKeyOfMainConfig +
                                    "\" for main config uri is not set. Trying to retrieve config file via resource uri \"" +
                                    resourceURIOfMainConfig + "\".");
                }

                InputStream mainConfigInputStream = IOUtil.getResourceAsStream(resourceURIOfMainConfig, true,
                        JConfigDefaultConfiguration.class.getClassLoader(), resolvedMainConfigURI);
                byte[] mainConfigData =
                        mainConfigInputStream != null ? IOUtil.loadBinaryFromInputStream(mainConfigInputStream) : null;
                // A resource that is not found yields a null stream and so null data. One
                // emptiness check therefore rejects both a missing and an empty main
                // configuration.
                if (MiscUtil.isEmpty(mainConfigData)) {
                    log.error("Cannot load main configuration via resource uri \"" + resourceURIOfMainConfig + "\".");
                    throw new JConfigDefaultConfigurationException(
                            "Cannot load main configuration via resource uri \"" + resourceURIOfMainConfig + "\".");
                }

                mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");

            } else {
                // The property's value goes through the same IOUtil.getResourceAsStream lookup as
                // a resource URI, and the location it resolves to is written to
                // resolvedMainConfigURI.
                InputStream mainConfigInputStream = IOUtil.getResourceAsStream(mainConfigURI, true,
                        JConfigDefaultConfiguration.class.getClassLoader(), resolvedMainConfigURI);
                byte[] mainConfigData =
                        mainConfigInputStream != null ? IOUtil.loadBinaryFromInputStream(mainConfigInputStream) : null;

                if (MiscUtil.isEmpty(mainConfigData)) {
                    log.error("Cannot load main configuration \"" + mainConfigURI + "\".");
                    throw new JConfigDefaultConfigurationException(
                            "Cannot load main configuration \"" + mainConfigURI + "\".");
                }

                mainConfig = JConfigUtil.loadJConfig(mainConfigData, "main-config");
            }

            // This lookup is unconditional. A null stream or empty data leaves defaultConfig null,
            // which the constructor replaces with an empty configuration.
            InputStream defaultConfigInputStream = IOUtil.getResourceAsStream(resourceURIOfDefaultConfig, true,
                    JConfigDefaultConfiguration.class.getClassLoader(), resolvedDefaultConfigURI);
            byte[] defaultConfigData =
                    defaultConfigInputStream != null ? IOUtil.loadBinaryFromInputStream(defaultConfigInputStream) : null;

            if (MiscUtil.isEmpty(defaultConfigData)) {
                log.warn("Cannot load default config resource \"" + resourceURIOfDefaultConfig + "\".");
            } else {
                defaultConfig = JConfigUtil.loadJConfig(defaultConfigData, "default-config");
            }

        } catch (ConfigurationManagerException e) {
            throw new JConfigDefaultConfigurationException(e);
        }

        // Both URIs are set after construction because the constructor clears them.
        JConfigDefaultConfiguration instance = new JConfigDefaultConfiguration(mainConfig, defaultConfig);
        instance.setDefaultConfigURI(resolvedDefaultConfigURI.unwrap());
        instance.setMainConfigURI(resolvedMainConfigURI.unwrap());

        return instance;
    }

    /**
     * Both streams are required and handed straight to JConfigUtil. No location is known, so
     * toString shows "<n/a>" for both URIs.
     */
    public static JConfigDefaultConfiguration getInstance(InputStream mainConfigInputStream,
                                                          InputStream defaultConfigInputStream)
            throws JConfigDefaultConfigurationException {

        MiscUtil.assertNotNull(mainConfigInputStream, "main config inputstream");
        MiscUtil.assertNotNull(defaultConfigInputStream, "default config inputstream");

        Configuration mainConfig = null;
        Configuration defaultConfig = null;

        try {
            mainConfig = JConfigUtil.loadJConfig(mainConfigInputStream, "main-config");
            defaultConfig = JConfigUtil.loadJConfig(defaultConfigInputStream, "default-config");

        } catch (ConfigurationManagerException e) {
            throw new JConfigDefaultConfigurationException(e);
        }

        return new JConfigDefaultConfiguration(mainConfig, defaultConfig);
    }

    /**
     * Rejects a null main configuration. When the default is null it creates an empty one, so
     * every later lookup can fall back without checks.
     */
    public JConfigDefaultConfiguration(Configuration config, Configuration defaultConfig) {
        Configuration theDefaultConfig = defaultConfig;

        if (config == null) {
            throw new NullPointerException("Main configuration must not be null.");
        }
        if (theDefaultConfig == null) {
            // Example: a main configuration named "main-config" gets an empty default named
            // "main-config.default".
            theDefaultConfig = new DefaultConfiguration(config.getConfigName() + ".default");
        }

        this.mainConfig = config;
        this.defaultConfig = theDefaultConfig;
        // A new instance reports that no lookup has used the default configuration yet.
        this.defaultConfigUsed = false;
        this.defaultConfigURI = null;
        this.mainConfigURI = null;
    }

    public JConfigDefaultConfiguration(Configuration config) {
        this(config, null);
    }

    /**
     * The main configuration is queried with a null default, so a null result means the key is
     * absent there rather than the caller's default coming back early. Only the default
     * configuration receives defaultValue. Example: a key missing from main with defaultValue "x"
     * sets the flag and returns the default configuration's answer, which uses "x" as its
     * fallback.
     */
    public String getProperty(String key, String defaultValue, String categoryName) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, categoryName);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, defaultValue, categoryName);
        }

        return value;
    }

    /**
     * Same two-step lookup without a category. The main configuration is asked through
     * getProperty(key), so the caller's default again reaches only the default configuration.
     */
    public String getProperty(String key, String defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, defaultValue);
        }

        return value;
    }

    /**
     * With no caller default, the result is whatever the default configuration returns once the
     * main one has nothing.
     */
    public String getProperty(String key) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key);
        }

        return value;
    }

    /**
     * The main configuration gets a null default so that absence can be detected. The caller's
     * array is passed only to the default configuration.
     */
    public String[] getArrayProperty(String key, String[] defaultValue, String category) {
        this.defaultConfigUsed = false;

        String[] values = mainConfig.getArray(key, null, category);

        if (values == null) {
            this.defaultConfigUsed = true;
            values = defaultConfig.getArray(key, defaultValue, category);
        }

        // Trimming applies to whichever array won, including the caller's defaultValue when it
        // came back.
        return MiscUtil.trim(values);
    }

    public String[] getArrayProperty(String key, String[] defaultValue) {
        this.defaultConfigUsed = false;

        String[] values = mainConfig.getArray(key, null);

        if (values == null) {
            this.defaultConfigUsed = true;
            values = defaultConfig.getArray(key, defaultValue);
        }

        return MiscUtil.trim(values);
    }

    public String[] getArrayProperty(String key) {
        this.defaultConfigUsed = false;

        String[] values = mainConfig.getArray(key);

        if (values == null) {
            this.defaultConfigUsed = true;
            values = defaultConfig.getArray(key);
        }

        return MiscUtil.trim(values);
    }

    /**
     * The choice rests on containsCategory, not on a null result. A category present in neither
     * configuration sets the flag and returns whatever the default configuration's getCategory
     * yields.
     */
    public Category getCategory(String name) {
        this.defaultConfigUsed = false;

        if (mainConfig.containsCategory(name)) {
            return mainConfig.getCategory(name);
        }

        this.defaultConfigUsed = true;
        return defaultConfig.getCategory(name);
    }

    /**
     * The boolean default goes in as "true" or "false", so it passes through the same parse.
     * Boolean.valueOf is true only for "true" in any letter case; "yes", "1", or null all give
     * false.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue, String category) {
        String value = getProperty(key, String.valueOf(defaultValue), category);
        return Boolean.valueOf(value).booleanValue();
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key, String.valueOf(defaultValue));
        return Boolean.valueOf(value).booleanValue();
    }

    public boolean getBooleanProperty(String key) {
        String value = getProperty(key);
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * A main value counts only if it is exactly one character, so "" or "ab" fall through to the
     * default configuration. That result is checked the same way before the caller's default is
     * used. Example: main "ab" and default ";" return ';' with the flag set.
     */
    public char getCharProperty(String key, char defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null || value.length() != 1) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, null, category);
        }

        if (value != null && value.length() == 1) {
            return value.charAt(0);
        }

        return defaultValue;
    }

    public char getCharProperty(String key, char defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);

        if (value == null || value.length() != 1) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key);
        }

        if (value != null && value.length() == 1) {
            return value.charAt(0);
        }

        return defaultValue;
    }

    /**
     * The caller's default is turned into text for the default configuration and parsed back.
     * Example: 0.5 becomes "0.5" and then 0.5. An unparsable main value does not fall back to the
     * default configuration: it is logged, the caller's default is returned, and the flag stays
     * false.
     */
    public double getDoubleProperty(String key, double defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
        }

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Same steps as the categorized variant, using the key-only lookups.
     */
    public double getDoubleProperty(String key, double defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);
        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue));
        }

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt takes an optional sign and decimal digits only. "08" gives 8, but "1.5" or
     * " 7" throw NumberFormatException, which is logged and answered with the caller's default.
     */
    public int getIntProperty(String key, int defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Same as the categorized int variant without a category. A malformed main value still returns
     * the caller's default and leaves the flag false.
     */
    public int getIntProperty(String key, int defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);
        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue));
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3". Malformed
     * text is logged and answered with the caller's default.
     */
    public float getFloatProperty(String key, float defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
        }

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Key-only counterpart of the categorized float lookup, with the same fallback and
     * parse-failure handling.
     */
    public float getFloatProperty(String key, float defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue));
        }

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * The property holds a bundle base name. A null or empty name returns null without loading
     * anything. A missing bundle is logged and also returns null, never the bundle named by
     * defaultValue. A null locale uses the JVM default locale.
     */
    public ResourceBundle getResourceBundleProperty(String key, String defaultValue, Locale locale, String category) {
        this.defaultConfigUsed = false;

        String resourceBundleName = mainConfig.getProperty(key, null, category);

        if (resourceBundleName == null) {
            this.defaultConfigUsed = true;
            resourceBundleName = defaultConfig.getProperty(key, defaultValue, category);
        }

        ResourceBundle rb = null;
        if (MiscUtil.isNotEmpty(resourceBundleName)) {
            try {
                rb = (locale != null) ? ResourceBundle.getBundle(resourceBundleName, locale) :
                        ResourceBundle.getBundle(resourceBundleName);
            } catch (MissingResourceException e) {
                log.error(e.getMessage(), e);
            }
        }

        return rb;
    }

    /**
     * Parsed as a decimal long. Example: "9223372036854775808" is one past Long.MAX_VALUE, so it
     * throws NumberFormatException and the caller's default is returned.
     */
    public long getLongProperty(String key, long defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue), category);
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * The URL default is handed to the default configuration as its string form and parsed again
     * by new URL. On a MalformedURLException, for example text with no scheme such as "host/path",
     * the original defaultValue object is returned.
     */
    public URL getURLProperty(String key, URL defaultValue, String category) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, defaultValue != null ? defaultValue.toString() : null, category);
        }

        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Returns Base64 decoded data from property.
     * The given <code>category</code> is used for this retrieval.
     *
     * @param key          The name of the property for which the value should
     *                     be retrieved.
     * @param defaultValue The default value to return if the property cannot be found.
     * @param category     The category of the property.
     * @return The value.
     */
    public byte[] getBase64Property(String key, byte[] defaultValue, String category) {
        // The main configuration is asked with a null default so that absence is visible. A key
        // missing from both configurations returns the caller's default without decoding.
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key, null, category);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, null, category);
        }

        if (value == null) {
            return defaultValue;
        }

        // Strips all whitespace so Base64 text wrapped over several lines decodes. Example:
        // "QUJD\n  REVG" becomes "QUJDREVG".
        value = value.replaceAll("\\s", "");

        // A value made only of whitespace becomes an empty array, not the caller's default.
        if (MiscUtil.isEmpty(value)) {
            return new byte[0];
        }

        try {
            // Text that is not valid Base64 is logged, and the caller's default is returned.
            return Util.Base64Decode(value.getBytes());
        } catch (Base64Exception e) {
            log.error(e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Returns Base64 decoded data from property.
     *
     * @param key          The name of the property for which the value should
     *                     be retrieved.
     * @param defaultValue The default value to return if the property cannot be found.
     * @return The decoded value.
     */
    public byte[] getBase64Property(String key, byte[] defaultValue) {
        // Same steps as the categorized variant, with key-only lookups.
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);
        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key);
        }

        if (value == null) {
            return defaultValue;
        }

        value = value.replaceAll("\\s", "");

        if (MiscUtil.isEmpty(value)) {
            return new byte[0];
        }

        try {
            return Util.Base64Decode(value.getBytes());
        } catch (Base64Exception e) {
            log.error(e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * A null default means a key absent from both configurations yields null.
     */
    public byte[] getBase64Property(String key, String category) {
        return getBase64Property(key, null, category);
    }

    /**
     * A null default means a missing key reaches new URL with whatever the default configuration
     * returns, and a malformed value yields null.
     */
    public URL getURLProperty(String key, String category) {
        return getURLProperty(key, null, category);
    }

    /**
     * Key-only counterpart of the categorized URL lookup. The caller's URL is passed to the
     * default configuration as text.
     */
    public URL getURLProperty(String key, URL defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);
        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, defaultValue != null ? defaultValue.toString() : null);
        }

        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Key-only counterpart of the categorized long lookup, with the same overflow and
     * parse-failure handling.
     */
    public long getLongProperty(String key, long defaultValue) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getProperty(key);

        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getProperty(key, String.valueOf(defaultValue));
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            log.error(nfe.getMessage(), nfe);
            return defaultValue;
        }
    }

    /**
     * Tests if this <code>Configuration</code> contains the given category.
     *
     * @param category A <code>Category</code> name.
     * @return <code>true</code> if the <code>Category</code> exists;
     * <code>false</code> otherwise.
     */
    public boolean containsCategory(String category) {
        // The flag becomes true whenever the main configuration lacks the category, even when the
        // default configuration lacks it too and the result is false.
        this.defaultConfigUsed = false;

        if (mainConfig.containsCategory(category)) {
            return true;
        }

        this.defaultConfigUsed = true;

        if (defaultConfig.containsCategory(category)) {
            return true;
        }

        return false;
    }

    /**
     * Same main-then-default order as the property lookups, applied to jconfig variables.
     */
    public String getVariable(String variableName) {
        this.defaultConfigUsed = false;

        String value = mainConfig.getVariable(variableName);
        if (value == null) {
            this.defaultConfigUsed = true;
            value = defaultConfig.getVariable(variableName);
        }

        return value;
    }

    /**
     * See jconfig documentation for more information about the conditions under which this flag is set.
     *
     * @return true, if main configuration was newly created; false otherwise.
     * @see Configuration#isNew()
     */
    public boolean isMainNew() {
        return mainConfig.isNew();
    }

    /**
     * See jconfig documentation for more information about the conditions under which this flag is set.
     *
     * @return true, if default configuration was newly created; false otherwise.
     * @see Configuration#isNew()
     */
    public boolean isDefaultNew() {
        return defaultConfig.isNew();
    }

    /**
     * Sorts by natural String order, so uppercase names come first. Example: "b", "A", "a" becomes
     * "A", "a", "b".
     */
    public String[] getMainCategoryNames() {
        String[] categories = mainConfig.getCategoryNames();

        Arrays.sort(categories);

        return categories;
    }

    /**
     * Same sorting as getMainCategoryNames, applied to the default configuration's category names.
     */
    public String[] getDefaultCategoryNames() {
        String[] categories = defaultConfig.getCategoryNames();

        Arrays.sort(categories);

        return categories;
    }

    /**
     * Merges one category from both configurations: a clone of the main category's properties,
     * plus each default key the main category lacks. Main values win. Cloning keeps the later
     * setProperty calls out of the categories' own property sets. Example: main {a=1} and default
     * {a=2, b=3} give {a=1, b=3} with the flag set.
     */
    public Properties getProperties(String categoryName) {
        this.defaultConfigUsed = false;

        Properties props = new Properties();

        if (mainConfig.containsCategory(categoryName)) {
            Category category = mainConfig.getCategory(categoryName);
            props = (Properties) category.getProperties().clone();
        }

        if (defaultConfig.containsCategory(categoryName)) {
            Category category = defaultConfig.getCategory(categoryName);

            Properties defaultProps = (Properties) category.getProperties().clone();

            for (Iterator defaultIt = defaultProps.keySet().iterator(); defaultIt.hasNext(); ) {
                String key = String.valueOf(defaultIt.next());

                String value = props.getProperty(key);

                // The flag is set only when at least one key actually comes from the default
                // configuration. A default category whose keys are all present in main leaves it
                // false.
                if (value == null) {
                    this.defaultConfigUsed = true;
                    props.setProperty(key, defaultProps.getProperty(key));
                }
            }
        }

        return props;
    }

    public void applySubstitution(StrLookup strLookup) {
        // TODO: implement

        throw new NotImplementedException("This method has not been implemented yet.");
    }

    /**
     * The getters that delegate, such as the boolean and short Base64 or URL overloads, set the
     * flag through the method they call. The category-name, isMainNew/isDefaultNew and toString
     * methods leave it untouched.
     */
    public boolean isDefaultConfigUsed() {
        return defaultConfigUsed;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * Verbose mode builds a framed block whose row of asterisks is one longer than its longest
     * line. Example: main URI "/etc/a.xml" gives a 35-character main line, longer than the
     * 23-character title and the 30-character "<n/a>" default line, so each border is 36
     * asterisks. No newline follows the closing border.
     */
    public String toString(boolean verbose) {

        if (verbose) {
            StringBuffer cfgInfo = new StringBuffer();

            String cfgOverviewTitle = " CONFIGURATION OVERVIEW";
            String cfgOverviewMain = " Main configuration    = " +
                    (getMainConfigURI() != null ? getMainConfigURI() : "<n/a>");
            String cfgOverviewDefault = " Default configuration = " +
                    (getDefaultConfigURI() != null ? getDefaultConfigURI() : "<n/a>");

            int maxLength = (Integer) MiscUtil.max(new Integer[]{cfgOverviewTitle.length(),
                    cfgOverviewMain.length(),
                    cfgOverviewDefault.length()});

            String splitter = StringUtils.repeat("*", maxLength + 1);

            cfgInfo.append(splitter)
                    .append("\n");
            cfgInfo.append(cfgOverviewTitle)
                    .append("\n");
            cfgInfo.append(cfgOverviewMain)
                    .append("\n");
            cfgInfo.append(cfgOverviewDefault)
                    .append("\n");
            cfgInfo.append(splitter);

            return cfgInfo.toString();
        } else {
            // The compact form includes isDefaultConfigUsed, which describes only the last lookup
            // made before toString was called.
            return new ToStringBuilder(this)
                    .append("mainConfigURI", mainConfigURI)
                    .append("defaultConfigURI", defaultConfigURI)
                    .append("isMainNew()", isMainNew())
                    .append("isDefaultNew()", isDefaultNew())
                    .append("isDefaultConfigUsed()", isDefaultConfigUsed())
                    .toString();
        }
    }
}
