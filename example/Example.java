import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;
import at.iaik.commons.xmlschema.saml.SAMLResponse;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Example: reads the SAML 1.0 response file named on the command line and prints its status, the
 * person's name with date of birth and the mandator, if there is one.
 */
public class Example {

  /**
   * Expects the path of the response file as first argument; without one, args[0] throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws Exception {
    // Only warnings and errors of the library reach the console.
    BasicConfigurator.configure();
    Logger.getRootLogger().setLevel(Level.WARN);

    SAMLResponse response = new SAMLResponse().parse(XMLUtil.parseXML(new File(args[0])).getDocumentElement());
    System.out.println("Status:   " + response.getStatusCode()
        + (MiscUtil.isNotEmpty(response.getStatusMessage()) ? " (" + response.getStatusMessage() + ")" : ""));
    SAMLAssertion assertion = response.getSamlAssertion();
    // A response may carry no assertion; then only the status is printed.
    if (assertion != null) {
      System.out.println("Name:     " + TextUtil.formatName(assertion.getTitle(), assertion.getGivenName(),
          assertion.getFamilyName(), assertion.getDateOfBirth()));
      // The mandator line appears only when the mandate holds data.
      if (MiscUtil.isNotEmpty(assertion.getMandate())) {
        System.out.println("Mandator: " + assertion.getMandate().formatMandator());
      }
    }
  }

}
