/*
 * Stand-in for the router and the cloud service, for runs and tests on this machine.
 * This file starts the servers on 127.0.0.1, reads each request the app sends and hands it to
 * Router, Disk or Cloud, which answer from their own state; it also holds the small helpers they
 * share (JSON replies, errors, pictures, MD5).
 *
 * Ports: router API 1025 (discovery at http://router.example:1025), router file entry 1026,
 * cloud http 8080 and https 8443 (cloud.example), and 80 for icons.example and the APK sites.
 * The https server uses stubs/server/standin.jks (store and key password "standin"), which also
 * serves the app as its trust store (-Djavax.net.ssl.trustStore).
 *
 * Start it:  mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandIn
 *            [-Dexec.args=<folder used as the router's disk>]
 * From a test: StandIn s = StandIn.start(folder); ... s.router / s.cloud / s.disk ...; s.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    public static final int ROUTER_PORT = 1025;
    public static final int FILE_PORT = 1026;
    public static final int CLOUD_HTTP_PORT = 8080;
    public static final int CLOUD_HTTPS_PORT = 8443;
    public static final int WEB_PORT = 80;
    /** Names the servers answer for; the hosts file stubs/hosts points them at 127.0.0.1. */
    public static final String ROUTER_HOST = "router.example";
    public static final String CLOUD_HOST = "cloud.example";
    /** Keystore of the https server and trust store of the app; override with -Dstandin.keystore. */
    public static final String KEYSTORE = System.getProperty("standin.keystore", "stubs/server/standin.jks");
    public static final String KEYSTORE_PASSWORD = "standin";

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    /** The state a test may read or change. */
    public final Disk disk;
    public final Cloud cloud;
    public final Router router;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandIn(File diskFolder) {
        disk = new Disk(diskFolder);
        cloud = new Cloud();
        router = new Router(disk, cloud);
        cloud.router = router;
        cloud.disk = disk;
    }

    /** Starts a stand-in with a fresh state, using diskFolder as the router's disk. */
    public static StandIn start(File diskFolder) throws Exception {
        StandIn s = new StandIn(diskFolder);
        try {
            s.listen(HttpServer.create(address(ROUTER_PORT), 50), s.routerHandler());
            s.listen(HttpServer.create(address(FILE_PORT), 50), s.routerHandler());
            s.listen(HttpServer.create(address(CLOUD_HTTP_PORT), 50), s.cloudHandler());
            HttpsServer https = HttpsServer.create(address(CLOUD_HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.listen(https, s.cloudHandler());
            s.listen(HttpServer.create(address(WEB_PORT), 50), s.webHandler());
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        File folder;
        if (args.length > 0) {
            folder = new File(args[0]);
        } else {
            folder = File.createTempFile("standin-disk", "");
            folder.delete();
        }
        folder.mkdirs();
        start(folder);
        System.out.println("Stand-in for the router and the cloud service, on 127.0.0.1:");
        System.out.println("  router API   http://" + ROUTER_HOST + ":" + ROUTER_PORT + "  (file entry :" + FILE_PORT + ")");
        System.out.println("  cloud        http://" + CLOUD_HOST + ":" + CLOUD_HTTP_PORT + "  https://" + CLOUD_HOST + ":" + CLOUD_HTTPS_PORT);
        System.out.println("  icons, APKs  http://icons.example:" + WEB_PORT + "/");
        System.out.println("  router disk  " + folder.getAbsolutePath());
        System.out.println("  admin password (factory): " + Router.FACTORY_ADMIN_PASSWORD);
    }

    private static InetSocketAddress address(int port) {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen(HttpServer server, final Handler handler) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex, handler);
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    /** One kind of server: answers a request, or returns null to drop the connection unanswered. */
    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private void serve(HttpExchange ex, Handler handler) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                reply = handler.handle(req);
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", f.code);
            o.addProperty("error_msg", f.getMessage());
            reply = Reply.json(f.status, o);
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("error_code", Fail.PARAM);
            o.addProperty("error_msg", String.valueOf(e));
            reply = Reply.json(400, o);
        }
        if (reply == null) {
            // a router that is switched off does not answer at all
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.bytes);
        out.close();
    }

    private Handler routerHandler() {
        return new Handler() {
            @Override
            public Reply handle(Req req) throws Exception {
                if (!router.powered) {
                    return null;
                }
                if (req.path.startsWith("/resources/images/logo/")) {
                    return Reply.png(req.path);
                }
                if (req.path.startsWith(Disk.STREAM_PATH)) {
                    // no token: the app hands stream URLs to other apps' players (get_streamurl
                    // already checked the caller that asked for the URL)
                    return disk.stream(req.path.substring(Disk.STREAM_PATH.length()));
                }
                if ("download".equals(req.method)) {
                    router.checkToken(req.token);
                    return disk.download(req.json);
                }
                if ("upload_meta".equals(req.method)) {
                    router.checkToken(req.token);
                    return disk.uploadMeta(req.body);
                }
                if ("generate_list".equals(req.method)) {
                    router.checkToken(req.token);
                    return disk.generateList(req.json);
                }
                return Reply.json(200, router.call(req.method, req.json, req.token, req.host, false));
            }
        };
    }

    private Handler cloudHandler() {
        return new Handler() {
            @Override
            public Reply handle(Req req) throws Exception {
                return cloud.handle(req);
            }
        };
    }

    /** Port 80: terminal icons of icons.example and the APKs the app downloads. */
    private Handler webHandler() {
        return new Handler() {
            @Override
            public Reply handle(Req req) throws Exception {
                if (req.path.startsWith("/resources/images/logo/")) {
                    return Reply.png(req.path);
                }
                if (req.path.endsWith(".apk")) {
                    return Reply.bytes("application/vnd.android.package-archive",
                            apk(req.path.substring(req.path.lastIndexOf('/') + 1), "1.0"));
                }
                throw new Fail(404, Fail.PARAM, "no such page: " + req.path);
            }
        };
    }

    // ---------------------------------------------------------------- shared helpers

    /** A request as the app sends it: method from header, query or body; token from header or body. */
    static class Req {
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final byte[] body;
        final JsonObject json;
        final String method;
        final String token;
        /** host name the request was sent to, without port */
        final String host;

        Req(HttpExchange ex) throws IOException {
            String p = ex.getRequestURI().getRawPath();
            while (p.contains("//")) {
                p = p.replace("//", "/");
            }
            path = URLDecoder.decode(p, "UTF-8");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            body = readAll(ex.getRequestBody());
            JsonObject j = new JsonObject();
            if (body.length > 0 && body[0] == '{') {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        j = e.getAsJsonObject();
                    }
                } catch (Exception ignored) {
                    // not JSON: a binary body
                }
            }
            json = j;
            String m = ex.getRequestHeaders().getFirst("method");
            if (m == null) {
                m = query.get("method");
            }
            if (m == null) {
                m = str(json, "method");
            }
            method = m;
            String t = ex.getRequestHeaders().getFirst("access_token");
            if (t == null || t.length() == 0) {
                t = str(json, "access_token");
            }
            token = t;
            String h = ex.getRequestHeaders().getFirst("Host");
            if (h == null) {
                h = ROUTER_HOST;
            }
            if (h.startsWith("[")) {
                h = h.substring(0, h.indexOf(']') + 1);
            } else if (h.contains(":")) {
                h = h.substring(0, h.indexOf(':'));
            }
            host = h;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] bytes) {
            return new Reply(200, type, bytes);
        }

        static Reply png(String seed) {
            return bytes("image/png", StandIn.png(seed));
        }
    }

    /** An error reply: HTTP status plus the error_code the app reacts to. */
    static class Fail extends RuntimeException {
        static final String PARAM = "31021";              // missing or bad field, unknown path
        static final String ROUTER_NOT_REGISTERED = "31023"; // bind to a router not set up yet
        static final String ROUTER_UNREACHABLE = "31028";
        static final String NOT_BOUND = "31029";
        static final String PACKAGE = "31031";            // app package missing / not installable
        static final String NOT_AUTHORIZED = "31044";     // unknown token
        static final String ADMIN_PASSWORD = "31049";     // wrong router admin password
        static final String TOKEN_EXPIRED = "31053";
        static final String NO_NEWER_FIRMWARE = "31056";
        static final String NO_ACCOUNTS = "31059";        // nobody bound to the router
        static final String PICTURE_CODE = "31208";       // wrong captcha text
        static final String ACCOUNT_EXISTS = "31209";     // register / code for an existing account; bad guest Wi-Fi key
        static final String MESSAGE_CODE = "31210";       // wrong or missing verification code
        static final String PASSWORD = "31211";           // wrong account password
        static final String NO_ACCOUNT = "31220";         // account not registered
        static final String TOKEN_REPLACED = "31221";     // session ended by a login on another device
        static final String NOT_RELATED = "31223";

        final int status;
        final String code;

        Fail(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        Fail(String code, String msg) {
            this(400, code, msg);
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", "0");
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean given(String s) {
        return s != null && s.length() > 0;
    }

    /** The field, which must be present and non-empty. */
    static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (!given(v)) {
            throw new Fail(Fail.PARAM, "missing " + key);
        }
        return v;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    static String md5(byte[] data, int off, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data, off, len);
            return hex(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return md5(b, 0, b.length);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    /** A small solid PNG whose colour follows from seed. */
    static byte[] png(String seed) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(seed.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An APK-shaped archive (a zip) naming the package and its version. */
    static byte[] apk(String name, String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nName: " + name + "\nVersion: " + version + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
