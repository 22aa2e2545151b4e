/*
 * Stand-in of an outside library that no registry serves: an algorithm identifier looked up by
 * its name, handed on to BouncyCastle's digest and signature algorithm names.
 */
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class AlgorithmID {

  private final AlgorithmIdentifier identifier;

  private AlgorithmID(AlgorithmIdentifier identifier) {
    this.identifier = identifier;
  }

  /**
   * @param algorithmName a digest name such as "SHA-256" or a signature name such as "SHA256withRSA".
   * @return the algorithm identifier, or null if the name is unknown.
   */
  public static AlgorithmID getAlgorithmID(String algorithmName) {
    AlgorithmIdentifier identifier = new DefaultDigestAlgorithmIdentifierFinder().find(algorithmName);
    if (identifier == null) {
      try {
        identifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithmName);
      } catch (IllegalArgumentException e) {
        return null;
      }
    }
    return new AlgorithmID(identifier);
  }

}
