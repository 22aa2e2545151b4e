/*
 * Stand-in of an outside library that no registry serves: a CMS SignedData, parsed and rebuilt by
 * BouncyCastle.
 */
package iaik.cms;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.CollectionStore;

public class SignedData {

  private org.bouncycastle.cms.CMSSignedData cms;

  /**
   * @param is the DER encoded ContentInfo of a SignedData.
   * @throws CMSParsingException if the bytes are no SignedData.
   */
  public SignedData(InputStream is) throws CMSParsingException, IOException {
    try {
      cms = new org.bouncycastle.cms.CMSSignedData(is);
    } catch (org.bouncycastle.cms.CMSException e) {
      throw new CMSParsingException(e.getMessage());
    }
  }

  public SignerInfo[] getSignerInfos() {
    return cms.getSignerInfos().getSigners().stream().map(SignerInfo::new).toArray(SignerInfo[]::new);
  }

  /**
   * @return the certificates the SignedData includes; empty if none.
   */
  public Certificate[] getCertificates() {
    return toCertificates(cms.getCertificates().getMatches(null));
  }

  /**
   * @return the included certificate that issuerAndSerialNumber names.
   * @throws CMSException if the SignedData includes no such certificate.
   */
  public X509Certificate getCertificate(IssuerAndSerialNumber issuerAndSerialNumber) throws CMSException {
    Certificate[] found = toCertificates(cms.getCertificates().getMatches(issuerAndSerialNumber.toSelector()));
    if (found.length == 0) {
      throw new CMSException("Certificate [ " + issuerAndSerialNumber + " ] is not included.");
    }
    return (X509Certificate) found[0];
  }

  /**
   * Adds the certificates to those included.
   */
  public void addCertificates(Certificate[] certificates) {
    List<Certificate> all = new ArrayList<>(Arrays.asList(getCertificates()));
    all.addAll(Arrays.asList(certificates));
    setCertificates(all.toArray(new Certificate[0]));
  }

  /**
   * Replaces the included certificates.
   */
  public void setCertificates(Certificate[] certificates) {
    List<X509CertificateHolder> holders = new ArrayList<>();
    try {
      for (Certificate certificate : certificates) {
        holders.add(new X509CertificateHolder(certificate.getEncoded()));
      }
      cms = org.bouncycastle.cms.CMSSignedData.replaceCertificatesAndCRLs(cms, new CollectionStore<>(holders),
          cms.getAttributeCertificates(), cms.getCRLs());
    } catch (CertificateEncodingException | IOException | org.bouncycastle.cms.CMSException e) {
      throw new IllegalArgumentException("Certificates cannot be included: " + e.getMessage(), e);
    }
  }

  /**
   * @return the DER encoded ContentInfo.
   */
  public byte[] getEncoded() throws IOException {
    return cms.getEncoded();
  }

  private static Certificate[] toCertificates(Collection<X509CertificateHolder> holders) {
    List<Certificate> certificates = new ArrayList<>();
    try {
      for (X509CertificateHolder holder : holders) {
        certificates.add(new X509Certificate(holder.getEncoded()));
      }
    } catch (CertificateException | IOException e) {
      throw new IllegalStateException("Included certificate cannot be read: " + e.getMessage(), e);
    }
    return certificates.toArray(new Certificate[0]);
  }

}
