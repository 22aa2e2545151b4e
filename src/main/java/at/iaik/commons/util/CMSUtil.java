package at.iaik.commons.util;

import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.ldap.LDAPClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.metadata.CommonsIAIK;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.SigningTime;
import iaik.smime.CompressedContent;
import iaik.smime.EncryptedContent;
import iaik.smime.PKCS10Content;
import iaik.smime.SMimeMultipart;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;
import javax.mail.util.ByteArrayDataSource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;

@Slf4j
public final class CMSUtil {
  /**
   * <p>
   * The mailcap entries for the iaik mime toolkit.
   * </p>
   */
  public static final String[] MAILCAP_ENTRIES;

  /**
   * Guards registration so the mailcap entries are added to the default command map at most once;
   * the check and set are not synchronized.
   */
  private static boolean mailcapEntriesRegistered = false;

  static {
    // show lib info
    CommonsIAIK.showLibraryInfo();

    // Maps the S/MIME content types to the IAIK handlers, so javax.mail returns SignedContent,
    // EncryptedContent or PKCS10Content from getContent() instead of raw streams; the checks below
    // rely on these types.
    MAILCAP_ENTRIES = new String[] {
        "multipart/signed;; x-java-content-handler=iaik.smime.signed_content",
        "application/x-pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content",
        "application/x-pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content",
        "application/pkcs7-signature;; x-java-content-handler=iaik.smime.signed_content",
        "application/pkcs7-mime;; x-java-content-handler=iaik.smime.encrypted_content",
        "application/x-pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content",
        "application/pkcs10;; x-java-content-handler=iaik.smime.pkcs10_content" };

    // register iaik mime types
    registerMailcapEntries();
  }

  private CMSUtil() {
  }

  public static void registerMailcapEntries() {
    if (!mailcapEntriesRegistered) {
      // The flag is set before the entries are added, so a failure while adding will not be
      // retried on a later call.
      mailcapEntriesRegistered = true;
      log.debug("Registering mailcap entries...");
      // The cast assumes the default command map is a MailcapCommandMap; any other implementation
      // raises ClassCastException.
      MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
      for (String entry : MAILCAP_ENTRIES) {
        log.debug("Adding \"" + entry + "\".");
        mc.addMailcap(entry);
      }
      CommandMap.setDefaultCommandMap(mc);
    }
  }

  /**
   * <p>
   * Checks if certificates are included within signature, if not querys corresponding certificates
   * via ldap and replaces included certificates with complete certificates set.
   * </p>
   * 
   * @param signedContent
   * @param ldapClientFactory
   * @throws LDAPException
   */
  public static void completeMissingCertificatesByLDAP(SignedContent signedContent, LDAPClientFactory ldapClientFactory) throws LDAPException {
    MiscUtil.assertNotNull(signedContent, "Signed content");
    MiscUtil.assertNotNull(ldapClientFactory, "LDAP client factory");

    SignerInfo[] signerInfos = signedContent.getSignerInfos();
    // A missing certificate set is treated as empty so the size comparison at the end still works.
    Certificate[] includedCertificates = signedContent.getCertificates();
    if (includedCertificates == null) {
      includedCertificates = new Certificate[0];
    }

    // Starts with the certificates already included, so setting the list later keeps them and only
    // appends the ones fetched by LDAP.
    ArrayList<Certificate> certList = new ArrayList<Certificate>();
    certList.addAll(Arrays.asList(includedCertificates));

    // check for all signatures if the corresponding
    // certificates exist
    for (int i = 0; i < signerInfos.length; i++) {
      // Signers identified other than by issuer and serial number yield null here and are skipped
      // with a warning, because the LDAP lookup needs both values.
      IssuerAndSerialNumber issuerAndSerialNumber = getIssuerAndSerialNumber(signerInfos[i]);
      if (issuerAndSerialNumber != null) {
        // getCertificate throwing CMSException is used as the signal that the signer certificate
        // is absent from the message.
        try {
          // check if certificate exists for signer
          signedContent.getCertificate(issuerAndSerialNumber);
        } catch (CMSException e) {
          // certificate could not be found, get by ldap and add it
          log.info("Certificate for [ Serial: " + issuerAndSerialNumber.getSerialNumber() + ", Issuer: " + issuerAndSerialNumber.getIssuer()
              + " ] was not included. Trying to get by LDAP.");

          // querying certificate via ldap
          LDAPClient client = ldapClientFactory.createClient(issuerAndSerialNumber.getIssuer());
          // LDAP errors propagate and abort the loop; certificates fetched for earlier signers are
          // then not set on the content.
          X509Certificate certificate = client.retrieveCertificate(issuerAndSerialNumber.getSerialNumber());

          // append to certificate list
          certList.add(certificate);
        }
      } else {
        // The signer is numbered from 1 in the message.
        log.warn("Unable to get signer identifier (issuer and serial number) #" + (i + 1) + ". Therefore certificate check cannot be performed.");
      }
    }

    // if more certificates are available set them
    if (certList.size() > includedCertificates.length) {
      Certificate[] allCertificates = new Certificate[certList.size()];
      allCertificates = certList.toArray(allCertificates);
      signedContent.setCertificates(allCertificates);
    }
  }

