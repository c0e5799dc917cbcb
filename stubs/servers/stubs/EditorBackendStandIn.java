/*
 * Stand-in for the editor's backend (its hosts cannot be reached here). A small HTTP server on
 * 127.0.0.1; start() routes the JVM's plain-HTTP traffic to it through http.proxyHost /
 * http.proxyPort, so the screens keep their own host names. HTTPS goes through https.proxyHost /
 * https.proxyPort: a tunnel that passes each CONNECT on to an HTTPS server with the same answers,
 * whose self-signed certificate (made with keytool) names the editor's hosts.
 * /api/uploads/upload       takes the multipart "file", keeps its name and answers code 200 with
 *                           its stored path (also as icon, which the video-cover upload reads)
 * /api/uploads/upload_file  takes the video, keeps its name and answers code 200 with its id as icon
 * /api/invitation/set_invitation  keeps the JSON post; status 200 when it has a title, content
 *                           and token (not blank), else status 400 with a msg
 * A request without a file part, or to another path, gets code 400.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EditorBackendStandIn {

    /** Stored uploads by their path or id: the file's name as sent. */
    public final Map<String, String> fileNames = new ConcurrentHashMap<>();
    /** The posts, in the order they came. */
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /** The request paths, in the order they came; those that came over HTTPS start with "https ". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static File keys;
    private final HttpServer server;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private int next;

    public static EditorBackendStandIn start() throws Exception {
        return new EditorBackendStandIn();
    }

    private EditorBackendStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        synchronized (EditorBackendStandIn.class) {
            if (keys == null) {
                keys = new File(Files.createTempDirectory("editor-backend").toFile(), "server.p12");
                GatewayStandIn.keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "2", "-dname", "CN=app.sample-host.example",
                        "-ext", "san=dns:app.sample-host.example,dns:editor-backend.example,dns:app.example",
                        "-storetype", "PKCS12", "-keystore", keys.getPath(),
                        "-storepass", GatewayStandIn.PASSWORD, "-keypass", GatewayStandIn.PASSWORD);
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(GatewayStandIn.load(keys), GatewayStandIn.PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::tunnel, "editor-backend-tunnel");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Takes each CONNECT, answers it and then passes the bytes both ways to the HTTPS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                int last = 0;
                for (int b; (b = in.read()) >= 0; ) {
                    last = (last << 8 | b) & 0xFFFFFFFF;
                    if (last == 0x0D0A0D0A) {
                        break;
                    }
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
                pump(in, server.getOutputStream(), server);
                pump(server.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // the tunnel closed on stop, or one connection failed
            }
        }
    }

    private static void pump(InputStream from, OutputStream to, Socket closeAtEnd) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException ignored) {
                // the other side went away
            }
            try {
                closeAtEnd.close();
            } catch (IOException ignored) {
                // already closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add((exchange instanceof HttpsExchange ? "https " : "") + path);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JSONObject answer = new JSONObject();
        try {
            if (path.equals("/api/invitation/set_invitation")) {
                JSONObject post = new JSONObject(new String(body, StandardCharsets.UTF_8));
                posts.add(post);
                boolean complete = !post.optString("title").trim().isEmpty() && !post.optString("content").trim().isEmpty()
                        && !post.optString("token").trim().isEmpty();
                answer.put("status", complete ? 200 : 400).put("msg", complete ? "ok" : "标题、内容和token不能为空");
            } else if (path.startsWith("/api/uploads/upload")) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String file = contentType == null ? null : fileName(body, contentType);
                if (file == null) {
                    answer.put("code", 400).put("msg", "no file");
                } else {
                    String stored = path.equals("/api/uploads/upload")
                            ? "/uploads/" + (++next) + "-" + file
                            : String.valueOf(++next);
                    fileNames.put(stored, file);
                    answer.put("code", 200).put("icon", stored);
                    if (path.equals("/api/uploads/upload")) {
                        answer.put("path", stored);
                    }
                }
            } else {
                answer.put("code", 400).put("msg", "unknown path");
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 400).put("status", 400).put("msg", String.valueOf(e));
            } catch (Exception ignored) {
                // a plain put on a fresh object does not fail
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The file name of the multipart part named "file", or null when there is no such part. */
    private static String fileName(byte[] body, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            if (!headers.contains("name=\"file\"")) {
                continue;
            }
            int nameAt = headers.indexOf("filename=\"");
            String name = nameAt < 0 ? "file" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
            return new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        return null;
    }
}
