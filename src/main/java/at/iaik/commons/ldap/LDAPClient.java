package at.iaik.commons.ldap;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

/**
 * Retrieves certificates of one issuer from its directory.
 */
public interface LDAPClient {

  /**
   * @param serial the serial number of the certificate.
   * @return the certificate.
   * @throws LDAPException if the certificate cannot be retrieved.
   */
  X509Certificate retrieveCertificate(BigInteger serial) throws LDAPException;

}