  public static void completeMissingCertificatesByLDAP(SignedData signedData, LDAPClientFactory ldapClientFactory) throws LDAPException {
    MiscUtil.assertNotNull(signedData, "Signed data");
    MiscUtil.assertNotNull(ldapClientFactory, "LDAP client factory");

    SignerInfo[] signerInfos = signedData.getSignerInfos();

    // check for all signatures if the corresponding
    // certificates exist
    for (int i = 0; i < signerInfos.length; i++) {
      IssuerAndSerialNumber issuerAndSerialNumber = getIssuerAndSerialNumber(signerInfos[i]);
      if (issuerAndSerialNumber != null) {
        try {
          // check if certificate exists for signer
          signedData.getCertificate(issuerAndSerialNumber);
        } catch (CMSException e) {
          // certificate could not be found, get by ldap and add it
          log.info("Certificate for [ Serial: " + issuerAndSerialNumber.getSerialNumber() + ", Issuer: " + issuerAndSerialNumber.getIssuer()
              + " ] was not included. Trying to get by LDAP.");

          // querying certificate via ldap
          LDAPClient client = ldapClientFactory.createClient(issuerAndSerialNumber.getIssuer());
          X509Certificate certificate = client.retrieveCertificate(issuerAndSerialNumber.getSerialNumber());

          // append to certificate list
          signedData.addCertificates(new Certificate[] { certificate });
        }
      } else {
        log.warn("Unable to get signer identifier (issuer and serial number) #" + (i + 1) + ". Therefore certificate check cannot be performed.");
      }
    }
  }

  /**
   * <p>
   * Checks given MIME input stream for s/mime content.
   * </p>
   * <p>
   * According to rfc-2311 coding instruction the following s/mime types exist:
   * <ul>
   * <li>multipart/signed (explicit)
   * <li>application/pkcs7-mime (enveloped-data) (encrypted)
   * <li>application/pkcs7-mime (signed-data) (opaque)
   * <li>application/pkcs7-mime (certs-only)
   * </ul>
   * </p>
   * 
   * @param inputStream
   *          input stream to be evaluated
   * @return <code>true</code> if the content contains signature data, <code>false</code> else
   * @throws CMSUtilException
   */
  public static boolean isSignedSMime(InputStream inputStream) throws CMSUtilException {
    if (inputStream == null) {
      throw new NullPointerException("Inputstream must not be null.");
    }

    Properties properties = new Properties();
    // getDefaultInstance returns a shared session, and the properties given here apply only when
    // that session is first created.
    Session session = Session.getDefaultInstance(properties);
    MimeMessage mimeMessage = null;

    try {
      mimeMessage = new MimeMessage(session, inputStream);
    } catch (MessagingException e) {
      throw new CMSUtilException(e);
    }

    // A stream that parses as MIME but holds no signed part returns false instead of throwing.
    return isSignedSMime(mimeMessage);
  }

