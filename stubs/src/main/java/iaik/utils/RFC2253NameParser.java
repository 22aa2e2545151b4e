/*
 * Stand-in of an outside library that no registry serves: parses an RFC 2253 distinguished name,
 * handing on to javax.security.auth.x500.X500Principal.
 */
package iaik.utils;

import javax.security.auth.x500.X500Principal;

import iaik.asn1.structures.Name;

public class RFC2253NameParser {

  private final String name;

  public RFC2253NameParser(String name) {
    this.name = name;
  }

  public Name parse() throws RFC2253NameParserException {
    if (name == null) {
      throw new RFC2253NameParserException("No name given.");
    }
    try {
      return new Name(new X500Principal(name));
    } catch (IllegalArgumentException e) {
      throw new RFC2253NameParserException("Invalid RFC 2253 name \"" + name + "\": " + e.getMessage());
    }
  }

}
