/*
 * Stand-in of an outside library that no registry serves: the javax.activation content handler
 * that gives a PKCS10Content for application/pkcs10, parsed by BouncyCastle.
 */
package iaik.smime;

import java.io.IOException;

import javax.activation.DataSource;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class pkcs10_content extends SMimeContentHandler {

  public pkcs10_content() {
    super(PKCS10Content.class, "application/pkcs10");
  }

  @Override
  public Object getContent(DataSource ds) throws IOException {
    return new PKCS10Content(new PKCS10CertificationRequest(ds.getInputStream().readAllBytes()));
  }

}