  public static boolean isSignedSMime(byte[] inputData) throws CMSUtilException {
    if (inputData == null) {
      throw new NullPointerException("Input data must not be null.");
    }
    // An empty array is rejected here rather than being parsed as an empty message.
    if (inputData.length == 0) {
      throw new IllegalArgumentException("Input data must not be empty.");
    }
    return isSignedSMime(new ByteArrayInputStream(inputData));
  }

  /**
   * <p>
   * Checks given MIME message for s/mime content.
   * </p>
   * <p>
   * According to rfc-2311 coding instruction the following s/mime types exist:
   * <ul>
   * <li>multipart/signed (explicit)
   * <li>application/pkcs7-mime (enveloped-data) (encrypted)
   * <li>application/pkcs7-mime (signed-data) (opaque)
   * <li>application/pkcs7-mime (certs-only)
   * </ul>
   * </p>
   * 
   * @param mimeMessage
   *          mime message to be evaluated
   * @return <code>true</code> if the content contains signature data, <code>false</code> else
   * @throws CMSUtilException
   */
  public static boolean isSignedSMime(MimeMessage mimeMessage) throws CMSUtilException {
    if (mimeMessage == null) {
      throw new NullPointerException("Mimemessage must not be null.");
    }

    List<SignedContent> result;
    try {
      result = extractSignedContents(mimeMessage);
    } catch (CMSUtilException e) {
      throw new CMSUtilException(e);
    }

    // Only signed parts that are not certs-only count; encrypted or compressed-only content yields
    // false.
    return !result.isEmpty();
  }

  /**
   * Determines if the given input stream contains CMS data.
   * 
   * @param inputStream
   *          the input stream to be evaluated
   * @return <code>true</code> if the input stream contains CMS data, <code>false</code> otherwise
   */
  public static boolean isMime(InputStream inputStream) throws MessagingException, IOException {
    if (inputStream == null) {
      throw new NullPointerException("Inputstream must not be null.");
    }

    Properties properties = new Properties();
    Session session = Session.getDefaultInstance(properties);

    MimeMessage mimeMessage = new MimeMessage(session, inputStream);
    return isMime(mimeMessage);
  }

  /**
   * Determines if the given input data contains CMS data.
   * 
   * @param inputData
   *          a byte array containing the input data to be evaluated
   * @return <code>true</code> if the byte array contains CMS data, <code>false</code> otherwise
   */
  public static boolean isMime(byte[] inputData) throws MessagingException, IOException {
    if (inputData == null) {
      throw new NullPointerException("Input data must not be null.");
    }

    if (inputData.length == 0) {
      throw new IllegalArgumentException("Input data must not be empty.");
    }

    return isMime(new ByteArrayInputStream(inputData));
  }

  /**
   * Determines if the given MIME message contains CMS data.
   * 
   * @param mimeMessage
   *          the MIME message to be evaluated
   * @return <code>true</code> if the MIME message contains CMS data, <code>false</code> otherwise
   */
  public static boolean isMime(MimeMessage mimeMessage) throws IOException, MessagingException {
    if (mimeMessage == null) {
      throw new NullPointerException("Mimemessage must not be null.");
    }

    Object content = mimeMessage.getContent();
    // getContent() depends on the registered mailcap handlers; a null content would fail here with
    // NullPointerException.
    log.debug("Content is instance of " + content.getClass().getName() + ".");

    // Any MimeMultipart counts, so plain multipart mail without S/MIME parts also returns true.
    return content instanceof SignedContent || content instanceof EncryptedContent || content instanceof MimeMultipart
        || content instanceof CompressedContent || content instanceof PKCS10Content;
  }

