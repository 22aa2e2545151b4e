/*
 * Stand-in of an outside library that no registry serves: an X.500 distinguished name, held as a
 * javax.security.auth.x500.X500Principal.
 */
package iaik.asn1.structures;

import javax.security.auth.x500.X500Principal;

public class Name {

  private final X500Principal principal;

  public Name(X500Principal principal) {
    this.principal = principal;
  }

  /**
   * @return the name as RFC 2253 text.
   */
  public String getRFC2253String() {
    return principal.getName(X500Principal.RFC2253);
  }

  @Override
  public String toString() {
    return getRFC2253String();
  }

}
