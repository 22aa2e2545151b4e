/*
 * Exercises IOUtil in four areas. It resolves a name to a stream as a file with ${property}
 * substitution, a URL or a class-path resource, and reports the resolved location in a Wrapper. It
 * also sniffs PDF and ZIP headers, reads and writes files and streams, and cleans file names. Each
 * test works in its own temporary directory dir.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.data.Wrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOUtilTest {

  /**
   * This test's own compiled class, which must be on the class path while the test runs.
   */
  private static final String CLASS_RESOURCE = "at/iaik/commons/util/IOUtilTest.class";

  @TempDir
  Path dir;

  private static String read(InputStream in) throws IOException {
    // The stream is closed after reading, whatever IOUtil.toByteArray does with it.
    try (InputStream is = in) {
      return new String(IOUtil.toByteArray(is), StandardCharsets.UTF_8);
    }
  }

  @Test
  void resolvesFileWithSystemPropertySubstituted() throws IOException {
    Files.write(dir.resolve("a.txt"), "file".getBytes(StandardCharsets.UTF_8));
    // The property is set only for this test and removed in finally, so later tests do not see it.
    System.setProperty("ioutiltest.dir", dir.toString());
    try {
      Wrapper<String> resolved = new Wrapper<String>();
      assertEquals("file", read(IOUtil.getResourceAsStream("${ioutiltest.dir}/a.txt", resolved)));
      // The wrapper receives the absolute path of the file the substituted name points to.
      assertEquals(dir.resolve("a.txt").toFile().getAbsolutePath(), resolved.unwrap());
    } finally {
      System.clearProperty("ioutiltest.dir");
    }
  }

  @Test
  void resolvesUrlAndClassPathResourceAndTellsWhat() throws IOException {
    File file = dir.resolve("u.txt").toFile();
    assertTrue(IOUtil.writeStringToFile("url", file.getPath()));
    Wrapper<String> resolved = new Wrapper<String>();
    String url = file.toURI().toURL().toString();
    assertEquals("url", read(IOUtil.getResourceAsStream(url, resolved)));
    // For a URL, the wrapper holds the URL as given.
    assertEquals(url, resolved.unwrap());

    InputStream in = IOUtil.getResourceAsStream(CLASS_RESOURCE, getClass().getClassLoader(), resolved);
    // The class-loader overload finds the class file, and the wrapper ends with its resource name.
    assertTrue(in != null && resolved.unwrap().endsWith(CLASS_RESOURCE), resolved.unwrap());
    in.close();

    // nothing found: null, and the wrapper keeps the name as given
    assertNull(IOUtil.getResourceAsStream("${no.such.property}/missing.txt", resolved));
    assertEquals("${no.such.property}/missing.txt", resolved.unwrap());
  }

  @Test
  void resolveAsUriFalseKeepsToTheClassPath() throws IOException {
    String path = dir.resolve("cfg.xml").toString();
    IOUtil.toFile("<cfg/>", new File(path));
    // With true, the path is read from the file system.
    assertEquals("<cfg/>", read(IOUtil.getResourceAsStream(path, true)));
    Wrapper<String> resolved = new Wrapper<String>();
    // The class-loader overloads and false look only on the class path, where the absolute temp
    // path is not found; they return null and the wrapper keeps the path.
    assertNull(IOUtil.getResourceAsStream(path, getClass().getClassLoader()));
    assertNull(IOUtil.getResourceAsStream(path, getClass().getClassLoader(), resolved));
    assertEquals(path, resolved.unwrap());
    assertNull(IOUtil.getResourceAsStream(path, false));
  }

  /**
   * Builds a ZIP from alternating names and contents, always starting with the directory entry
   * dir/, so the scans must step past an entry without data.
   */
  private static byte[] zip(String... namesAndContents) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      zip.putNextEntry(new ZipEntry("dir/"));
      for (int i = 0; i < namesAndContents.length; i += 2) {
        zip.putNextEntry(new ZipEntry(namesAndContents[i]));
        zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.US_ASCII));
      }
    }
    return out.toByteArray();
  }

  @Test
  void sniffsPdfAndZip() throws IOException {
    byte[] pdf = "%PDF-1.4\n%%EOF".getBytes(StandardCharsets.US_ASCII);
    assertTrue(IOUtil.isPDF(pdf));
    // The sample with a header and %%EOF counts as a PDF; the bare "%PDF" and null do not.
    assertFalse(IOUtil.isPDF("%PDF".getBytes(StandardCharsets.US_ASCII)));
    assertFalse(IOUtil.isPDF((byte[]) null));
    byte[] withPdf = zip("a.txt", "text", "dir/b.pdf", "%PDF-1.7 body");
    assertTrue(IOUtil.isZIP(withPdf));
    assertFalse(IOUtil.isZIP(pdf));
    // The archive with dir/b.pdf, whose content starts with a PDF header, counts; the one holding
    // only a.txt with %PDF does not.
    assertTrue(IOUtil.zipContainsPDF(new ByteArrayInputStream(withPdf)));
    assertFalse(IOUtil.zipContainsPDF(new ByteArrayInputStream(zip("a.txt", "%PDF"))));

    // a pushback stream is given its header back, whatever the answer
    PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(pdf), 5);
    assertFalse(IOUtil.isZIP(in));
    assertTrue(IOUtil.isPDF(in));
    // After both checks, the stream still yields the full original content.
    assertArrayEquals(pdf, IOUtil.toByteArray(in));
  }

  @Test
  void writesAndReadsFilesAndStreams() throws IOException {
    File file = dir.resolve("t.txt").toFile();
    assertTrue(IOUtil.writeStringToFile("Grüße", file.getPath()));
    assertEquals("Grüße", new String(IOUtil.loadBinaryFromFile(file), StandardCharsets.UTF_8));
    byte[] data = { 1, 2, 3 };
    assertTrue(IOUtil.writeBinaryToFile(data, file.getPath()));
    assertArrayEquals(data, IOUtil.toByteArray(file));
    // both readers close the file again
    int open = new File("/proc/self/fd").list().length;
    IOUtil.loadBinaryFromFile(file);
    IOUtil.toByteArray(file);
    assertEquals(open, new File("/proc/self/fd").list().length);
    // 5000 zero bytes are copied to the file and read back at full length through a new stream.
    assertTrue(IOUtil.toFile(new ByteArrayInputStream(new byte[5000]), file));
    assertEquals(5000, IOUtil.loadBinaryFromInputStream(Files.newInputStream(file.toPath())).length);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IOUtil.writeInputStreamsToOutputStream(new InputStream[] { new ByteArrayInputStream(data),
        new ByteArrayInputStream(data) }, out);
    IOUtil.toOutputStream(data, out);
    // Two copies from the streams followed by one from toOutputStream give 9 bytes in order.
    assertArrayEquals(new byte[] { 1, 2, 3, 1, 2, 3, 1, 2, 3 }, out.toByteArray());

    File missing = dir.resolve("none/x.txt").toFile();
    // A parent directory that does not exist gives null on read and false on write, not an
    // exception.
    assertNull(IOUtil.loadBinaryFromFile(missing));
    assertFalse(IOUtil.writeStringToFile("x", missing.getPath()));
  }

  @Test
  void cleansFilenames() {
    // Leading and trailing dots, the ? and the ! disappear, / \ * : | and " become underscores,
    // and the space stays.
    assertEquals("a_b", IOUtil.replaceIllegalFilenameCharacters("..a/b?.."));
    assertEquals("x_y_z_1_2_3 4", IOUtil.replaceIllegalFilenameCharacters("x\\y*z:1|2\"3 4!"));
    // formatFilename writes Ö as Oe, replaces the separators and % with underscores and cuts the
    // doubled dot to one; "a _b" shows an existing underscore kept beside a new one.
    assertEquals("Oel__b_c.d.txt", IOUtil.formatFilename("Öl  ,b%c..d.txt"));
    assertEquals("a__b", IOUtil.formatFilename("a _b"));
  }

}