  /**
   * <p>
   * Gets the raw data (including mime header) of the given s/mime content.
   * </p>
   * <p>
   * If the content is implicitly signed then the raw data is the CMS structure data. Otherwise if
   * the content is explicitly signed the raw data is consisting of MIME header, the data as first
   * part and the signature itself as second part (application/pkcs7-signature).
   * </p>
   * 
   * @param signedContent
   *          the signed content from which the raw data has to be retrieved
   * @return raw data of the given signed content
   * @throws MessagingException
   * @throws IOException
   */
  public static byte[] getRawData(SignedContent signedContent) throws MessagingException, IOException {
    if (signedContent == null) {
      throw new NullPointerException("Signed content must not be null.");
    }

    ByteArrayOutputStream baOut = new ByteArrayOutputStream();
    // For explicit signatures the written bytes are the whole multipart/signed entity including
    // headers; for implicit ones they are the CMS structure.
    signedContent.writeTo(baOut);
    byte[] rawData = baOut.toByteArray();
    return rawData;
  }

  /**
   * <p>
   * Gets the signing time from the signed content if available.
   * </p>
   * 
   * @param signatorIndex
   *          the signer index, beginning with <i>1</i>
   * @return <code>null</code> if the signing time could not be retrieved, otherwise the signing
   *         time as <code>java.util.Date</code>
   */
  public static Date getSigningTime(SignedContent signedContent, int signatorIndex) {
    if (signedContent == null) {
      throw new NullPointerException("Signed content must not be null.");
    }

    SignerInfo[] signerInfos = signedContent.getSignerInfos();
    return getSigningTime(signerInfos, signatorIndex);
  }

  public static Date getSigningTime(SignerInfo[] signerInfos, int signatorIndex) {
    if (signerInfos == null) {
      throw new NullPointerException("Signer infos must not be null.");
    }

    Date date = null;
    // signatorIndex is 1-based. An index above the count logs a warning and returns null, but 0 or
    // a negative value throws ArrayIndexOutOfBoundsException. For 2 signers, index 2 reads element
    // 1.
    if (signatorIndex <= signerInfos.length) {
      date = getSigningTime(signerInfos[signatorIndex - 1]);
    } else {
      log.warn("Unable to find signer info #" + signatorIndex + ".");
    }

    return date;
  }

  public static Date getSigningTime(SignerInfo signerInfo) {
    MiscUtil.assertNotNull(signerInfo, "Signer info");

    Date date = null;
    // The signed attribute takes precedence; the unsigned one is consulted only when no signed
    // signing time exists.
    Attribute signingTimeAttribute = signerInfo.getSignedAttribute(ObjectID.signingTime);
    if (signingTimeAttribute == null) {
      signingTimeAttribute = signerInfo.getUnsignedAttribute(ObjectID.signingTime);
    }

    if (signingTimeAttribute != null) {
      try {
        date = ((SigningTime) signingTimeAttribute.getAttributeValue()).get();
        log.debug("Signing time found: " + DateTimeUtil.formatUTCDateTimeString(date) + ".");
      } catch (CodingException e) {
        // A signing time that cannot be decoded is logged and null is returned instead of an
        // exception.
        log.error(e.getMessage(), e);
      }
    } else {
      log.debug("Unable to retrieve signing time attribute.");
    }

    return date;
  }

  public static IssuerAndSerialNumber getIssuerAndSerialNumber(SignerInfo signerInfo) {
    MiscUtil.assertNotNull(signerInfo, "Signer info");

    IssuerAndSerialNumber result = null;
    try {
      // Any failure, such as a signer identified by subject key identifier, is logged and returns
      // null, so callers must handle null.
      ASN1Object asn1 = signerInfo.getSignerIdentifier().toASN1Object();
      result = new IssuerAndSerialNumber(asn1);
    } catch (Exception e) {
      log.info(e.getMessage(), e);
    }

    return result;
  }

  /**
   * <p>
   * Gets the signing time from the signed content if available.
   * </p>
   * 
   * @param cmsData
   *          the raw cms signed data
   * @param signatorIndex
   *          the signer index, beginning with <i>1</i>
   * @return the signing time if available and <code>null</code> otherwise
   * @throws CMSParsingException
   * @throws IOException
   */
  public static Date getSigningTime(byte[] cmsData, int signatorIndex) throws CMSParsingException, IOException {
    if (cmsData == null) {
      throw new NullPointerException("Raw cms data must not be null.");
    }

    // The data is parsed as a bare CMS SignedData structure, not as a MIME message.
    SignedData signedData = new SignedData(new ByteArrayInputStream(cmsData));
    SignerInfo[] signerInfos = signedData.getSignerInfos();

    return getSigningTime(signerInfos, signatorIndex);
  }

