/*
 * Part of the stand-in of the signature server (MOA SP/SS) that no registry serves; see
 * MOAStandInServer. Answers a VerifyPDFSignatureRequest with one moa:SignatureResult per signature
 * field (or per index of the Signatories attribute, counted from 1): the signer certificate,
 * signing time, signature algorithm, signature and certificate checks, whether the signature
 * covers the whole PDF and its byte range. OpenPDF reads the signature fields; BouncyCastle
 * checks the CMS signature over the signed byte range.
 */
package moa.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

public class VerifyPDFSignatureHandler implements RequestHandler {

  @Override
  public Element handle(Element request, byte[] dataObject, MOAStandInServer server) throws MOAFault {
    List<X509Certificate> trustProfile = Results.trustProfile(server, request);
    Date date = Results.dateTime(request);
    String text = Results.moaText(request, "PDFSignature");
    byte[] pdf = text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    AcroFields fields;
    try {
      fields = new PdfReader(pdf).getAcroFields();
    } catch (IOException | RuntimeException e) {
      throw new MOAFault("2271", "Cannot read the PDF: " + e.getMessage());
    }
    List<String> names = fields.getSignedFieldNames();
    List<String> selected = new ArrayList<>();
    String signatories = request.getAttribute("Signatories").trim();
    if (signatories.isEmpty()) {
      selected.addAll(names);
    } else {
      for (String index : signatories.split("\\s+")) {
        int i = Integer.parseInt(index);
        if (i < 1 || i > names.size()) {
          throw new MOAFault("2249", "The PDF has no signature " + index);
        }
        selected.add(names.get(i - 1));
      }
    }
    Element response = Results.createResponse("VerifyPDFSignatureResponse");
    for (String name : selected) {
      appendResult(Results.appendMOA(response, "SignatureResult", null), pdf, fields, name, trustProfile, date);
    }
    return response;
  }

  private static void appendResult(Element result, byte[] pdf, AcroFields fields, String name,
      List<X509Certificate> trustProfile, Date date) throws MOAFault {
    PdfDictionary dictionary = fields.getSignatureDictionary(name);
    PdfArray byteRange = dictionary.getAsArray(PdfName.BYTERANGE);
    PdfString contents = dictionary.getAsString(PdfName.CONTENTS);
    if (byteRange == null || contents == null) {
      throw new MOAFault("2271", "The signature field " + name + " holds no signature.");
    }
    ByteArrayOutputStream signedBytes = new ByteArrayOutputStream();
    StringBuilder range = new StringBuilder();
    for (int i = 0; i + 1 < byteRange.size(); i += 2) {
      int offset = ((PdfNumber) byteRange.getPdfObject(i)).intValue();
      int length = ((PdfNumber) byteRange.getPdfObject(i + 1)).intValue();
      if (offset < 0 || length < 0 || offset + length > pdf.length) {
        throw new MOAFault("2271", "The byte range of " + name + " lies outside the PDF.");
      }
      signedBytes.write(pdf, offset, length);
      range.append(i == 0 ? "" : " ").append(offset).append(' ').append(length);
    }
    CMSSignedData signedData = VerifyCMSSignatureHandler.parse(contents.getOriginalBytes(),
        signedBytes.toByteArray());
    SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
    X509Certificate certificate = VerifyCMSSignatureHandler.signerCertificate(signedData, signer);
    Results.appendSignerInfo(result, certificate);
    Date signingTime = signingTime(signer, dictionary);
    if (signingTime != null) {
      Results.appendMOA(result, "SigningTime", xmlDateTime(signingTime));
    }
    Results.appendMOA(result, "SignatureAlgorithm", new DefaultCMSSignatureAlgorithmNameGenerator()
        .getSignatureName(signer.getDigestAlgorithmID(), signer.toASN1Structure().getDigestEncryptionAlgorithm()));
    Results.appendSignatureCheck(result, VerifyCMSSignatureHandler.signatureCheckCode(signer, certificate));
    Results.appendCertificateCheck(result, Results.certificateCheckCode(certificate, trustProfile, date));
    Element properties = Results.appendMOA(result, "SignatureProperties", null);
    Results.appendMOA(properties, "SignatureCoversFullPDF", String.valueOf(fields.signatureCoversWholeDocument(name)));
    Results.appendMOA(properties, "SignatureByteRange", range.toString());
  }

  /**
   * @return the signing time attribute of the signer, else the /M entry of the signature
   *         dictionary, else null.
   */
  private static Date signingTime(SignerInformation signer, PdfDictionary dictionary) {
    AttributeTable attributes = signer.getSignedAttributes();
    Attribute attribute = attributes == null ? null : attributes.get(CMSAttributes.signingTime);
    if (attribute != null) {
      return Time.getInstance(attribute.getAttrValues().getObjectAt(0)).getDate();
    }
    PdfString m = dictionary.getAsString(PdfName.M);
    return m == null || PdfDate.decode(m.toString()) == null ? null : PdfDate.decode(m.toString()).getTime();
  }

  private static String xmlDateTime(Date date) {
    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    calendar.setTime(date);
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar).toXMLFormat();
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

}
