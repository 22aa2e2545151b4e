package at.iaik.commons.util;

import asit.common.Utils;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import lombok.extern.slf4j.Slf4j;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * <p>
 * Class containing a selection of usefull static methods, that help the
 * developer when creating or reading PDFs.
 * </p>
 */
@Slf4j
public final class PDFUtil {

	/**
	 * Byte sequence to identify PDFs.
	 */
	private static final byte[] PDF_HEADER = { 0x25, 0x50, 0x44, 0x46, 0x2D };

	/**
	 * Hidden default constructor to disable instantiation.
	 */
	private PDFUtil() {
		// do not instantiate me!
	}

	/**
	 * Checks, if the given byte array is a PDF document (starts with "%PDF-").
	 *
	 * @param bytes the byte array to check.
	 * @param resetInputStream not used.
	 * @return boolean true, if the first bytes of the array match
	 *         {0x25,0x50,0x44,0x46,0x2D} -> no further tests are
	 *         performed/planned.
	 */
	public static boolean isPDF(byte[] bytes, boolean resetInputStream) {
		if (MiscUtil.isEmpty(bytes)) {
			return false;
		}

		boolean result = false;

		if (bytes.length >= PDF_HEADER.length) {
			byte[] documentHeader = new byte[PDF_HEADER.length];
			System.arraycopy(bytes, 0, documentHeader, 0, documentHeader.length);

			result = Arrays.equals(documentHeader, PDF_HEADER);
		}

		return result;
	}

	/**
	 * Checks, if the given byte array is a PDF document (starts with "%PDF-").
	 *
	 * @param bytes the byte array to check.
	 * @return boolean true, if the first bytes of the array match
	 *         {0x25,0x50,0x44,0x46,0x2D} -> no further tests are
	 *         performed/planned.
	 */
	public static boolean isPDF(byte[] bytes) {
		return isPDF(bytes, false);
	}

	/**
	 * Tries to get an array of signature names (which are actually strings)
	 * ignoring those signed by other mechanisms.
	 *
	 * @param in the InputStream to get the signature names from.
	 * @return String[] String array, containing all the named Adobe signatures. String
	 *         array is zero-length, if no signature names were returned.
	 * @throws IOException if something went wrong
	 */
	public static String[] getAdobeSignatureNames(InputStream in) throws IOException {
		// The reader consumes the whole stream, so the caller cannot read it again afterwards.
		PdfReader reader = new PdfReader(in);
		AcroFields acroFields = reader.getAcroFields();

		List<String> signatureNames = acroFields.getSignatureNames();

		// A null result from the library is mapped to an empty array, so callers never receive
		// null.
		return (signatureNames == null
				? new String[] {}
				: signatureNames.toArray(new String[signatureNames.size()]));
	}

	/**
	 * Returns the overall number of all <i>Adobe</i> signed fields in the PDF
	 * file/InputStream.
	 *
	 * @param in the InputStream or PDF file.
	 * @return int number of signatures
	 * @throws IOException if something went wrong.
	 */
	public static int getNumberOfAdobeSignatures(InputStream in) throws IOException {
		return getAdobeSignatureNames(in).length;
	}

	/**
	 * <p>
	 * Checks if this InputStream is an Adobe signed PDF. Other implementations
	 * are simply ignored.
	 * </p>
	 * <p>
	 * This method is NOT able to detect <i>other</i> signing mechanisms!
	 * </p>
	 * <p>
	 * Note: This method reads a whole array/stream internally, so you will not be
	 * able to read from the input stream later on. You should always close your
	 * InputStream afterwards.
	 * </p>
	 *
	 * @param in the InputStream to check
	 * @return boolean value indicating, if it is already signed (particularly by
	 *         Adobe).
	 * @throws IOException if something went wrong.
	 */
	public static boolean isAdobeSigned(InputStream in) throws IOException {
		return (getNumberOfAdobeSignatures(in) != 0);
	}

