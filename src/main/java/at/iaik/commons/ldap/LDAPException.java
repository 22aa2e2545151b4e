package at.iaik.commons.ldap;

/**
 * A checked exception of an {@link LDAPClient}, e.g. for a directory that cannot be reached.
 */
public class LDAPException extends Exception {

  private static final long serialVersionUID = 1L;

  public LDAPException(String message) {
    super(message);
  }

  /**
   * Keeps the cause, e.g. a directory error, together with its own message.
   */
  public LDAPException(String message, Throwable cause) {
    super(message, cause);
  }

}