  /**
   * <p>
   * Gets whether the given signed content is implicitly signed or not.
   * </p>
   * 
   * @param signedContent
   *          signed content to be evaluated
   * @return <code>true</code> if the content is signed implicitly, <code>false</code> otherwise
   * @throws ParseException
   */
  public static boolean isImplicit(SignedContent signedContent) throws ParseException {
    if (signedContent == null) {
      throw new NullPointerException("Signed content must not be null.");
    }

    // informations are extracted from the content types and not in the first
    // place from the s/mime
    // type. The current s/mime type detection algorithm therefore would not
    // work for some
    // mime types

    ContentType ct = new ContentType(signedContent.getContentType());
    // Anything not multipart/signed, including application/pkcs7-mime, counts as implicit.
    return !ct.match("multipart/signed");
  }

  /**
   * <p>
   * Transforms the signed content into the relating {@link CMSSignedData} object.
   * </p>
   * 
   * @param signedContent
   * @return the {@link CMSSignedData} object for the given signed content
   * @throws CMSException
   *           if the given content contains no signature data or if the content type of the
   *           signature part is neither "application/pkcs7-signature" nor
   *           "application/x-pkcs7-signature"
   * @throws MessagingException
   * @throws IOException
   */
  public static CMSSignedData getCMSSignedData(SignedContent signedContent) throws CMSException, MessagingException, IOException {
    if (signedContent == null) {
      throw new NullPointerException("Signed content must not be null.");
    }

    // Certs-only content carries no signature, so it is rejected before any extraction.
    if (signedContent.getSMimeType().equals("certs-only")) {
      throw new CMSException("This message contains certificates only.");
    }

    // extract cms signed data
    CMSSignedData cmsSignedData = new CMSSignedData();
    if (isImplicit(signedContent)) {
      // application/pkcs7-mime mime type
      log.debug("Signed content is implicitely signed.");
      cmsSignedData = new CMSSignedData(getRawData(signedContent), signedContent);
    } else {
      // multipart/signed mime type
      log.debug("Signed content is explicitely signed.");

      if (log.isDebugEnabled()) {
        // Serialized only when debug is on, since the raw data is written out again below.
        log.debug("Raw signed content = [\n" + new String(getRawData(signedContent)) + " ]");
      }

      // The raw data is reparsed as multipart/signed so both body parts can be read by index.
      SMimeMultipart smimeMultipart = new SMimeMultipart(new ByteArrayDataSource(getRawData(signedContent), "multipart/signed"));

      smimeMultipart.checkForSMimeParts(false);
      // Exactly two parts are required: index 0 is the signed data, index 1 the detached
      // signature.
      if (smimeMultipart.getCount() != 2) {
        throw new CMSException("According to RFC-3851 there should be two body parts sharp.");
      }

      log.debug("Trying to retrieve signature part AND data object part...");

      // get the first part (signed object)
      BodyPart mimePart = smimeMultipart.getBodyPart(0);

      // write the raw cms object to the output
      ByteArrayOutputStream baout = new ByteArrayOutputStream();
      // The first part is written with its MIME headers, because in multipart/signed the signature
      // covers the headers and body of that part.
      mimePart.writeTo(baout);

      byte[] rawCMSData = baout.toByteArray();

      // retrieve signature
      BodyPart signaturePart = smimeMultipart.getBodyPart(1);

      // check the content type of the signature part
      ContentType signaturePartContentType = new ContentType(signaturePart.getContentType());
      // Both the standard and the x- prefixed signature types are accepted; parameters in the
      // header are ignored by match.
      if (!signaturePartContentType.match("application/pkcs7-signature") && !signaturePartContentType.match("application/x-pkcs7-signature")) {
        throw new CMSException("Content type of signature part has to be \"application/pkcs7-signature\" or \"application/x-pkcs7-signature\" instead of \""
            + signaturePart.getContentType() + "\".");
      }

      cmsSignedData = new CMSSignedData(IOUtil.loadBinaryFromInputStream(signaturePart.getInputStream()), rawCMSData, signedContent);
    }

    log.debug("Successfully retrieved cms signed data: " + cmsSignedData.toString(false));
    return cmsSignedData;
  }

