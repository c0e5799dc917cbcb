/*
 * Stand-in for the editor's backend (its hosts cannot be reached here). A small HTTP server on
 * 127.0.0.1; start() routes the JVM's plain-HTTP traffic to it through http.proxyHost /
 * http.proxyPort, so the screens keep their own host names.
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

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class EditorBackendStandIn {

    /** Stored uploads by their path or id: the file's name as sent. */
    public final Map<String, String> fileNames = new ConcurrentHashMap<>();
    /** The posts, in the order they came. */
    public final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /** The request paths, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private int next;

    public static EditorBackendStandIn start() throws IOException {
        return new EditorBackendStandIn();
    }

    private EditorBackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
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
