package at.iaik.commons.util;

import at.iaik.commons.data.Wrapper;
import at.iaik.commons.helper.EnhancedStrLookup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StrLookup;
import org.apache.commons.text.StrSubstitutor;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
@Slf4j
public final class IOUtil {
    /**
     * Leading bytes matched by containsHeader; the array is only read.
     */
    private static final byte[] PDF_HEADER = {0x25, 0x50, 0x44,
            0x46, 0x2D};
    private static final byte[] ZIP_HEADER = {0x50, 0x4B, 0x03,
            0x04};

    public static boolean isPDF(byte[] data, boolean compatibility) {
        // Null or empty input is answered with false before any stream is built.
        if (MiscUtil.isEmpty(data)) {
            return false;
        }

        try {
            return isPDF(new ByteArrayInputStream(data), compatibility);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isZIP(byte[] data) {
        if (MiscUtil.isEmpty(data)) {
            return false;
        }

        try {
            return isZIP(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks whether an input stream is a PDF file by comparing its first
     * bytes with the PDF header.
     *
     * @param pdfData
     *            The input stream
     * @return Whether input stream is PDF file
     * @throws IOException
     */

    public static boolean isPDF(InputStream pdfData) throws IOException {
        return isPDF(pdfData, false);
    }

    /**
     * Checks whether an input stream is a PDF file by comparing its first
     * bytes with the PDF header.
     *
     * @param pdfInputStream
     *            The input stream
     * @return Whether input stream is PDF file
     * @throws IOException
     */
    public static boolean isPDF(InputStream pdfInputStream, boolean compatibility) throws IOException {
        return containsHeader(pdfInputStream, PDF_HEADER);
    }

    public static boolean isZIP(InputStream is) throws IOException {
        return containsHeader(is, ZIP_HEADER);
    }

    public static boolean zipContainsPDF(InputStream inputStream) throws IOException {
        MiscUtil.assertNotNull(inputStream, "ZIP InputStream");

        ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry ze;

        while ((ze = zis.getNextEntry()) != null) {
            // isPDF reads from the current entry's data, not from the archive bytes. The first
            // non-directory entry whose leading bytes match returns true at once.
            if (!ze.isDirectory() && isPDF(zis)) {
                zis.close();
                return true;
            }

            // Skips whatever is left of the entry so getNextEntry starts at the next header.
            zis.closeEntry();
        }

        // Closing the ZipInputStream also closes the caller's stream.
        zis.close();

        return false;
    }

    /**
     * Only one read call is made, so a stream that delivers fewer than header.length bytes in that
     * call gives false even if more data follows. Example: a 4-byte header against a 3-byte stream
     * reads 3 bytes and returns false.
     */
    public static boolean containsHeader(InputStream is, byte[] header) throws IOException {
        MiscUtil.assertNotNull(is, "InputStream");
        MiscUtil.assertNotNull(header, "Header");

        byte[] documentHeader = new byte[header.length];

        int read = is.read(documentHeader, 0, documentHeader.length);

        // Bytes go back before the length check, so a PushbackInputStream is restored even when
        // the result is false. Its pushback buffer must hold header.length bytes or unread throws.
        // Any other stream stays advanced by up to header.length bytes. The read > 0 guard skips
        // the -1 returned at end of stream.
        if (is instanceof PushbackInputStream && read > 0) {
            ((PushbackInputStream) is).unread(documentHeader, 0, read);
        }

        if (read < documentHeader.length) {
            return false;
        }

        if (Arrays.equals(documentHeader, header)) {
            return true;
        }

        return false;
    }

    /**
     * @param data
     * @return true if data is PDF, false otherwise
     */
    public static boolean isPDF(byte[] data) {
        return isPDF(data, false);
    }

    /**
     * converts a binary file to a hex-string
     *
     * @param in
     *            input
     * @return hex-string
     */
    public static String bin2Hex(byte[] in) {
        return ConvertUtil.bin2Hex(in);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, ClassLoader userSuppliedClassLoader) {
        return getResourceAsStream(resource, false, userSuppliedClassLoader);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, ClassLoader userSuppliedClassLoader,
            Wrapper<String> resolvedURIWrapper) {
        return getResourceAsStream(resource, false, userSuppliedClassLoader, resolvedURIWrapper);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource) {
        return getResourceAsStream(resource, true, (ClassLoader) null);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, Wrapper<String> resolvedURIWrapper) {
        return getResourceAsStream(resource, true, null, resolvedURIWrapper);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI) {
        return getResourceAsStream(resource, resolveAsURI, (ClassLoader) null);
    }
    
    /**
     * @param resource
     * @param resolveAsURI
     * @param resolvedURIWrapper If this argument isn't null, then the actually used URIs resource (or file path) URI will be written in here.
     * @return the resolved stream or null
     */
    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI,
            Wrapper<String> resolvedURIWrapper) {
        return getResourceAsStream(resource, resolveAsURI, null, null, resolvedURIWrapper);
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI,
            ClassLoader userSuppliedClassLoader) {
        return getResourceAsStream(resource, resolveAsURI, new EnhancedStrLookup(), userSuppliedClassLoader);
    }

    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI,
            ClassLoader userSuppliedClassLoader, Wrapper<String> resolvedURIWrapper) {
        return getResourceAsStream(resource, resolveAsURI, new EnhancedStrLookup(), userSuppliedClassLoader,
                resolvedURIWrapper);
    }

    /**
     * Returns null when the loader does not know the resource. Exceptions from opening the URL
     * propagate and are logged by the caller. The wrapper is written only on success.
     */
    private static InputStream tryGetResourceByClassLoader(String resource, ClassLoader classLoader,
            Wrapper<String> resolvedURIWrapper) throws IOException {
        URL url = classLoader.getResource(resource);
        if (url == null) {
            log.debug("Unable to resolve [" + resource + "].");
            return null;
        } else {
            // Wraps URL openStream for the resource that was found.
            InputStream result = url.openStream();

            if (result != null) {
                String resolved = url.toString();
                log.debug("Successfully resolved [" + resolved + "].");

                if (resolvedURIWrapper != null) {
                    resolvedURIWrapper.wrap(resolved);
                }
            } else {
                log.debug("Unable to resolve [" + resource + "].");
            }
            return result;
        }
    }

    /**
     * Returns an {@link InputStream} for a resource URI. Tries to be as helpful
     * as possible.
     */
    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI, StrLookup strLookup,
            ClassLoader userSuppliedClassLoader, Wrapper<String> resolvedURIWrapper) {
        // The wrapper first receives the raw, unsubstituted name, so it still holds that name when
        // every lookup fails; each successful branch overwrites it. Lookup order is file, URL,
        // supplied loader, context loader, this class's loader, system loader, and the first hit
        // wins.
        if (resolvedURIWrapper != null) {
            resolvedURIWrapper.wrap(resource);
        }

        MiscUtil.assertNotEmpty(resource, "Resource/URI");

        log.debug("Trying to resolve \"" + resource + "\".");

        log.debug("Applying substitution.");
        if (strLookup != null) {
            log.debug("Using string lookup " + strLookup.getClass().getName() + ".");
            // ${name} placeholders are replaced with values from the lookup. Without a lookup only
            // system properties are substituted, e.g. "${user.home}/a.xml" becomes the home
            // directory followed by "/a.xml".
            resource = new StrSubstitutor(strLookup).replace(resource);
        } else {
            log.debug("Simply replacing system properties.");
            resource = StrSubstitutor.replaceSystemProperties(resource);
        }

        log.debug("Result of substitution = \"" + resource + "\".");

        if (resolveAsURI == true) {
            // Backslashes become slashes only for the file attempt; the URL and classloader
            // attempts use the substituted string unchanged.
            String fileResource = resource;
            // every backslash is replaced by slash
            fileResource = fileResource.replace("\\", "/");

            log.debug("Trying to resolve [" + fileResource + "] as file.");
            try {
                File file = new File(fileResource);
                InputStream fileInputStream = new FileInputStream(file);
                if (fileInputStream != null) {
                    log.debug("Successfully resolved [" + file.getAbsolutePath() + "].");
                    if (resolvedURIWrapper != null) {
                        resolvedURIWrapper.wrap(file.getAbsolutePath());
                    }
                    return fileInputStream;
                }
                log.debug("Unable to resolve [" + fileResource + "].");
            } catch (Throwable t) {
                log.debug("Unable to resolve [" + fileResource + "] (reason: " + t.getMessage() + ").");
            }

            log.debug("Trying to resolve [" + resource + "] as url.");
            try {
                URL url = new URL(resource);
                InputStream result = url.openStream();
                if (result != null) {
                    log.debug("Successfully resolved [" + url + "].");
                    if (resolvedURIWrapper != null) {
                        resolvedURIWrapper.wrap(url.toString());
                    }
                    return result;
                }
                log.debug("Unable to resolve [" + resource + "].");
            } catch (Throwable t) {
                log.debug("Unable to resolve [" + resource + "] (reason: " + t.getMessage() + ").");
            }
        }

        // Keeps the same loader instance from being queried twice when the supplied, context and
        // class loaders coincide.
        HashSet<ClassLoader> alreadyTried = new HashSet<ClassLoader>();

        if (userSuppliedClassLoader != null && !alreadyTried.contains(userSuppliedClassLoader)) {
            try {
                log.debug("Trying to resolve [" + resource + "] using supplied classloader "
                        + userSuppliedClassLoader.getClass().getName() + ".");

                alreadyTried.add(userSuppliedClassLoader);

                InputStream result = tryGetResourceByClassLoader(resource, userSuppliedClassLoader,
                        resolvedURIWrapper);

                if (result != null) {
                    return result;
                }
            } catch (Throwable t) {
                log.debug("Unable to resolve [" + resource + "] (reason: " + t.getMessage() + ").");
            }
        }

        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            if (classLoader != null && !alreadyTried.contains(classLoader)) {
                log.debug("Trying to resolve [" + resource + "] using context classloader " + classLoader + ".");

                alreadyTried.add(classLoader);

                InputStream result = tryGetResourceByClassLoader(resource, classLoader, resolvedURIWrapper);
                if (result != null) {
                    return result;
                }
            }
        } catch (Throwable t) {
            log.debug("Unable to resolve [" + resource + "] (reason: " + t.getMessage() + ").");
        }

        try {
            ClassLoader classLoader = IOUtil.class.getClassLoader();

            if (classLoader != null && !alreadyTried.contains(classLoader)) {
                log.debug("Trying to resolve [" + resource + "] using context classloader " + classLoader + ".");

                alreadyTried.add(classLoader);

                InputStream result = tryGetResourceByClassLoader(resource, classLoader, resolvedURIWrapper);

                if (result != null) {
                    return result;
                }
            }
        } catch (Throwable t) {
            log.debug("Unable to resolve [" + resource + "}] (reason: " + t.getMessage() + ").");
        }

        try {
            log.debug("Trying to resolve [" + resource + "] using ClassLoader.getSystemResource().");

            InputStream result = tryGetResourceByClassLoader(resource, ClassLoader.getSystemClassLoader(),
                    resolvedURIWrapper);

            return result;
        } catch (Throwable t) {
            log.debug("Unable to resolve [" + resource + "}] (reason: " + t.getMessage() + ").");
        }

        return null;
    }

    public static InputStream getResourceAsStream(String resource, boolean resolveAsURI, StrLookup strLookup,
            ClassLoader userSuppliedClassLoader) {
        return getResourceAsStream(resource, resolveAsURI, strLookup, userSuppliedClassLoader, null);
    }

    /**
     * Get the inputstream of a resource using the given classloader.
     * 
     * @param resourceURI
     *            name of a resource in the classloader/classpath (i.e. a URI of
     *            a resource)
     * 
     * @param classLoader
     *            The classloader to use. If null is passed, then the system
     *            classloader will be used.
     * @return the resource's stream or null if it was not found
     */
    public static InputStream getInputStreamFromResourceURI(String resourceURI, ClassLoader classLoader) {
        // A null classloader falls back to the system classloader.
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        // backslashes are replaced by slashes
        resourceURI = resourceURI.replace("\\", "/");
        
        // Returns null when the resource is not found.
        return classLoader.getResourceAsStream(resourceURI);
    }

    /**
     * Get the inputstreams of resources using the given classloader.
     * 
     * @param resourceURIs
     *            names of resources in the classloader/classpath (i.e. a URI of
     *            a resource)
     * 
     * @return the InputStreams if all instantiations succeed
     * @throws IOException
     *             if a resource could not be found
     */
    public static InputStream[] getInputStreamsFromResourceURIs(ClassLoader classLoader, String... resourceURIs)
            throws IOException {
        // An empty resource list yields an empty array.
        InputStream[] inStreams = new InputStream[resourceURIs.length];

        for (int i = 0; i < resourceURIs.length; i++) {
            inStreams[i] = getInputStreamFromResourceURI(resourceURIs[i], classLoader); // Get the
            // inputstream

            if (inStreams[i] == null) {
                // if something failed close all the streams already
                // instantiated and throw an exception
                InputStream[] streamsToBeClosed = new InputStream[i];
                // Only the i streams already opened are copied, so the null slot and the unfilled
                // slots are never passed to forceClose. On success every stream belongs to the
                // caller.
                System.arraycopy(inStreams, 0, streamsToBeClosed, 0, i);
                IOUtil.forceClose(streamsToBeClosed);
                throw new IOException("Error retrieving inputstream from resourceURI \"" + resourceURIs[i] + "\".");
            }
        }

        return inStreams;
    }

    /**
     * Get the inputstream of a resource using the system classloader.
     * 
     * @param nameOfResource
     *            name of a resource in the classloader/classpath (i.e. a URI of
     *            a resource)
     * @return the resource's stream or null if it was not found
     */
    public static InputStream getInputStreamFromResourceURI(String nameOfResource) {
        return getInputStreamFromResourceURI(nameOfResource, null);
    }

    /**
     * write binary data from an inputStream into an outputStream
     * 
     * @param inputStream
     *            The binary data.
     * @param outputStream
     *            the stream to which the data should be written.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void writeInputStreamToOutputStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
        final int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }

        // Pushes out data held by buffering output wrappers; closing stays with the caller.
        outputStream.flush();
    }

    /**
     * write binary data from an inputStream into an outputStream
     * 
     * @param inputStreams
     *            The binary data streams.
     * @param outputStream
     *            the stream to which the data should be written.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static void writeInputStreamsToOutputStream(InputStream[] inputStreams, OutputStream outputStream)
            throws IOException {
        // A null array writes nothing; streams are written one after another in array order.
        if (inputStreams != null) {
            for (InputStream inputStream : inputStreams) {
                writeInputStreamToOutputStream(inputStream, outputStream);
            }
        }
    }

    /**
     * Write some binary data to an output stream.
     * 
     * @param data
     *            The data.
     * @param outputStream
     *            The stream to which the data should be written.
     * @throws IOException
     *             If an I/O error occurs.
     */
    public static void toOutputStream(byte[] data, OutputStream outputStream) throws IOException {
        writeInputStreamToOutputStream(new ByteArrayInputStream(data), outputStream);
    }

    /**
     * load a binary file from disk into a byte array
     * 
     * @param file
     *            the file to load.
     * @return The file's binary content.
     */
    public static byte[] loadBinaryFromFile(File file) {
        // Returns null when the file cannot be opened or read; the error is logged, not thrown.
        byte[] fileData = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            fileData = loadBinaryFromInputStream(fileInputStream);
        } catch (IOException ioException) {
            log.error(ioException.getMessage());
        }
        return fileData;
    }

