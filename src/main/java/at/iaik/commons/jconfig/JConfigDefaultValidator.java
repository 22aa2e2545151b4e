package at.iaik.commons.jconfig;

import at.iaik.commons.delivery.DeliveryType;
import at.iaik.commons.parser.ParserException;
import at.iaik.commons.parser.text.TextParser;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;
import at.iaik.commons.webapp.SignatureType;

import iaik.asn1.structures.AlgorithmID;
import iaik.utils.Base64Exception;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.validator.EmailValidator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jconfig.Configuration;

/**
 * This class is used to validate (the structure of) a Configuration.
 * Apart from validating value formats and contents, 
 * it can also be used to check for appropriate default values.
 * <br><br>
 * By design, this validator can handle {@link JConfigDefaultConfiguration} objects 
 * (and consequently default values taken from the default configuration).
 * Every assertion is given a severity which refers to {@link org.apache.log4j.Level} 
 * ranging from DEBUG (least important) to FATAL (most important).
 * <br><br> 
 * Failed assertions are logged and the highest severity reached during 
 * validation can be determined (see {@link #getMaxSeverity()}).
 */
public abstract class JConfigDefaultValidator {
	
	/**
	 * Integer constants for providing an interval of valid port numbers
	 */
	private static final int MAX_PORT_NUMBER = 65535;
	/**
	 * The smallest accepted port is 1, so port 0 is rejected.
	 */
	private static final int MIN_PORT_NUMBER = 1;

	/**
	 * the log4j logger to log potential validation problems 
	 */
    private static final Logger log = Logger.getLogger(JConfigDefaultValidator.class);
	
    /**
     * Configuration to validate, including the optional default configuration
     */
    private JConfigDefaultConfiguration config;
	
    /**
     * Maximum severity found during validation. 
     * The value should be considered only after doValidate() method call.
     * DEBUG is set on class construction.
     */
    private Level maxSeverity;
    
    //cached category names
    private String[] mainCategoryNames;
    private String[] defaultCategoryNames;
    
    /**
     * last category name is useful if no category name is supplied to property assertion
     */
    private String lastCategory;
    
    /**
     * last severity is useful for defaults if no severity is supplied to assertion
     */
    private Level lastSeverity;
    
    /**
     * remembers in which severity to log the message, that default configuration has been used
     */
    private Level indicateUseOfDefaultConfiguration;
	
	/**
	 * Constructor
	 * @param jconfig Configuration to validate
	 */
	public JConfigDefaultValidator(final Configuration jconfig) {
		// Without a default configuration no fallback is possible. Fallback messages, if any,
		// would be logged at INFO.
		this(jconfig, null, Level.INFO);
	}
	
	/**
	 * Constructor
	 * @param cfg JConfigDefaultConfiguration to validate
	 */
	public JConfigDefaultValidator(final JConfigDefaultConfiguration cfg) {
		// Both parts of cfg are passed to the main constructor, which wraps them in a new
		// JConfigDefaultConfiguration.
		this(cfg.getMainConfig(), cfg.getDefaultConfig(), Level.INFO);
	}
	
	/**
	 * Constructor
	 * @param jconfig Configuration to validate
	 * @param indicateUseOfDefaultConfiguration in which severity to log the message, 
	 * that default configuration has been used.
	 */
	public JConfigDefaultValidator(final Configuration jconfig, final Level indicateUseOfDefaultConfiguration) {
		this(jconfig, null, indicateUseOfDefaultConfiguration);
	}
	
	/**
	 * Constructor
	 * @param cfg JConfigDefaultConfiguration to validate
	 * @param indicateUseOfDefaultConfiguration in which severity to log the message, 
	 * that default configuration has been used.
	 */
	public JConfigDefaultValidator(final JConfigDefaultConfiguration cfg, final Level indicateUseOfDefaultConfiguration) {
		this(cfg.getMainConfig(), cfg.getDefaultConfig(), indicateUseOfDefaultConfiguration);
	}
	
	/**
	 * Constructor
	 * @param jconfig Configuration to validate
	 * @param defaultJConfig Configuration to validate as default values for non existing or empty properties (may be null)
	 * @param indicateUseOfDefaultConfiguration in which severity to log the message, 
	 * that default configuration has been used.
	 */
	public JConfigDefaultValidator(final Configuration jconfig, final Configuration defaultJConfig, final Level indicateUseOfDefaultConfiguration) {
		// Only the main configuration is required. The wrapping constructors dereference cfg
		// before reaching this check, so a null cfg throws there.
		if (jconfig == null) {
			throw new NullPointerException("JConfiguration must not be null.");
		}
		// The main and default configurations are wrapped once, and every assertion reads through
		// this wrapper. defaultJConfig may be null, in which case no fallback can happen.
		this.config = new JConfigDefaultConfiguration(jconfig, defaultJConfig);
		// DEBUG is the floor, so a run in which nothing failed and no fallback happened reports
		// DEBUG.
		this.maxSeverity = Level.DEBUG;
		// The category names are read once, here. assertCategory relies on this snapshot.
		this.mainCategoryNames = config.getMainCategoryNames();
        this.defaultCategoryNames = config.getDefaultCategoryNames();
        this.lastCategory = null;
        // lastCategory starts as null, so the overloads without a category name throw until
        // assertCategory has been called.
        this.lastSeverity = Level.DEBUG;
        this.indicateUseOfDefaultConfiguration = indicateUseOfDefaultConfiguration;
	}
		
	/**
	 * Helper method for updating the severity
	 * @param severity
	 */
	protected void updateMaxSeverity(final Level severity) {
		// isGreaterOrEqual keeps maxSeverity monotonic: it only ever rises during a run and is
		// never lowered, so a later DEBUG or INFO result cannot hide an earlier ERROR. Example:
		// WARN, then DEBUG, then ERROR leaves ERROR.
		if (severity.isGreaterOrEqual(maxSeverity)) {
			maxSeverity = severity;
		}
	}

	public Level getIndicateUseOfDefaultConfiguration() {
		return indicateUseOfDefaultConfiguration;
	}

	/**
	 * in which severity to log the message, that default configuration has been used.
	 * Values: DEBUG (in debug mode), INFO (most useful), WARN (for notification)
	 * @param indicateUseOfDefaultConfiguration
	 */
	public void setIndicateUseOfDefaultConfiguration(final Level indicateUseOfDefaultConfiguration) {
		// Changing this level affects only the assertions run after the change, including their
		// effect on maxSeverity.
		this.indicateUseOfDefaultConfiguration = indicateUseOfDefaultConfiguration;
	}

	/**
	 * Returns the highest severity of any validation
	 * @return severity
	 */
	public Level getMaxSeverity() {
		return maxSeverity;
	}
	