  /**
   * <p>
   * Extracts all {@link SignedContent} nodes from the given <code>object</code>.
   * </p>
   * 
   * @param object
   *          the object to be evaluated. In most cases this will be a Multipart object
   * @return a list of {@link SignedContent} nodes which may be empty if there are no such objects
   * @throws CMSUtilException
   */
  public static List<SignedContent> extractSignedContents(Object object) throws CMSUtilException {
    ArrayList<SignedContent> result = new ArrayList<SignedContent>();

    StopWatch sw = new StopWatch();
    sw.start();

    try {
      // A byte array is parsed first as a MIME message; any other object is walked as it is.
      if (object instanceof byte[]) {
        log.debug("Found byte array. Trying to parse as Message...");
        extractSignedContents(new MimeMessage(Session.getDefaultInstance(new Properties()), new ByteArrayInputStream((byte[]) object)), result);
      } else {
        extractSignedContents(object, result);
      }
    } catch (Exception e) {
      throw new CMSUtilException(e);
    }

    sw.stop();
    log.debug("CMS object parsing completed within " + sw.getTime() + " ms.");

    return result;
  }

  /**
   * Internal method for {@link #extractSignedContents(Object)}.
   * 
   * @param currentObject
   * @param result
   * @throws IOException
   * @throws MessagingException
   * @throws CMSException
   */
  private static void extractSignedContents(Object currentObject, List<SignedContent> result) throws IOException, MessagingException, CMSException {
    log.debug("Examining " + currentObject.getClass().getName() + "...");

    // The recursion descends messages, multiparts, body parts and compressed content; encrypted
    // content and certificate requests are not opened, so signatures inside them are not found.
    if (currentObject instanceof Message) {
      log.debug("Found message.");
      extractSignedContents(((Message) currentObject).getContent(), result);
    } else if (currentObject instanceof EncryptedContent) {
      log.debug("Found encrypted content. (ignoring)");
    } else if (currentObject instanceof SignedContent) {
      log.debug("Found signed content.");

      SignedContent signedContent = (SignedContent) currentObject;
      // Certs-only content is left out of the result, so it never counts as signed.
      if (signedContent.getSMimeType().equals("certs-only")) {
        log.debug("This content contains only certificates! (ignoring)");
        return;
      }
      log.debug("Content is signed.");

      // A signed part is added without searching inside it, so signatures nested within its
      // content are not collected.
      result.add(signedContent);
    } else if (currentObject instanceof PKCS10Content) {
      log.debug("Found certificate request. (ignoring)");
    } else if (currentObject instanceof String) {
      log.debug("Found string. (ignoring)");
    } else if (currentObject instanceof Multipart) {
      log.debug("Found multipart.");
      Multipart mp = (Multipart) currentObject;
      int count = mp.getCount();
      for (int i = 0; i < count; i++) {
        extractSignedContents(mp.getBodyPart(i), result);
      }
    } else if (currentObject instanceof MimeBodyPart) {
      log.debug("Mime body part found.");
      MimeBodyPart bp = (MimeBodyPart) currentObject;
      extractSignedContents(bp.getContent(), result);
    } else if (currentObject instanceof CompressedContent) {
      log.debug("Compressed content found.");

      CompressedContent cc = (CompressedContent) currentObject;
      extractSignedContents(cc.getContent(), result);
    } else {
      // Unknown types, such as raw input streams from parts without a registered handler, are
      // logged and skipped instead of failing.
      log.warn("Found unhandled instance of " + currentObject.getClass().getName() + ".");
    }
  }
}