    /**
     * Get the binary content of a file.
     * 
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static byte[] toByteArray(File file) throws IOException {
        MiscUtil.assertNotNull(file, "File");

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return toByteArray(fileInputStream);
        }
    }

    /**
     * load a binary file from class path into a byte array
     * 
     * @param resourceURI
     *            the resourceURI to load.
     * @param classLoader
     *            The classloader to use for retrieving the resource. If a null
     *            is passed, the system classloader will be used.
     * @return The file's binary content.
     */
    public static byte[] loadBinaryFromResource(String resourceURI, ClassLoader classLoader) {
        InputStream inputStream = IOUtil.getInputStreamFromResourceURI(resourceURI, classLoader);
        byte[] fileData = null;
        if (inputStream != null) {
            fileData = loadBinaryFromInputStream(inputStream);
            forceClose(inputStream);
        }
        return fileData;
    }

    /**
     * load a binary file from class path into a byte array
     * 
     * @param nameOfResource
     *            the resource to load.
     * @return The file's binary content.
     */
    public static byte[] loadBinaryFromResource(String nameOfResource) {
        return loadBinaryFromResource(nameOfResource, null);
    }

    /**
     * load binary data from an inputStream to a byte array
     * 
     * @param inputStream
     *            The binary data.
     * @return The data's binary content.
     */
    public static byte[] loadBinaryFromInputStream(InputStream inputStream) {
        // Stays null if reading fails; the IOException is only logged.
        byte[] result = null;
        try {
            result = toByteArray(inputStream);
        } catch (IOException e) {
            log.error(e.getMessage());
        }
        return result;
    }