	/**
	 * <p>
	 * Create a PDF from some XML template data with an XSLT stylesheet.
	 * </p>
	 * <p>
	 * The data passed to this method is inserted into a PDF template and then
	 * returned as byte array.
	 * </p>
	 *
	 * @param xml       the xml data to insert into the template.
	 * @param xsltfo    an xslt template for the xml data. This template has to
	 *                  contain a FO Document.
	 * @return the created pdf data
	 * @throws PDFException if an error occurs processing the data.
	 */
	public static byte[] createPDF(byte[] xml, byte[] xsltfo) throws PDFException {
		return toPDF(xml, xsltfo);
	}

	/**
	 * Converts xml to a PDF.
	 *
	 * @param xml the xml data
	 * @param xsltfo the xslt template to apply
	 * @return the created pdf data
	 * @throws PDFException if an error occurs processing the data.
	 */
	public static byte[] toPDF(byte[] xml, byte[] xsltfo) throws PDFException {
		return toPDF(xml, xsltfo, null, false);
	}

	/**
	 * Converts xml to a PDF.
	 *
	 * @param xml             the xml data
	 * @param xsltfo          the xsltfo template to apply
	 * @param configuration   the configuration file; if null, "fop.xconf" from
	 *                        the class path is used
	 * @param accessible      accessibility mode. If true, the Fop system is set to
	 *                        UA mode
	 * @return the created pdf
	 * @throws PDFException if an error occurs processing the data.
	 */
	public static byte[] toPDF(byte[] xml, byte[] xsltfo, File configuration, boolean accessible) throws PDFException {
		// Each call creates a new FOP factory and transformer, so no state is shared between
		// conversions.
		FopFactory fopFactory;

		MiscUtil.assertNotNull(xml, "XML");
		MiscUtil.assertNotNull(xsltfo, "XSLTFO");

		ByteArrayOutputStream pdfOut = new ByteArrayOutputStream();
		ByteArrayInputStream xsltfoIn = new ByteArrayInputStream(xsltfo);
		ByteArrayInputStream xmlIn = new ByteArrayInputStream(xml);

		try {
			log.debug("Starting pdf creation.");
			long startTime = System.currentTimeMillis();

			/*
			 * Explicitly set the TransformerFactoryImpl class.
			 */
			System.setProperty("javax.xml.transform.TransformerFactory",
					"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

			if (configuration != null) {
				fopFactory = FopFactory.newInstance(configuration);
			} else {
				// Without an explicit configuration, "fop.xconf" must exist on the class path as a
				// plain file; a missing resource gives a NullPointerException, and a resource
				// packed in a jar cannot be opened as a File. Both errors are wrapped in
				// PDFException.
				URI configFileURI = PDFUtil.class.getClassLoader().getResource("fop.xconf").toURI();

				File configFile = new File(configFileURI);
				fopFactory = FopFactory.newInstance(configFile);
			}

			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			// Both flags follow the single accessible argument, so tagged-PDF and PDF/UA output
			// are always enabled or disabled together.
			foUserAgent.setAccessibility(accessible);
			foUserAgent.setPdfUAEnabled(accessible);
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, pdfOut);

			// Setup XSLT
			TransformerFactory factory = Utils.getTransformerFactory();
			Transformer transformer = factory.newTransformer(new StreamSource(xsltfoIn));
			// The stylesheet receives "versionParam" set to "2.0"; a stylesheet may read or ignore
			// it.
			transformer.setParameter("versionParam", "2.0");

			// Setup input and output for XSLT transformation
			// Setup input stream
			Source src = new StreamSource(xmlIn);

			// Resulting SAX events (the generated FO) must be piped through to
			// FOP
			Result res = new SAXResult(fop.getDefaultHandler());

			// Start XSLT transformation and FOP processing
			transformer.transform(src, res);

			byte[] result = pdfOut.toByteArray();

			log.debug("PDF successfully created (" + (System.currentTimeMillis() - startTime) + "ms).");

			return result;
		} catch (FOPException fopException) {
			throw new PDFException(fopException);
		} catch (TransformerConfigurationException transformerConfigurationException) {
			throw new PDFException(transformerConfigurationException);
		} catch (TransformerException transformerException) {
			transformerException.printStackTrace();
			throw new PDFException(transformerException);
		} catch (URISyntaxException exception) {
			exception.printStackTrace();
			throw new PDFException(exception);
		} catch (Exception exception) {
			throw new PDFException(exception);
		}
	}

}