	/**
	 * Returns the underlying Configuration
	 * @return configuration
	 */
	public JConfigDefaultConfiguration getJConfigDefaultConfiguration() {
		return config;
	}
	
	/**
	 * Asserts that configuration was loaded (instead of newly created)
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertConfigurationWasLoaded(final Level severity, final String description) {
		if (config == null) {
			throw new NullPointerException("JConfiguration has to be set.");
		}
		// A failure at the caller's severity is reported only when both configurations are new. If
		// only the main one is new, the default configuration is used: that case is logged at
		// indicateUseOfDefaultConfiguration and returns true.
		if ( config.isMainNew() && config.isDefaultNew() ) {
    		log.log(severity,
					"Configuration was newly created instead of being loaded." + 
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		} else if (config.isMainNew()) {
			log.log(indicateUseOfDefaultConfiguration,
					"Configuration was newly created instead of being loaded." +
					" Using default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
			return true;
		} else {
			log.debug("Configuration was successfully loaded and not newly created.");
			return true;
		}
	}
	
	/**
	 * Asserts that configuration was loaded (instead of newly created)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertConfigurationWasLoaded(final Level severity) {
		return assertConfigurationWasLoaded(severity, null);
	}
	
	/**
	 * Asserts that category exists
	 * @param categoryName Category name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertCategory(final String categoryName, final Level severity, final String description) {
		checkCategoryParam(categoryName);
		
		// These assignments happen before the existence check, so even a failed assertCategory
		// sets the category and severity used by every later overload that omits them.
		this.lastCategory = categoryName;
		// lastSeverity becomes this call's severity, so later overloads without a Level log
		// failures at the level given to the most recent assertCategory.
		this.lastSeverity = severity;
		
        // The category is checked against the name arrays cached in the constructor, so categories
        // added to the configuration after construction are not seen here.
        if (!MiscUtil.in(categoryName, mainCategoryNames)) {
        	if (!MiscUtil.in(categoryName, defaultCategoryNames)) {
	        	log.log(severity,
						"Category \"" + categoryName + "\" not found in configuration." + 
						(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
				updateMaxSeverity(severity);
				return false;
        	} else {
        		log.log(indicateUseOfDefaultConfiguration,
						"Category \"" + categoryName + "\" not found in main configuration." +
						" Retrieving category from default configuration.");
        		updateMaxSeverity(indicateUseOfDefaultConfiguration);
        		return true;
        	}
        } else {
        	log.debug("Category \"" + categoryName + "\" found in configuration.");
            return true;
        }
	}
	
	/**
	 * Asserts that property exists and isn't empty
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertProperty(final String categoryName, final String propertyName, final Level severity) {
		return assertProperty(categoryName, propertyName, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues.
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String categoryName, final String propertyName, final T[] allowedValues, final Level severity) {
		return assertPropertyFormat(categoryName, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String categoryName, final String propertyName, final T[] allowedValues) {
		// Uses the severity of the most recent assertCategory call.
		return assertPropertyFormat(categoryName, propertyName, allowedValues, lastSeverity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final T[] allowedValues, final Level severity) {
		// Uses the category of the most recent assertCategory call, which must already have been
		// made.
		return assertPropertyFormat(lastCategory, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final T[] allowedValues) {
		return assertPropertyFormat(lastCategory, propertyName, allowedValues, lastSeverity, null);
	}

	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final T[] allowedValues, final Level severity, final String description) {
		return assertPropertyFormat(lastCategory, propertyName, allowedValues, severity, description);
	}

	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String categoryName, final String propertyName, final T[] allowedValues, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		// A null or empty allowed list counts as a failed check (false) but is logged only at
		// DEBUG and leaves maxSeverity unchanged.
		if (MiscUtil.isEmpty(allowedValues)) {
			log.debug("Property format is not being checked because provided allowed values are null or empty.");
			return false;
		}
		final String value = config.getProperty(propertyName,null,categoryName);
		// Like the Pattern overload of assertPropertyFormat, a missing property counts as fine.
		// Nothing is logged above DEBUG and maxSeverity stays the same.
		if (value == null) {
			log.debug("Property format is not being checked because property \"" + propertyName + 
					  "\" was not found in category \"" + categoryName + "\".");
			return true;  
		}
		//using getProperty which returns default value for default configuration (if it exists)
		if (!MiscUtil.in(value, allowedValues)) {
			log.log(severity,
					"Invalid value \"" + value + "\" of Property \"" + propertyName
					+ "\" in category \"" + categoryName
					+ "\" of configuration. Allowed value" + MiscUtil.isAre(allowedValues)
					+ ToStringUtil.toString(allowedValues, ", ", "\"") + "." +
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asserts that the property's value matches the provided pattern. 
	 * A property that does not exist is not checked and counts as fine.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String categoryName, final String propertyName, final Pattern allowedPattern, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		// A null pattern returns false without raising maxSeverity. The assertProperty Pattern
		// overload has no such guard.
		if (allowedPattern == null) {
			log.debug("Property format is not being checked because provided pattern is null.");
			return false;
		}
		final String value = config.getProperty(propertyName,null,categoryName);
		// A missing property counts as fine here. Only an existing value is checked against the
		// pattern, and an empty string still goes to the matcher.
		if (value == null) {
			log.debug("Property format is not being checked because property \"" + propertyName + 
					  "\" was not found in category \"" + categoryName + "\".");
			return true;  
		}
		//using getProperty which returns default value for default configuration (if it exists)
		if (!allowedPattern.matcher(value).matches()) {
			log.log(severity,
					"Invalid value \"" + value + "\" of Property \"" + propertyName
					+ "\" in category \"" + categoryName
					+ "\" of configuration. Allowed pattern is \"" + allowedPattern.pattern() + "\"." +
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String categoryName, final String propertyName, final T[] allowedValues, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		// Read after the lookup above so that it refers to this property. The fallback message and
		// severity are emitted even when the value is later rejected as not allowed.
		if (config.isDefaultConfigUsed()) {
			log.log(indicateUseOfDefaultConfiguration,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} else {
			log.debug("Property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
		}
		if (!MiscUtil.in(value, allowedValues)) {
			log.log(severity,
					"Invalid value \"" + value + "\" of Property \"" + propertyName
					+ "\" in category \"" + categoryName
					+ "\" of configuration. Allowed value" + MiscUtil.isAre(allowedValues)
					+ ToStringUtil.toString(allowedValues, ", ", "\"") + "." +
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, D}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String categoryName, final String propertyName, final String[] allowedValues, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) {
			log.log(indicateUseOfDefaultConfiguration,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} else {
			log.debug("Property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
		}
		// inIgnoreCase is used here, so "A" matches an allowed "a". The array overloads of
		// assertProperty compare case-sensitively.
		if (!MiscUtil.inIgnoreCase(value, allowedValues)) {
			log.log(severity,
					"Invalid value \"" + value + "\" of Property \"" + propertyName
					+ "\" in category \"" + categoryName
					+ "\" of configuration. Allowed value" + MiscUtil.isAre(allowedValues)
					+ ToStringUtil.toString(allowedValues, ", ", "\"") + "." +
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asserts that property exists, isn't empty and its value matches the provided pattern.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String categoryName, final String propertyName, final Pattern allowedPattern, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) {
			log.log(indicateUseOfDefaultConfiguration,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} else {
			log.debug("Property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
		}
		// allowedPattern is dereferenced without a null check, so passing null throws
		// NullPointerException here instead of logging.
		if (!allowedPattern.matcher(value).matches()) {
			log.log(severity,
					"Invalid value \"" + value + "\" of Property \"" + propertyName
					+ "\" in category \"" + categoryName
					+ "\" of configuration. Allowed pattern is \"" + allowedPattern.pattern() + "\"." +
					(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final T[] allowedValues, final Level severity, final String description) {
		return assertProperty(lastCategory, propertyName, allowedValues, severity, description);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, D}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String propertyName, final String[] allowedValues, final Level severity, final String description) {
		return assertPropertyIgnoreCase(lastCategory, propertyName, allowedValues, severity, description);
	}
	
	/**
	 * Asserts that property exists, isn't empty and its value matches the provided pattern.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final Pattern allowedPattern, final Level severity, final String description) {
		return assertProperty(lastCategory, propertyName, allowedPattern, severity, description);
	}
	
	/**
	 * Asserts that the property's value matches the provided pattern. 
	 * A property that does not exist is not checked and counts as fine.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final Pattern allowedPattern, final Level severity, final String description) {
		return assertPropertyFormat(lastCategory, propertyName, allowedPattern, severity, description);
	}
	
	/**
	 * Asserts that property exists, isn't empty and its value matches the provided pattern.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final Pattern allowedPattern, final Level severity) {
		return assertProperty(lastCategory, propertyName, allowedPattern, severity, null);
	}
	
	/**
	 * Asserts that the property's value matches the provided pattern. 
	 * A property that does not exist is not checked and counts as fine.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final Pattern allowedPattern, final Level severity) {
		return assertPropertyFormat(lastCategory, propertyName, allowedPattern, severity, null);
	}

	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final T[] allowedValues) {
		return assertProperty(lastCategory, propertyName, allowedValues, lastSeverity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String propertyName, final String[] allowedValues) {
		return assertPropertyIgnoreCase(lastCategory, propertyName, allowedValues, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists, isn't empty and its value matches the provided pattern.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final Pattern allowedPattern) {
		return assertProperty(lastCategory, propertyName, allowedPattern, lastSeverity, null);
	}
	
	/**
	 * Asserts that the property's value matches the provided pattern. 
	 * A property that does not exist is not checked and counts as fine.
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String propertyName, final Pattern allowedPattern) {
		return assertPropertyFormat(lastCategory, propertyName, allowedPattern, lastSeverity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String categoryName, final String propertyName, final T[] allowedValues, final Level severity) {
		return assertProperty(categoryName, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, D}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String categoryName, final String propertyName, final String[] allowedValues, final Level severity) {
		return assertPropertyIgnoreCase(categoryName, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String categoryName, final String propertyName, final T[] allowedValues) {
		return assertProperty(categoryName, propertyName, allowedValues, lastSeverity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, D}; result: false
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String categoryName, final String propertyName, final String[] allowedValues) {
		return assertPropertyIgnoreCase(categoryName, propertyName, allowedValues, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists, isn't empty and its value matches the provided pattern.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String categoryName, final String propertyName, final Pattern allowedPattern, final Level severity) {
		return assertProperty(categoryName, propertyName, allowedPattern, severity, null);
	}
	
	/**
	 * Asserts that the property's value matches the provided pattern. 
	 * A property that does not exist is not checked and counts as fine.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param allowedPattern providing pattern of appropriate values for the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertPropertyFormat(final String categoryName, final String propertyName, final Pattern allowedPattern, final Level severity) {
		return assertPropertyFormat(categoryName, propertyName, allowedPattern, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value for case sensitive equality with any allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public <T> boolean assertProperty(final String propertyName, final T[] allowedValues, final Level severity) {
		return assertProperty(lastCategory, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that the property's value is contained in the provided allowedValues. 
	 * Will check property value case insensitively with any case of an allowedValue.
	 * Example: property p with value "a" in category c; allowedValues {A, a, b, B}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, C}; result: true
	 * Example: property p with value "A" in category c; allowedValues {b, B, c, D}; result: false
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPropertyIgnoreCase(final String propertyName, final String[] allowedValues, final Level severity) {
		return assertPropertyIgnoreCase(lastCategory, propertyName, allowedValues, severity, null);
	}
	
	/**
	 * Asserts that property exists and isn't empty
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertProperty(final String propertyName, final Level severity, final String description) {
		return assertProperty(lastCategory, propertyName, severity, description);
	}
	
	/**
	 * Asserts that property exists, isn't empty and is a date
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDateProperty(final String propertyName, final Level severity, final String description) {
		return assertDateProperty(lastCategory, propertyName, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntProperty(final String propertyName, final Level severity, final String description) {
		return assertIntProperty(lastCategory, propertyName, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntProperty(final String categoryName, final String propertyName, final Level severity) {
		return assertIntProperty(categoryName, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntProperty(final String propertyName, final Level severity) {
		return assertIntProperty(lastCategory, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntProperty(final String propertyName) {
		return assertIntProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Integer property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Integer property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			@SuppressWarnings("unused")
			int i = Integer.parseInt(value);
			log.debug("Integer property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (NumberFormatException nfe) {
			log.log(severity,
					"Integer property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number within a certain range
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @param min min value (inclusive)
	 * @param max max value (inclusive)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntRangeProperty (final String propertyName, final Level severity, final String description, final int min, final int max) {
		return assertIntRangeProperty(lastCategory, propertyName, severity, description, min, max);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number within a certain range
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param min min value (inclusive)
	 * @param max max value (inclusive)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntRangeProperty (final String categoryName, final String propertyName, final Level severity, final int min, final int max) {
		return assertIntRangeProperty(categoryName, propertyName, severity, null, min, max);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number within a certain range
	 * @param propertyName Property name
	 * @param severity
	 * @param min min value (inclusive)
	 * @param max max value (inclusive)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntRangeProperty (final String propertyName, final Level severity, final int min, final int max) {
		return assertIntRangeProperty(lastCategory, propertyName, severity, null, min, max);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number within a certain range
	 * @param propertyName Property name
	 * @param min min value (inclusive)
	 * @param max max value (inclusive)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntRangeProperty (final String propertyName, final int min, final int max) {
		return assertIntRangeProperty(lastCategory, propertyName, lastSeverity, null, min, max);
	}
	/**
	 * Asserts that property exists and is a string-represented int number within a certain range
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @param min min value (inclusive)
	 * @param max max value (inclusive)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertIntRangeProperty (final String categoryName, final String propertyName, final Level severity, final String description, final int min, final int max) {
		checkParams(categoryName, propertyName); 
		// Checked before the lookup, so an inverted range throws IllegalArgumentException even
		// when the property is missing. min == max is allowed and accepts exactly that one value.
		if (max < min) {
			throw new IllegalArgumentException("Maximum value " + max + " is smaller than the minimum value " + min);
		}
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Integer property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Integer property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			int i = Integer.parseInt(value);
			// Both bounds are inclusive. Example: with [1,10], 1 and 10 pass and 0 and 11 fail.
			// Values beyond int range fail parsing first and are reported as invalid, not out of
			// range.
			if( i < min || i > max) {
				log.log(severity,
						"Integer property \"" + propertyName
								  		+ "\" found but out of range [" + min + "," + max + "] in category \"" + categoryName +
								  		"\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
				updateMaxSeverity(severity);
				return false;
			}
			log.debug("Integer property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (NumberFormatException nfe) {
			log.log(severity,
					"Integer property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
	
	/**
	 * Asserts that property exists and is a Base64-encoded string 
	 * (all white spaces are removed before decoding)
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertBase64Property(final String propertyName, final Level severity, final String description) {
        return assertBase64Property(lastCategory, propertyName, severity, description);
    }
	
	/**
	 * Asserts that property exists and is a Base64-encoded string 
	 * (all white spaces are removed before decoding)
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertBase64Property(final String categoryName, final String propertyName, final Level severity) {
        return assertBase64Property(categoryName, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is a Base64-encoded string 
	 * (all white spaces are removed before decoding)
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertBase64Property(final String propertyName, final Level severity) {
        return assertBase64Property(lastCategory, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is a Base64-encoded string 
	 * (all white spaces are removed before decoding)
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertBase64Property(final String propertyName) {
        return assertBase64Property(lastCategory, propertyName, lastSeverity, null);
    }
    
	/**
	 * Asserts that property exists and is a Base64-encoded string 
	 * (all white spaces are removed before decoding)
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertBase64Property(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Base64 property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Base64 property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			// White spaces are not part of Base64 decoding!
			Util.Base64Decode(value.replaceAll("\\s", "").getBytes());
			log.debug("Base64 property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (Base64Exception e) {
			log.log(severity,
					"Base64 property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
    
	/**
	 * Asserts that property exists and is an ISO 3166-1 alpha-2 country code
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertCountryCodeProperty(final String propertyName, final Level severity, final String description) {
        return assertCountryCodeProperty(lastCategory, propertyName, severity, description);
    }
    
	/**
	 * Asserts that property exists and is an ISO 3166-1 alpha-2 country code
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertCountryCodeProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertCountryCodeProperty(categoryName, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is an ISO 3166-1 alpha-2 country code
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertCountryCodeProperty(final String propertyName, final Level severity) {
        return assertCountryCodeProperty(lastCategory, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is an ISO 3166-1 alpha-2 country code
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertCountryCodeProperty(final String propertyName) {
        return assertCountryCodeProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
	/**
	 * Asserts that property exists and is an ISO 3166-1 alpha-2 country code
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertCountryCodeProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"ISO 3166-1 alpha-2 country code property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"ISO 3166-1 alpha-2 property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
        // The false argument is passed through unchanged to isValidCountryCode.
        if (MiscUtil.isValidCountryCode(value, false)) {
			log.debug("ISO 3166-1 alpha-2 property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true; 
		} else {
			log.log(severity,
					"ISO 3166-1 alpha-2 property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
    
	/**
	 * Asserts that property exists and is a regular expression defined according 
	 * to package java.util.regex
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertRegexPatternProperty(final String propertyName, final Level severity, final String description) {
        return assertRegexPatternProperty(lastCategory, propertyName, severity, description);
    }
    
	/**
	 * Asserts that property exists and is a regular expression defined according 
	 * to package java.util.regex
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertRegexPatternProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertRegexPatternProperty(categoryName, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is a regular expression defined according 
	 * to package java.util.regex	
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertRegexPatternProperty(final String propertyName, final Level severity) {
        return assertRegexPatternProperty(lastCategory, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is a regular expression defined according 
	 * to package java.util.regex	
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
    public boolean assertRegexPatternProperty(final String propertyName) {
        return assertRegexPatternProperty(lastCategory, propertyName, lastSeverity, null);
    }

    /**
     * Asserts that property exists and is a regular expression defined according 
     * to package java.util.regex	
     * @param categoryName Category name
     * @param propertyName Property name
     * @param description to be added after validation error (may be null)
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertRegexPatternProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"RegexPattern property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"RegexPattern property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			Pattern.compile(value);
			log.debug("RegexPattern property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (PatternSyntaxException e) {
			log.log(severity,
					"RegexPattern property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are started by "${" and ended by "}" in the text
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 * @see #assertTextParserPatternProperty(String, String, String, Level, String)
	 */
	public boolean assertTextParserPatternProperty(final String propertyName, final Level severity, final String description) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are started by "${" and ended by "}" in the text
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 * @see #assertTextParserPatternProperty(String, String, String, Level, String)
	 */
	public boolean assertTextParserPatternProperty(final String categoryName, final String propertyName, final Level severity) {
	    return assertTextParserPatternProperty(categoryName, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are started by "${" and ended by "}" in the text	
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 * @see #assertTextParserPatternProperty(String, String, String, Level, String)
	 */
	public boolean assertTextParserPatternProperty(final String propertyName, final Level severity) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are started by "${" and ended by "}" in the text	
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 * @see #assertTextParserPatternProperty(String, String, String, Level, String)
	 */
	public boolean assertTextParserPatternProperty(final String propertyName) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are started by "${" and ended by "}" in the text
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 * @see #assertTextParserPatternProperty(String, String, String, Level, String)
	 */
	public boolean assertTextParserPatternProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
	    return assertTextParserPatternProperty(categoryName, propertyName, null, null, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are defined by prefix and ended by suffix in the text
	 * @param propertyName Property name
	 * @param prefix
	 * @param suffix
	 * @param description to be added after validation error (may be null)
	 * @param severity 
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertTextParserPatternProperty(final String propertyName, final String prefix, final String suffix, final Level severity, final String description) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, prefix, suffix, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are defined by prefix and ended by suffix in the text
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param prefix
	 * @param suffix
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertTextParserPatternProperty(final String categoryName, final String propertyName, final String prefix, final String suffix, final Level severity) {
	    return assertTextParserPatternProperty(categoryName, propertyName, prefix, suffix, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are defined by prefix and ended by suffix in the text
	 * @param propertyName Property name
	 * @param severity
	 * @param prefix
	 * @param suffix
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertTextParserPatternProperty(final String propertyName, final String prefix, final String suffix, final Level severity) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, prefix, suffix, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are defined by prefix and ended by suffix in the text
	 * @param propertyName Property name
	 * @param prefix
	 * @param suffix
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertTextParserPatternProperty(final String propertyName, final String prefix, final String suffix) {
	    return assertTextParserPatternProperty(lastCategory, propertyName, prefix, suffix, lastSeverity, null);
	}

	/**
	 * Asserts that property exists and is a valid pattern for text substitution.
	 * Substitutions are defined by prefix and ended by suffix in the text;
	 * an empty prefix defaults to "${" and an empty suffix to "}"
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @param prefix
	 * @param suffix
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertTextParserPatternProperty(final String categoryName, final String propertyName, String prefix, String suffix, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"TextParserPattern property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"TextParserPattern property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
            // An empty or null prefix or suffix falls back to "${" and "}". Example: passing null
            // and null validates "Hello ${name}" with the default markers.
            if (MiscUtil.isEmpty(prefix)) {
            	prefix = "${";
            }
            if (MiscUtil.isEmpty(suffix)) {
            	suffix = "}";
            }
			// The constructed parser is discarded. Only a ParserException raised during
			// construction marks the value invalid.
			new TextParser(value, prefix, suffix, true);
			log.debug("TextParserPattern property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (ParserException e) {
			log.log(severity,
					"TextParserPattern property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
    
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertAlgorithmIDProperty(final String propertyName, final Level severity, final String description) {
        return assertAlgorithmIDProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertAlgorithmIDProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertAlgorithmIDProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertAlgorithmIDProperty(final String propertyName, final Level severity) {
        return assertAlgorithmIDProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertAlgorithmIDProperty(final String propertyName) {
        return assertAlgorithmIDProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertAlgorithmIDProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"AlgorithmID property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}   
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"AlgorithmID property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		// A null from getAlgorithmID means the name is unknown or not implemented. No exception is
		// expected on this path.
		if (AlgorithmID.getAlgorithmID(value) != null) {
			log.debug("AlgorithmID property \"" + propertyName
					+ "\" found and implemented in category \"" + categoryName + "\" of configuration.");
			return true;  
		} else {
			log.log(severity,
					"AlgorithmID property \"" + propertyName
								  + "\" found but invalid or not implemented in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
	
    /**
     * Asserts that property exists and is a valid and implemented algorithm ID
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertCipherProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"AlgorithmID property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"AlgorithmID property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		}
		// Identical in its check to assertAlgorithmIDProperty, but it has no short overloads and
		// never falls back to lastCategory or lastSeverity.
		if (AlgorithmID.getAlgorithmID(value) != null) {
			log.debug("AlgorithmID property \"" + propertyName
					+ "\" found and implemented in category \"" + categoryName + "\" of configuration.");
			return true;  
		} else {
			log.log(severity,
					"AlgorithmID property \"" + propertyName
								  + "\" found but invalid or not implemented in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
    
    /**
     * Asserts that property exists and is a long number
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertLongProperty(final String propertyName, final Level severity, final String description) {
        return assertLongProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a long number
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertLongProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertLongProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a long number
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertLongProperty(final String propertyName, final Level severity) {
        return assertLongProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a long number
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertLongProperty(final String propertyName) {
        return assertLongProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a long number
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertLongProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
        
        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
            log.log(severity,
                    "Long property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }   
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "Long property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        }
        try {
            @SuppressWarnings("unused")
            long longValue = Long.parseLong(value);
            log.debug("Long property \"" + propertyName
                    + "\" found in category \"" + categoryName + "\" of configuration.");
            return true;  
        } catch (NumberFormatException nfe) {
            log.log(severity,
                    "Long property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }
    }
    
    /**
     * Asserts that property exists and is a float number
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertFloatProperty(final String propertyName, final Level severity, final String description) {
        return assertFloatProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a float number
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertFloatProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertFloatProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a float number
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertFloatProperty(final String propertyName, final Level severity) {
        return assertFloatProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a float number
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertFloatProperty(final String propertyName) {
        return assertFloatProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a float number
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertFloatProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
        
        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
            log.log(severity,
                    "Float property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }   
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "Float property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        }
        try {
            @SuppressWarnings("unused")
            float floatValue = Float.parseFloat(value);
            log.debug("Float property \"" + propertyName
                    + "\" found in category \"" + categoryName + "\" of configuration.");
            return true;  
        } catch (NumberFormatException nfe) {
            log.log(severity,
                    "Float property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }
    }
    
    /**
     * Asserts that property exists and is a URL
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertURLProperty(final String propertyName, final Level severity, final String description) {
        return assertURLProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a URL
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertURLProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertURLProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a URL
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertURLProperty(final String propertyName, final Level severity) {
        return assertURLProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a URL
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertURLProperty(final String propertyName) {
        return assertURLProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a URL
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertURLProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"URL property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"URL property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			@SuppressWarnings("unused")
			URL url = new URL(value);
			log.debug("URL property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (MalformedURLException e) {
			log.log(severity,
					"URL property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
    }
    
	/**
	 * Asserts that property exists and is a string-represented int number 
	 * between 1 and 65535 (=port number)
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPortProperty(final String propertyName, final Level severity, final String description) {
		return assertPortProperty(lastCategory, propertyName, severity, description);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number 
	 * between 1 and 65535 (=port number)
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPortProperty(final String categoryName, final String propertyName, final Level severity) {
		return assertPortProperty(categoryName, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number 
	 * between 1 and 65535 (=port number)
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPortProperty(final String propertyName, final Level severity) {
		return assertPortProperty(lastCategory, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number 
	 * between 1 and 65535 (=port number)
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPortProperty(final String propertyName) {
		return assertPortProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a string-represented int number 
	 * between 1 and 65535 (=port number)
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertPortProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Port property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Port property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			int port = Integer.parseInt(value);
			// The range is 1..65535, both inclusive, so "0" and "65536" are out of range.
			// "99999999999" overflows int and lands in the invalid-number branch instead.
			if( port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
				log.log(severity,
						"Port property \"" + propertyName
								  		+ "\" found but out of range [" + MIN_PORT_NUMBER + "," + MAX_PORT_NUMBER + "] in category \"" + categoryName +
								  		"\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
				updateMaxSeverity(severity);
				return false;  
			}
			log.debug("Port property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;  
		} catch (NumberFormatException nfe) {
			log.log(severity,
					"Port property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to DeliveryType 
	 * and possibly checks for allowed values of DeliveryType.
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values. 
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDeliveryTypeProperty(final String propertyName, final Level severity, final String description, final DeliveryType ... allowedValues) {
		return assertDeliveryTypeProperty(lastCategory, propertyName, severity, description, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to DeliveryType 
	 * and possibly checks for allowed values of DeliveryType.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDeliveryTypeProperty(final String categoryName, final String propertyName, final Level severity, final DeliveryType ... allowedValues) {
		return assertDeliveryTypeProperty(categoryName, propertyName, severity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to DeliveryType 
	 * and possibly checks for allowed values of DeliveryType.
	 * @param propertyName Property name
	 * @param severity
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDeliveryTypeProperty(final String propertyName, final Level severity, final DeliveryType ... allowedValues) {
		return assertDeliveryTypeProperty(lastCategory, propertyName, severity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to DeliveryType 
	 * and possibly checks for allowed values of DeliveryType.
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDeliveryTypeProperty(final String propertyName, final DeliveryType ... allowedValues) {
		return assertDeliveryTypeProperty(lastCategory, propertyName, lastSeverity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to DeliveryType 
	 * and possibly checks for allowed values of DeliveryType.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDeliveryTypeProperty(final String categoryName, final String propertyName, final Level severity, final String description, final DeliveryType ... allowedValues) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"DeliveryType property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"DeliveryType property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			// valueOf requires the exact, case-sensitive constant name. An unknown name throws
			// IllegalArgumentException, which the catch below reports as invalid.
			DeliveryType deliveryType = DeliveryType.valueOf(value);
			log.debug("DeliveryType property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			// An empty or missing allowedValues list skips the membership check, so any existing
			// constant passes.
			if (MiscUtil.isNotEmpty(allowedValues) && !MiscUtil.in(deliveryType, allowedValues)) {
				log.log(severity,
						"Invalid value \"" + value + "\" of DeliveryType \"" + propertyName
						+ "\" in category \"" + categoryName
						+ "\" of configuration. Allowed value" + MiscUtil.isAre(allowedValues)
						+ ToStringUtil.toString(allowedValues, ", ", "\"") + "." +
						(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
				updateMaxSeverity(severity);
				return false;
	        }
	        return true;
		} catch (IllegalArgumentException e) {
			log.log(severity,
					"DeliveryType property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		}
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to SignatureType 
	 * and possibly checks for allowed values of SignatureType.
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values. 
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertSignatureTypeProperty(final String propertyName, final Level severity, final String description, final SignatureType ... allowedValues) {
		return assertSignatureTypeProperty(lastCategory, propertyName, severity, description, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to SignatureType 
	 * and possibly checks for allowed values of SignatureType.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertSignatureTypeProperty(final String categoryName, final String propertyName, final Level severity, final SignatureType ... allowedValues) {
		return assertSignatureTypeProperty(categoryName, propertyName, severity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to SignatureType 
	 * and possibly checks for allowed values of SignatureType.
	 * @param propertyName Property name
	 * @param severity
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertSignatureTypeProperty(final String propertyName, final Level severity, final SignatureType ... allowedValues) {
		return assertSignatureTypeProperty(lastCategory, propertyName, severity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to SignatureType 
	 * and possibly checks for allowed values of SignatureType.
	 * @param propertyName Property name
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertSignatureTypeProperty(final String propertyName, final SignatureType ... allowedValues) {
		return assertSignatureTypeProperty(lastCategory, propertyName, lastSeverity, null, allowedValues);
	}
	
	/**
	 * Asserts that property exists, is a string that can be cast to SignatureType 
	 * and possibly checks for allowed values of SignatureType.
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @param allowedValues providing possible and appropriate values of the property's value
	 * 		  or nothing for no check of possible values.
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertSignatureTypeProperty(final String categoryName, final String propertyName, final Level severity, final String description, final SignatureType ... allowedValues) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"SignatureType property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"SignatureType property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		try {
			// The same rules apply as for DeliveryType: an exact constant name is required, and
			// membership is checked only when allowedValues is non-empty.
			SignatureType signatureType = SignatureType.valueOf(value);
			log.debug("SignatureType property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			// The DEBUG "found" message has already been logged at this point even if the value is
			// then rejected here.
			if (MiscUtil.isNotEmpty(allowedValues) && !MiscUtil.in(signatureType, allowedValues)) {
				log.log(severity,
						"Invalid value \"" + value + "\" of SignatureType \"" + propertyName
						+ "\" in category \"" + categoryName
						+ "\" of configuration. Allowed value" + MiscUtil.isAre(allowedValues)
						+ ToStringUtil.toString(allowedValues, ", ", "\"") + "." +
						(MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
				updateMaxSeverity(severity);
				return false;
	        }
	        return true;
		} catch (IllegalArgumentException e) {
			log.log(severity,
					"SignatureType property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
    
    /**
     * Asserts that property exists and is a valid MessageDigest algorithm name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertMessageDigestProperty(final String propertyName, final Level severity, final String description) {
        return assertMessageDigestProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a valid MessageDigest algorithm name
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertMessageDigestProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertMessageDigestProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid MessageDigest algorithm name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertMessageDigestProperty(final String propertyName, final Level severity) {
        return assertMessageDigestProperty(lastCategory, propertyName, severity, null);
    }
	
	/**
	 * Asserts that property exists and is a valid MessageDigest algorithm name
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertMessageDigestProperty(final String propertyName) {
		return assertMessageDigestProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid MessageDigest algorithm name
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertMessageDigestProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Message digest property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Message digest property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		}
		
		try {
			@SuppressWarnings("unused")
			final MessageDigest messageDigest = MessageDigest.getInstance(value);
			log.debug("Message digest property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
			return true;
		} catch (NoSuchAlgorithmException e) {
			log.log(severity,
					"Message digest property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
    
    /**
     * Asserts that property exists and is a valid and supported charset name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertCharsetProperty(final String propertyName, final Level severity, final String description) {
        return assertCharsetProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a valid and supported charset name
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertCharsetProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertCharsetProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid and supported charset name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertCharsetProperty(final String propertyName, final Level severity) {
        return assertCharsetProperty(lastCategory, propertyName, severity, null);
    }
    
	/**
	 * Asserts that property exists and is a valid and supported charset name
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertCharsetProperty(final String propertyName) {
		return assertCharsetProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a valid and supported charset name
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @param description to be added after validation error (may be null)
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertCharsetProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Charset property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}	
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Charset property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
		
		try {
		    
		    // isSupported can also throw IllegalCharsetNameException for syntactically illegal
		    // names, which the catch below handles. An unknown but legal name lands in the false
		    // branch, and both cases are logged the same way.
		    if (!Charset.isSupported(value)) {
		        log.log(severity,
		                "Charset property \"" + propertyName
		                + "\" found but invalid in category \"" + categoryName +
		                "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
		        updateMaxSeverity(severity);
		        return false;
		    } else {
		    	log.debug("Charset property \"" + propertyName
		                + "\" found in category \"" + categoryName + "\" of configuration.");
		        return true;
		    }
		    
		} catch (IllegalCharsetNameException e) {
			log.log(severity,
					"Charset property \"" + propertyName
								  + "\" found but invalid in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
	}
    
    /**
     * Asserts that property exists and is a BigInteger
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBigIntegerProperty(final String propertyName, final Level severity, final String description) {
        return assertBigIntegerProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a BigInteger
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBigIntegerProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertBigIntegerProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a BigInteger
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBigIntegerProperty(final String propertyName, final Level severity) {
        return assertBigIntegerProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a BigInteger
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBigIntegerProperty(final String propertyName) {
        return assertBigIntegerProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a BigInteger
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBigIntegerProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
        
        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
            log.log(severity,
                    "BigInteger property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }   
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "BigInteger property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        }
        try {
            @SuppressWarnings("unused")
            BigInteger bigInt = new BigInteger(value);
            log.debug("BigInteger property \"" + propertyName
                    + "\" found in category \"" + categoryName + "\" of configuration.");
            return true;  
        } catch (NumberFormatException nfe) {
            log.log(severity,
                    "BigInteger property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }
    }
    
    /**
     * Asserts that property exists and is a valid email address
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertEmailProperty(final String propertyName, final Level severity, final String description) {
        return assertEmailProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a valid email address
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertEmailProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertEmailProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid email address
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertEmailProperty(final String propertyName, final Level severity) {
        return assertEmailProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid email address
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertEmailProperty(final String propertyName) {
        return assertEmailProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a valid email address
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertEmailProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
        
        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
            log.log(severity,
                    "Email property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }   
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "Email property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        } 
        // The validator instance is shared from getInstance rather than created for each call.
        if (!EmailValidator.getInstance().isValid(value)) {
            log.log(severity,
                    "Email property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Asserts that property exists and is a valid X500 name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertX500NameProperty(final String propertyName, final Level severity, final String description) {
        return assertX500NameProperty(lastCategory, propertyName, severity, description);
    }
    
    /**
     * Asserts that property exists and is a valid X500 name
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertX500NameProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertX500NameProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid X500 name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertX500NameProperty(final String propertyName, final Level severity) {
        return assertX500NameProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a valid X500 name
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertX500NameProperty(final String propertyName) {
        return assertX500NameProperty(lastCategory, propertyName, lastSeverity, null);
    }
    
    /**
     * Asserts that property exists and is a valid X500 name
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @param description to be added after validation error (may be null)
     * @return true when everything was fine, otherwise false
     */
    public boolean assertX500NameProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 
        
        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
            log.log(severity,
                    "X500Name property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }   
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "X500Name property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        }
        try {
            RFC2253NameParser parser = new RFC2253NameParser(value);
            // parse() must be called; constructing the parser alone does not check the syntax.
            // Only RFC2253NameParserException marks the value invalid.
            parser.parse();
            log.debug("X500Name property \"" + propertyName
                    + "\" found in category \"" + categoryName + "\" of configuration.");
            return true;  
        } catch (RFC2253NameParserException e) {
            log.log(severity,
                    "X500Name property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }
    }
    
    /**
     * Asserts that property exists and is a boolean value
     * @param propertyName Property name
     * @param description to be added after validation error (may be null)
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBooleanProperty(final String propertyName, final Level severity, final String description) {
        return assertBooleanProperty(lastCategory, propertyName, severity, description);
    }
	
	/**
	 * Asserts that property exists and isn't empty
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertProperty(final String propertyName, final Level severity) {
		return assertProperty(lastCategory, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and isn't empty
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertProperty(final String propertyName) {
		return assertProperty(lastCategory, propertyName, lastSeverity, null);
	}
    
    /**
     * Asserts that property exists and is a boolean value
     * @param categoryName Category name
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBooleanProperty(final String categoryName, final String propertyName, final Level severity) {
        return assertBooleanProperty(categoryName, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a boolean value
     * @param propertyName Property name
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBooleanProperty(final String propertyName, final Level severity) {
        return assertBooleanProperty(lastCategory, propertyName, severity, null);
    }
    
    /**
     * Asserts that property exists and is a boolean value
     * @param propertyName Property name
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBooleanProperty(final String propertyName) {
        return assertBooleanProperty(lastCategory, propertyName, lastSeverity, null);
    }
	
	/**
	 * Asserts that property exists and is a date
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDateProperty(final String categoryName, final String propertyName, final Level severity) {
		return assertDateProperty(categoryName, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a date
	 * @param propertyName Property name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDateProperty(final String propertyName, final Level severity) {
		return assertDateProperty(lastCategory, propertyName, severity, null);
	}
	
	/**
	 * Asserts that property exists and is a date
	 * @param propertyName Property name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDateProperty(final String propertyName) {
		return assertDateProperty(lastCategory, propertyName, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and isn't empty
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		// The lookup also answers from the default configuration, so a value found only there
		// still passes here. The flag on the next check tells the two cases apart and is read only
		// after this lookup.
		if (MiscUtil.isEmpty(config.getProperty(propertyName,null,categoryName))) {  //using getProperty which returns default value for default configuration (if it exists)
			log.log(severity,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		// Using the default configuration does not fail the assertion. It is logged at
		// indicateUseOfDefaultConfiguration, and that level also raises maxSeverity, so setting it
		// to WARN makes every fallback show up in the final severity.
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} else {
			log.debug("Property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
		}
        return true;
	}
    
    /**
     * Asserts that property exists and is a boolean value ("true" or "false", ignoring case)
     * @param categoryName Category name
     * @param propertyName Property name
     * @param description to be added after validation error (may be null)
     * @param severity
     * @return true when everything was fine, otherwise false
     */
    public boolean assertBooleanProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
        checkParams(categoryName, propertyName); 

        final String value = config.getProperty(propertyName,null,categoryName);
        if (MiscUtil.isEmpty(value)) {
        log.log(severity,
                "Boolean property \"" + propertyName
                              + "\" not found or empty in category \"" + categoryName +
                              "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        updateMaxSeverity(severity);
        return false;  
        }
        if (config.isDefaultConfigUsed()) { 
            log.log(indicateUseOfDefaultConfiguration,
                    "Boolean property \"" + propertyName
                                  + "\" not found or empty in category \"" + categoryName +
                                  "\" of main configuration."
                                  + " Retrieving property from default configuration.");
            updateMaxSeverity(indicateUseOfDefaultConfiguration);
        }
        // Only "true" or "false" pass, in any letter case. "yes", "1" and values with surrounding
        // spaces fail.
        if ("true".equalsIgnoreCase(value)||"false".equalsIgnoreCase(value)) {
            log.debug("Boolean property \"" + propertyName
                    + "\" found in category \"" + categoryName + "\" of configuration.");    
            return true;
        } else {
            log.log(severity,
                    "Boolean property \"" + propertyName
                                  + "\" found but invalid in category \"" + categoryName +
                                  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
            updateMaxSeverity(severity);
            return false;  
        }
    }
	
	/**
	 * Asserts that any property exists and isn't empty in a given category
	 * @param categoryName Category name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertAnyProperty(final String categoryName, final Level severity, final String description) {
		// The category name goes through the property-name check, so a null name throws
		// NullPointerException and an empty name throws IllegalArgumentException, with messages
		// that mention a property.
		checkPropertyParam(categoryName); 
		// Passes when getProperties returns at least one entry for the category. The values
		// themselves are not checked for emptiness.
		if (MiscUtil.isEmpty(config.getProperties(categoryName))) { 
			log.log(severity,
					"No property found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;  
		}
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"No property found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		} 
        return true;
	}
	
	/**
	 * Asserts that any property exists and isn't empty in a given category
	 * @param categoryName Category name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertAnyProperty(final String categoryName, final Level severity) {
		return assertAnyProperty(categoryName, severity, null);
	}
	
	/**
	 * Asserts that any property exists and isn't empty in a given category
	 * @param categoryName Category name
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertAnyProperty(final String categoryName) {
		return assertAnyProperty(categoryName, lastSeverity, null);
	}
	
	/**
	 * Asserts that any property exists and isn't empty in the last supplied category
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertAnyProperty() {
		// Fails in checkPropertyParam with NullPointerException if assertCategory has not been
		// called yet, because lastCategory starts as null.
		return assertAnyProperty(lastCategory, lastSeverity, null);
	}
	
	/**
	 * Asserts that property exists and is a date
	 * @param categoryName Category name
	 * @param propertyName Property name
	 * @param description to be added after validation error (may be null)
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertDateProperty(final String categoryName, final String propertyName, final Level severity, final String description) {
		checkParams(categoryName, propertyName); 
		
		final String value = config.getProperty(propertyName,null,categoryName);
		if (MiscUtil.isEmpty(value)) {
			log.log(severity,
					"Date property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
			updateMaxSeverity(severity);
			return false;
		}
		if (config.isDefaultConfigUsed()) { 
			log.log(indicateUseOfDefaultConfiguration,
					"Date property \"" + propertyName
								  + "\" not found or empty in category \"" + categoryName +
								  "\" of main configuration."
								  + " Retrieving property from default configuration.");
			updateMaxSeverity(indicateUseOfDefaultConfiguration);
		}
        // A null from parseDate marks the value unparseable. No exception is expected on this
        // path.
        if (DateTimeUtil.parseDate(value) != null) {
        	log.debug("Date property \"" + propertyName
					+ "\" found in category \"" + categoryName + "\" of configuration.");
        	return true;
        } else {
        	log.log(severity,
        			"Date property \"" + propertyName
							  + "\" found but invalid in category \"" + categoryName +
							  "\" of configuration." + (MiscUtil.isNotEmpty(description) ? " (" + description + ")" : ""));
        	updateMaxSeverity(severity);
        	return false;  
        }
	}
	
	/**
	 * Helper method for checking the params
	 * @param categoryName
	 * @param propertyName
	 */
	private void checkParams(final String categoryName, 
					final String propertyName) {
		// config is assigned in the constructor and never cleared, so these null checks fail only
		// if a subclass bypasses normal construction.
		if (config == null) {
			throw new NullPointerException("JConfiguration has to be set.");
		}
		// Null names throw NullPointerException and empty names throw IllegalArgumentException.
		// Bad caller input is therefore an exception, while a bad configuration value is a logged
		// false result.
		checkCategoryParam(categoryName);
		checkPropertyParam(propertyName);
	}
	
	/**
	 * Helper method for checking the params
	 * @param propertyName
	 */
	private void checkPropertyParam(final String propertyName) {
		if (config == null) {
			throw new NullPointerException("JConfiguration has to be set.");
		}
		if (propertyName == null) {
			throw new NullPointerException("Name of property has to be provided.");
		}
		if (propertyName.length() == 0) {
			throw new IllegalArgumentException("Name of property has to be provided.");
		}
	}
	
	/**
	 * Helper method for checking the params
	 * @param categoryName
	 */
	private void checkCategoryParam(final String categoryName) {
		if (config == null) {
			throw new NullPointerException("JConfiguration has to be set.");
		}
		if (categoryName == null) {
			throw new NullPointerException("Name of category has to be provided.");
		}
		if (categoryName.length() == 0) {
			throw new IllegalArgumentException("Name of category has to be provided.");
		}
	}
	
	/**
	 * Asserts that category exists
	 * @param categoryName Category name
	 * @param severity
	 * @return true when everything was fine, otherwise false
	 */
	public boolean assertCategory(final String categoryName, final Level severity) {
		return assertCategory(categoryName, severity, null);
	}
	
	/**
	 * Implement this method in order to validate the Configuration
	 */
	public abstract void doValidate();
	
	/**
	 * Performs non-verbose validation.
	 */
	public void validate() {
		this.validate(false);
	}
	
	/**
	 * This method performs the actual validation.
	 * Afterwards the highest severity can be retrieved via {@link #getMaxSeverity()}.
	 * @param verbose set to true if you want to display messages to System.out
	 */
	public void validate(final boolean verbose) {
		// A null or empty application name simply leaves the name out of the verbose messages.
		final String appName = getApplicationName();
		if(verbose) {
			System.out.println("Validating configuration" 
					+ (MiscUtil.isNotEmpty(appName) ? " of \"" + appName + "\"" : "") + "...");
		}
		// maxSeverity is never reset, so calling validate twice keeps the highest severity from
		// both runs.
		this.doValidate();
		// Read after doValidate so that it covers every assertion the subclass made.
		Level maxLevel = getMaxSeverity();
		if(verbose) {
			System.out.println("Validation of " +  
					(MiscUtil.isNotEmpty(appName) ? "\"" + appName + "\" " : "") + 
					"configuration returned a severity of: " + maxLevel.toString());
		}  
	}

	/**
	 * Override this method in order to return the name of the application.
	 * @return the name of the application or null if not needed
	 */
	public String getApplicationName() {
		// Returning null is allowed; the messages in validate omit the name in that case.
		return null;
	}
	
}
