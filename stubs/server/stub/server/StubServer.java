// Stands in for the app's servers: api.example and www.vowshop.example (http, port 80), the share API of api.example
// and share-api.example (https, port 443), all on 127.0.0.1, with the images and APKs they serve. The endpoints
// themselves are in Backend.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public class StubServer {
    static final String HOST = "http://api.example";
    private static boolean started;
    private static volatile Backend backend;
    /** The share API requests since the last reset, as "scheme path?query". */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Starts the servers once per JVM; when the ports are taken, one is already running and is used. */
    public static synchronized void ensureStarted() {
        if (started) return;
        HttpServer http = null;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            backend = new Backend();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
            try (InputStream in = new FileInputStream(new File(hosts.getAbsoluteFile().getParentFile(), "server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            // Conscrypt's own TLS: the JDK's fails to start once Robolectric has put Conscrypt first among the providers
            SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", StubServer::handle);
            https.createContext("/", StubServer::handle);
            http.start();
            https.start();
        } catch (BindException e) {
            if (http != null) http.stop(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stub server on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        Thread.currentThread().join();
    }

    /** Test hook: the last code the server sent by SMS to phone (null when none). */
    public static String lastSmsCode(String phone) {
        String code = call("/stub/sms?phone=" + phone);
        return code.isEmpty() ? null : code;
    }

    /** Test hook: makes vcode the newest version, with its APK served at s_durl. */
    public static void publishVersion(int vcode, String vname, boolean force) {
        call("/stub/version?vcode=" + vcode + "&force=" + force + "&vname=" + encode(vname));
    }

    /** Test hook: the share API requests since the last reset, one a line, as "https /share/user?type=2". */
    public static String requests() {
        return call("/stub/requests");
    }

    /** Test hook: drops every change and starts again from the seed. */
    public static void reset() {
        call("/stub/reset");
    }

    // Hooks go through HTTP, so they reach the running server even from another class loader (Robolectric sandbox).
    private static String call(String path) {
        ensureStarted();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
            return new String(read(c.getInputStream()), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path.startsWith("/share/")) requests.add((ex instanceof HttpsExchange ? "https " : "http ") + path + (query == null ? "" : "?" + query));
            Map<String, String> p = new HashMap<>();
            parse(query, p);
            parse(new String(read(ex.getRequestBody()), "UTF-8"), p);
            byte[] body = null;
            String type = "text/plain; charset=utf-8";
            if (path.startsWith("/img/") && (path.endsWith(".png") || !path.substring(5).contains("."))) {
                body = png(path.substring(5));
                type = "image/png";
            } else if (path.startsWith("/apk/")) {
                body = backend.apk(path.substring(5));
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/stub/sms")) {
                String code = backend.sms(p.get("phone"));
                body = (code == null ? "" : code).getBytes("UTF-8");
            } else if (path.equals("/stub/requests")) {
                body = String.join("\n", requests).getBytes("UTF-8");
            } else if (path.equals("/stub/reset")) {
                backend = new Backend();
                requests.clear();
                body = "ok".getBytes("UTF-8");
            } else if (path.equals("/stub/version")) {
                backend.publish(Integer.parseInt(p.get("vcode")), p.get("vname"), Boolean.parseBoolean(p.get("force")));
                body = "ok".getBytes("UTF-8");
            } else {
                String json = backend.answer(path, p);
                if (json != null) {
                    body = json.getBytes("UTF-8");
                    type = "application/json; charset=utf-8";
                }
            }
            int status = body == null ? 404 : 200;
            if (body == null) {
                body = "not found".getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A solid-colour PNG, its colour taken from the name; banners are wide. */
    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(name.startsWith("banner") ? 360 : 96, name.startsWith("banner") ? 180 : 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | name.hashCode() & 0xbfbfbf;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** An APK-shaped zip (manifest text, version file and 64 KB of payload, so a download shows progress). */
    static byte[] apk(String name, int vcode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\nCreated-By: stub server\r\n".getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write((name + " versionCode=" + vcode + "\n").getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry("assets/payload.bin"));
                byte[] payload = new byte[64 * 1024];
                new Random(vcode).nextBytes(payload);
                zip.write(payload);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
