/*
 * Checks that CreateCMSSignatureResponse takes the base64 CMSSignature out of a security-layer
 * response document and decodes it. A missing element, or one holding only empty text, raises
 * SecurityLayerException. response wraps the given content in the namespaced root element.
 */
package at.iaik.commons.securitylayer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse;
import at.iaik.commons.util.XMLUtil;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class CreateCMSSignatureResponseTest {

  private static Document response(String content) {
    return XMLUtil.parseXML(("<sl:CreateCMSSignatureResponse "
        + "xmlns:sl='http://www.buergerkarte.at/namespaces/securitylayer/20020225#'>" + content
        + "</sl:CreateCMSSignatureResponse>").getBytes(UTF_8));
  }

  @Test
  void givesDecodedSignature() throws Exception {
    // The base64 element text must decode to exactly the asserted bytes.
    assertArrayEquals(new byte[] { 48, -126, 1 },
        new CreateCMSSignatureResponse(response("<sl:CMSSignature>MIIB</sl:CMSSignature>")).getCmsSignature());
  }

  @Test
  void rejectsMissingOrEmptySignature() {
    assertThrows(SecurityLayerException.class, () -> new CreateCMSSignatureResponse(response("")));
    Document empty = response("<sl:CMSSignature/>");
    // An empty text node is added so the element has a child with empty content rather than no
    // child at all; this case must also fail, with the asserted message.
    empty.getDocumentElement().getFirstChild().appendChild(empty.createTextNode(""));
    SecurityLayerException e = assertThrows(SecurityLayerException.class, () -> new CreateCMSSignatureResponse(empty));
    assertEquals("Unable to find content of \"CMSSignature\".", e.getMessage());
  }
}
