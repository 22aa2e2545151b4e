package at.iaik.commons.jconfig;

import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.DefaultConfiguration;
import org.jconfig.parser.ConfigurationParser;
import org.w3c.dom.Document;

/**
 * Loads a jconfig Configuration from a given InputStream (jconfig's own handler only reads named
 * resources). Without a stream an empty configuration is created instead, which reports
 * {@link Configuration#isNew()}.
 */
@Slf4j
public class JConfigInputStreamHandler {

  /**
   * A stream can be read only once, so one handler serves one load.
   */
  private final InputStream inputStream;

  /**
   * @param inputStream the XML configuration to read (may be null); it is closed by {@link #load}.
   */
  public JConfigInputStreamHandler(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  /**
   * Parses the stream and hands the document to the given parser.
   *
   * @param configName the name of the configuration.
   * @param parser the jconfig parser that turns the document into a configuration.
   * @return the loaded configuration, or a newly created empty one when there is no stream.
   * @throws ConfigurationManagerException if the stream is no well-formed XML.
   */
  public Configuration load(String configName, ConfigurationParser parser) throws ConfigurationManagerException {
    // Without a stream the parser is never called and the new configuration keeps reporting isNew.
    if (inputStream == null) {
      log.debug("No input stream for configuration \"" + configName + "\", creating an empty one.");
      return new DefaultConfiguration(configName);
    }
    Document document;
    try {
      // A parse failure leaves as ConfigurationManagerException, the only checked type load
      // declares.
      document = XMLUtil.parseXML(inputStream);
    } catch (XMLException e) {
      throw new ConfigurationManagerException("Cannot parse configuration \"" + configName + "\": " + e.getMessage());
    }
    Configuration config = parser.parse(document, configName);
    // Clears the created state, so only a configuration made without a stream reports isNew.
    config.resetCreated();
    return config;
  }

}
