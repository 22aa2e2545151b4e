/*
 * Stand-in of the signature server (MOA SP/SS) that no registry serves: a small HTTP server (the
 * JDK's com.sun.net.httpserver) bound to 127.0.0.1 that answers SOAP requests, sent as text/xml or
 * as multipart/form-data (SOAP envelope part and an optional "fileupload" part), by handing each
 * request element to the RequestHandler registered under its local name. Handlers compute their
 * answers with BouncyCastle, OpenPDF and the JDK. Trust profiles are sub-folders of certificates
 * of one folder, one per TrustProfileID; signing keys come from an optional PKCS#12 key store.
 *
 * Start: java -cp ... moa.standin.MOAStandInServer PORT TRUSTPROFILEDIR [KEYSTORE.p12 PASSWORD]
 */
package moa.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MOAStandInServer {

  private final int port;
  private final File trustProfileDir;
  private final File pkcs12KeyStore;
  private final char[] keyStorePassword;
  private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
  private HttpServer server;

  /**
   * @param port the port to listen on, 0 for a free one.
   * @param trustProfileDir the folder with one sub-folder of certificates per trust profile.
   * @param pkcs12KeyStore the PKCS#12 key store with the signing keys, or null.
   * @param keyStorePassword the password of the key store and its keys.
   */
  public MOAStandInServer(int port, File trustProfileDir, File pkcs12KeyStore, char[] keyStorePassword) {
    this.port = port;
    this.trustProfileDir = trustProfileDir;
    this.pkcs12KeyStore = pkcs12KeyStore;
    this.keyStorePassword = keyStorePassword;
    register("VerifyCMSSignatureRequest", new VerifyCMSSignatureHandler());
    register("VerifyPDFSignatureRequest", new VerifyPDFSignatureHandler());
    register("VerifyASICSignatureRequest", new VerifyASICSignatureHandler());
    register("CreateXMLSignatureRequest", new CreateXMLSignatureHandler());
    register("VerifyXMLSignatureRequest", new VerifyXMLSignatureHandler());
  }

  /**
   * Registers the handler of the requests with the given local name, replacing any earlier one.
   */
  public void register(String requestLocalName, RequestHandler handler) {
    handlers.put(requestLocalName, handler);
  }

  public void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::exchange);
    server.start();
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  /**
   * @return the port the server listens on (the one taken when started with 0).
   */
  public int getPort() {
    return server != null ? server.getAddress().getPort() : port;
  }

  /**
   * @param trustProfileId the TrustProfileID.
   * @return the certificates in the sub-folder of that name, or null if there is no such profile.
   */
  public List<X509Certificate> getTrustProfile(String trustProfileId) {
    if (trustProfileId == null || trustProfileId.isEmpty() || !new File(trustProfileDir, trustProfileId).isDirectory()) {
      return null;
    }
    File dir = new File(trustProfileDir, trustProfileId);
    List<X509Certificate> certificates = new ArrayList<>();
    File[] files = dir.listFiles(File::isFile);
    Arrays.sort(files);
    for (File file : files) {
      try (InputStream in = new FileInputStream(file)) {
        certificates.add((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
      } catch (IOException | CertificateException e) {
        // not a certificate: not part of the profile
      }
    }
    return certificates;
  }

  /**
   * @param keyIdentifier the alias of the key.
   * @return the key entry of that alias in the key store, or null if there is none.
   */
  public KeyStore.PrivateKeyEntry getKey(String keyIdentifier) {
    if (pkcs12KeyStore == null || keyIdentifier == null) {
      return null;
    }
    try (InputStream in = new FileInputStream(pkcs12KeyStore)) {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(in, keyStorePassword);
      if (!keyStore.isKeyEntry(keyIdentifier)) {
        return null;
      }
      return (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyIdentifier,
          new KeyStore.PasswordProtection(keyStorePassword));
    } catch (IOException | GeneralSecurityException e) {
      throw new IllegalStateException("Cannot read the key store " + pkcs12KeyStore, e);
    }
  }

  private void exchange(HttpExchange exchange) throws IOException {
    byte[] answer;
    int status = 200;
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
      answer = answer(body, contentType);
    } catch (MOAFault fault) {
      status = 500;
      answer = Results.fault(fault.getCode(), fault.getMessage());
    } catch (Exception e) {
      status = 500;
      answer = Results.fault(null, String.valueOf(e));
    }
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(status, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }

  private byte[] answer(byte[] body, String contentType) throws Exception {
    byte[] envelope = body;
    byte[] dataObject = null;
    if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
      envelope = null;
      for (Part part : Part.parse(body, contentType)) {
        if ("fileupload".equals(part.name)) {
          dataObject = part.content;
        } else if (envelope == null) {
          envelope = part.content;
        }
      }
      if (envelope == null) {
        throw new MOAFault("0000", "The multipart request holds no SOAP envelope.");
      }
    }
    Document request = Results.parse(new ByteArrayInputStream(envelope));
    Element requestElement = XMLSignatures.firstElement(
        Results.child(request.getDocumentElement(), Results.SOAP_NS, "Body"));
    if (requestElement == null) {
      throw new MOAFault("0000", "The SOAP body holds no request.");
    }
    RequestHandler handler = handlers.get(requestElement.getLocalName());
    if (handler == null) {
      throw new MOAFault("0000", "Unknown request " + requestElement.getLocalName());
    }
    return Results.envelope(handler.handle(requestElement, dataObject, this));
  }

  /** One part of a multipart/form-data body. */
  private static final class Part {
    private String name;
    private byte[] content;

    private static List<Part> parse(byte[] body, String contentType) throws MOAFault {
      String boundary = null;
      for (String parameter : contentType.split(";")) {
        parameter = parameter.trim();
        if (parameter.toLowerCase().startsWith("boundary=")) {
          boundary = parameter.substring("boundary=".length()).replace("\"", "");
        }
      }
      if (boundary == null) {
        throw new MOAFault("0000", "The multipart request has no boundary.");
      }
      byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
      List<Part> parts = new ArrayList<>();
      int start = indexOf(body, delimiter, 0);
      while (start >= 0) {
        int headerStart = start + delimiter.length;
        if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
          break;
        }
        headerStart += 2; // CRLF after the delimiter
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
        int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
        if (headerEnd < 0 || next < 0) {
          throw new MOAFault("0000", "The multipart request is cut short.");
        }
        Part part = new Part();
        String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
        for (String header : headers.split("\r\n")) {
          if (header.toLowerCase().startsWith("content-disposition:")) {
            for (String parameter : header.split(";")) {
              parameter = parameter.trim();
              if (parameter.startsWith("name=")) {
                part.name = parameter.substring("name=".length()).replace("\"", "");
              }
            }
          }
        }
        part.content = Arrays.copyOfRange(body, headerEnd + 4, next);
        parts.add(part);
        start = next + 2;
      }
      return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
      outer:
      for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
        for (int j = 0; j < pattern.length; j++) {
          if (data[i + j] != pattern[j]) {
            continue outer;
          }
        }
        return i;
      }
      return -1;
    }
  }

  /**
   * Starts the server: PORT TRUSTPROFILEDIR [KEYSTORE.p12 PASSWORD].
   */
  public static void main(String[] args) throws IOException {
    if (args.length != 2 && args.length != 4) {
      System.err.println("usage: MOAStandInServer PORT TRUSTPROFILEDIR [KEYSTORE.p12 PASSWORD]");
      System.exit(2);
    }
    MOAStandInServer server = new MOAStandInServer(Integer.parseInt(args[0]), new File(args[1]),
        args.length == 4 ? new File(args[2]) : null, args.length == 4 ? args[3].toCharArray() : null);
    server.start();
    System.out.println("Signature server stand-in listening on 127.0.0.1:" + server.getPort());
  }

}
