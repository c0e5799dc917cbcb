/*
 * Stand-in for the card-payment gateway (the vendor's server cannot be had here).
 * An HTTPS server on 127.0.0.1 with a self-signed certificate made at start with keytool. It keeps
 * every request body it gets, by path, and answers {"status":0,"msg":"ok"}. start() points the
 * SDK's gateway setting (system properties tpdirect.gateway.sandbox / .production) at it and makes
 * the JVM trust its certificate through javax.net.ssl.trustStore. The SDK's certificate pin is not
 * passed: pinned calls end at the pin, only reports get through.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * start() builds the server once per JVM and then hands back that same instance; the constructor
 * makes the key store, exports its certificate into a trust store, then sets the default socket
 * factory of every HttpsURLConnection to trust only that certificate before starting the server.
 * EditorBackendStandIn reuses keytool, load and PASSWORD for its own certificate.
 */
public class GatewayStandIn {

    static final String PASSWORD = "changeit";
    private static GatewayStandIn running;

    /** "path body" of each request, in the order they came. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public static synchronized GatewayStandIn start() throws Exception {
        if (running == null) {
            running = new GatewayStandIn();
        }
        return running;
    }

    private GatewayStandIn() throws Exception {
        File dir = Files.createTempDirectory("gateway").toFile();
        File keys = new File(dir, "server.p12");
        File cert = new File(dir, "server.cer");
        File trust = new File(dir, "trust.p12");
        keytool("-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "gateway", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "gateway", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", PASSWORD);

        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trust));
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keys), PASSWORD.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(server));
        https.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(exchange.getRequestURI().getPath() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = "{\"status\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        https.start();
        String base = "https://127.0.0.1:" + https.getAddress().getPort();
        System.setProperty("tpdirect.gateway.sandbox", base);
        System.setProperty("tpdirect.gateway.production", base);
    }

    static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }
}
