/*
 * Stand-in for the quiz server behind MyKey's BASE (the question list, the ads answer and its
 * image) and for the store listing that the update check reads, which can't be had here. It
 * serves the files under stubs/server over http on port 80 and https on port 443; the JVM settings
 * in pom.xml point quiz-server.example and play.google.com at this machine and trust the
 * certificate that build-res.sh makes. The start command and the tests start it in their own JVM.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QuizServer {

    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final Set<String> refused = ConcurrentHashMap.newKeySet();
    private static boolean started;

    /** Starts the server once per JVM, and serves the files as they are from then on. */
    public static synchronized void start() throws Exception {
        answers.clear();
        refused.clear();
        if (started) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub-key.jks")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress(80), 0), https}) {
            server.createContext("/", QuizServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    /** Answers a path (as under stubs/server) with this text in place of its file, until start(). */
    public static void answer(String path, String text) {
        answers.put(path, text);
    }

    /** Answers a path with 503, as a server that is down, until start(). */
    public static void refuse(String path) {
        refused.add(path);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        // Only the path counts: the query is dropped, so the listing gives the same answer for any
        // app id, unlike the real store.
        String path = exchange.getRequestURI().getPath().substring(1);
        Path file = Paths.get("stubs/server", path);
        int status = 200;
        byte[] body;
        if (refused.contains(path)) {
            status = 503;
            body = "unavailable".getBytes(StandardCharsets.UTF_8);
        } else if (answers.containsKey(path)) {
            body = answers.get(path).getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
