package at.iaik.commons.helper;

import org.apache.commons.text.StrLookup;

/**
 * Looks a name up as a system property and, where there is none, as an environment variable.
 */
@SuppressWarnings("deprecation")
public class EnhancedStrLookup extends StrLookup<String> {

  @Override
  public String lookup(String key) {
    // System.getProperty throws on a null key.
    if (key == null) {
      return null;
    }
    // A system property wins over an environment variable of the same name.
    String value = System.getProperty(key);
    return value != null ? value : System.getenv(key);
  }

}
