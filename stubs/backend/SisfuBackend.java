/*
 * Small working replacement of the app's backend (the HTTP service behind
 * com.galveto.sisfu.newui.services.NewServiceList), which can't be had. JDK HTTP server only,
 * state in memory (Store), reference data and first members from data.json beside this file.
 *
 * Start: java -cp <classes> backend.SisfuBackend [port]   (default 8099, binds 127.0.0.1)
 *    or: SisfuBackend.start(0) in a test JVM, then port(), lastCode(target), stop().
 * The data file is read from the system property sisfu.backend.data, else from the classpath
 * (backend/data.json), else from stubs/backend/data.json under the working directory.
 *
 * Requests (as ServiceOperator writes them): POST <path>, body "k=v&k=v..." in UTF-8, keys and
 * values URL-encoded: split on '&', then on the first '=', then decoded; a later key wins. The
 * app appends platform, platformid, version, token, pushToken, lang. A query string is read the
 * same way (so GET works too). Token calls with an unknown token get
 *   {"errorcode":"1009001","errormsg":"...","erroraction":"logout"}.
 * Other failures are {"errorcode":"<code>","errormsg":"<text>","erroraction":"ok"|"purchase"|...};
 * /message/send, /message/makeflash and /profile/makebigbang instead always carry errormsg and
 * erroraction ("" on success; "repost" asks to confirm the price, repeat with repost=1).
 *
 * Uploads (UploadAsyncTask): POST /profile/upload/album/?platform=android&token=..&platformid=..&version=..
 * (also /profile/upload/photo/?..., and /message/send/?id=<other member>&platform=..&token=..),
 * body = the raw bytes of the image file, Content-Type: application/octet-stream (the type is not
 * looked at: a POST whose query string holds token is an upload). The slash before '?' is
 * optional. Reply on success
 *   album/photo: {"result":true,"photo":{"id":"..","url":"http://host/files/u1_7.jpg"},"user":{...}}
 *   message:     {"result":true,"errormsg":"","erroraction":"","id":<message id>,"user":{...}}
 * and on failure an object with errorcode/errormsg/erroraction. Stored files are served back by
 * GET /files/<name> from this server; URLs are built from the request's Host header.
 * /profile/upload/photo is published at once; every album photo waits in album_pending until it
 * has waited photo_review_seconds (data.json) for review, and the first becomes the profile photo.
 *
 * /service/variables reply (Variables fills the local tables from it), from data.json:
 *   {"countries":[{"id":1,"code":"90","name":"Türkiye"},...],   code = dial code = country_id sent
 *    "interests":[{"id":"1","name":"Music"},...],                 ids 1..8
 *    "gifts":[{"id":"1","name":"Rose","price":"10"},...],         ids 1..6, price in coins
 *    "cancellation_reasons":[{"id":"1","name":"..."},...,{"id":"99","name":"Other"}],
 *    "questions":[{"id":"1","content":"..."},...],
 *    "zodiacs":[{"id":"1","name":"Aries"},...],                   ids 1..12
 *    "relations":[{"id":"2","name":"Friendship"},...]}            ids 2..5
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SisfuBackend {
    private final HttpServer server;
    private final Store store;

    @SuppressWarnings("unchecked")
    private SisfuBackend(int port) throws IOException {
        store = new Store((Map<String, Object>) Json.parse(readData()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) {
        SisfuBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("[sisfu backend] listening on http://127.0.0.1:" + b.port());
    }

    /** Starts a new backend with its own state; port 0 takes any free port. */
    public static SisfuBackend start(int port) {
        try {
            return new SisfuBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code or new password made for this phone number or e-mail address (also printed on stdout). */
    public String lastCode(String phoneOrEmail) {
        return store.lastCode(phoneOrEmail);
    }

    private static String readData() throws IOException {
        String path = System.getProperty("sisfu.backend.data");
        if (path != null) return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        try (InputStream in = SisfuBackend.class.getResourceAsStream("data.json")) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get("stubs", "backend", "data.json")), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(7));
                }
                if (file == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
                return;
            }
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> params = fields(ex.getRequestURI().getRawQuery());
            // The app's form posts carry no query string; a POST whose query holds the token is an upload.
            boolean upload = "POST".equals(ex.getRequestMethod()) && params.containsKey("token");
            if (!upload) params.putAll(fields(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            Object result;
            synchronized (store) {
                store.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                result = store.handle(path, params, upload ? body : null);
            }
            if (result instanceof String) reply(ex, 200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            else reply(ex, 200, "application/json; charset=utf-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "application/json; charset=utf-8",
                    Json.write(Store.err("500", "The service failed: " + e, "ok")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "k=v&k=v", split on '&' then on the first '='; keys and values URL-decoded (UTF-8). */
    static Map<String, String> fields(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null) return m;
        for (String part : text.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) m.put(URLDecoder.decode(part, StandardCharsets.UTF_8), "");
            else m.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
