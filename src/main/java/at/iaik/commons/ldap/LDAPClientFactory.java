package at.iaik.commons.ldap;

import iaik.asn1.structures.Name;

/**
 * Creates the {@link LDAPClient} of the directory that holds the certificates of an issuer. The
 * caller of the library implements it.
 */
public interface LDAPClientFactory {

  /**
   * @param issuer the issuer of the certificates looked for.
   * @return a client of the issuer's directory.
   * @throws LDAPException if no client can be created for the issuer.
   */
  LDAPClient createClient(Name issuer) throws LDAPException;

}