    /**
     * Load binary data from an inputStream to a byte array.
     * 
     * @param inputStream
     * @return the data as byte array.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        MiscUtil.assertNotNull(inputStream, "Input stream");

        // The buffer starts at 8 KiB and grows as needed; input is read in 2 KiB chunks until end
        // of stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
        byte[] buffer = new byte[2 * 1024];
        int n;
        BufferedInputStream bufIn = new BufferedInputStream(inputStream);

        while ((n = bufIn.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }

        return out.toByteArray();
    }

    /**
     * Write a string to a file (UTF-8 encoded).
     * 
     * @return True if everything went ok. False otherwise.
     */
    public static boolean writeStringToFile(String text, String filename) {
        boolean result = false;
        boolean writeOK = true;

        BufferedWriter bufferedWriter = null;

        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));

            bufferedWriter.write(text);
        } catch (IOException ioException) {
            log.error(ioException.getMessage(), ioException);
            writeOK = false;
        } finally {
            // True only if the write succeeded and close succeeded. Closing flushes the
            // BufferedWriter, so a failed flush also counts as failure. forceClose skips null, so
            // this also runs when the FileOutputStream could not be created. An existing file is
            // truncated.
            result = forceClose(bufferedWriter) && writeOK;
        }

        return result;
    }

    /**
     * write some binary data to a file
     * 
     * @param binary
     *            The binary data.
     * @param filename
     *            The name of the file to which it should be written.
     * @return True if everything was OK.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static boolean writeBinaryToFile(byte[] binary, String filename) throws IOException {
        return toFile(binary, new File(filename));
    }

    /**
     * Write some binary data to a file.
     * 
     * @throws IOException
     *             If an I/O error occurs.
     */
    public static boolean writeBinaryToFile(byte[] binary, File file) throws IOException {
        return toFile(binary, file);
    }

    /**
     * Write some binary data to a file.
     * 
     * @throws IOException
     *             If an I/O error occurs.
     */
    public static boolean toFile(byte[] binary, File file) throws IOException {
        boolean result = false;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bufferedOutputStream.write(binary);
        } finally {
            // An exception from write still propagates, because finally only assigns the close
            // result. On a normal exit the return value reflects close, which flushes the buffer.
            result = IOUtil.forceClose(bufferedOutputStream);
        }

        return result;
    }

    /**
     * Write a string to a file.
     * 
     * @param text
     *            The string.
     * @param file
     *            The file to write to.
     * @param encoding
     *            Encoding
     * @return Whether the action was successfull
     * @throws IOException
     */
    public static boolean toFile(String text, File file, String encoding) throws IOException {
        // A null encoding uses the platform default charset. An unknown encoding name raises
        // UnsupportedEncodingException, an IOException.
        final byte[] data = encoding != null ? text.getBytes(encoding) : text.getBytes();

        return toFile(data, file);
    }

    /**
     * Write a string to a file.
     * 
     * @param text
     *            The string.
     * @param file
     *            The file to write to.
     * @return Whether the action was successfull
     * @throws IOException
     */
    public static boolean toFile(String text, File file) throws IOException {
        return toFile(text, file, null);
    }

    /**
     * @param inputStream
     * @param file
     * @return Whether the action was successfull
     * @throws IOException
     */
    public static boolean toFile(InputStream inputStream, File file) throws IOException {
        boolean result = false;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            writeInputStreamToOutputStream(inputStream, bufferedOutputStream);
        } finally {
            // As for the byte variant, copy failures propagate and the returned value only
            // reflects whether close and its final flush succeeded.
            result = IOUtil.forceClose(bufferedOutputStream);
        }

        return result;
    }

    private IOUtil() {
    }

    /**
     * Replaces the characters /\%*:|"<>& with underscore signs, removes ? and !
     * as well as leading and trailing dots.
     * 
     * @param text
     *            Text to process
     * @return The text with corrupt characters replaced or removed
     */
    public static String replaceIllegalFilenameCharacters(String text) {
        if (MiscUtil.isEmpty(text)) {
            return text;
        }

        // Steps run in order. Example: "..a/b?.." becomes "..a_b?..", then "..a_b..", then
        // "a_b..", then "a_b". Whitespace is kept, and a name made only of dots becomes the empty
        // string.
        text = text.replaceAll("[/\\\\%\\*:\\|\"\\<\\>\\&]", "_");
        text = text.replaceAll("[:\\?!]", "");
        text = text.replaceAll("^\\.*", "");
        text = text.replaceAll("\\.*$", "");

        return text;
    }

    /**
     * Replaces all illegal (and undesired) characters: replaces special
     * characters, whitespaces, commas and % signs with underscore signs.
     * Shortens runs of three or more underscores to two and collapses
     * multiple dots.
     * 
     * @param filename
     * @return The corrected filename
     */
    public static String formatFilename(String filename) {
        if (MiscUtil.isEmpty(filename)) {
            return filename;
        }

        filename = TextUtil.replaceSpecialCharacters(filename);
        filename = replaceIllegalFilenameCharacters(filename);
        // The whitespace, comma and percent replacement runs after the illegal-character step, so
        // it only ever adds underscores.
        filename = filename.replaceAll("[\\s,%]", "_");

        // Example: "a  ,b" becomes "a___b" above and "a__b" here; a run of exactly two underscores
        // is left as it is.
        filename = filename.replaceAll("_{3,}", "__");
        // Leading and trailing dots were already stripped, so collapsing the inner runs cannot
        // bring them back.
        filename = filename.replaceAll("\\.{2,}", ".");

        return filename;
    }

    /**
     * Every closeable is attempted even after one fails, and null entries are skipped. The result
     * is false if any close threw IOException; other exceptions propagate.
     */
    public static boolean forceClose(Closeable... closeables) {
        boolean allOK = true;

        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                allOK = false;
            }
        }

        return allOK;
    }
}
