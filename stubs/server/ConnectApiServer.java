// Stand-in for the connect API server: answers https://api.example/pages/connect_api.php?action=
// on this machine (the JVM maps api.example to 127.0.0.1 and trusts the stand-in's certificate,
// see pom.xml), checks the bearer, keeps every request it accepts and answers JSON; an unknown
// bearer gets 401. Run alone: java -cp ... server.ConnectApiServer (stays up until killed).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ConnectApiServer {
    /** One accepted request. */
    public static final class Request {
        public final String action;
        public final String bearer;
        public final Map<String, String> form;

        Request(String action, String bearer, Map<String, String> form) {
            this.action = action;
            this.bearer = bearer;
            this.form = form;
        }
    }

    private static final String JVM_KEY = "connect.api.server";
    private static ConnectApiServer running;
    private HttpsServer server;
    public final List<Request> received = new CopyOnWriteArrayList<>();
    private final Set<String> bearers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Starts the server once per JVM; later calls return the same one. One loaded by another class
     * loader (another Robolectric sandbox) gives up the port to this one.
     */
    public static synchronized ConnectApiServer start() throws Exception {
        Object listening = System.getProperties().get(JVM_KEY);
        if (running == null || listening != running.server) {
            if (listening instanceof HttpsServer) {
                ((HttpsServer) listening).stop(0);
            }
            running = new ConnectApiServer();
            running.listen();
            System.getProperties().put(JVM_KEY, running.server);
        }
        return running;
    }

    public void allow(String bearer) {
        bearers.add(bearer);
    }

    public void clear() {
        received.clear();
        bearers.clear();
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("connect.api.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("connect.api.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        int port = Integer.getInteger("connect.api.port", 443);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/pages/connect_api.php", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = decodeForm(query == null ? "" : query);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || params.get("action") == null) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = "{\"ok\":false,\"error\":\"bad request\"}";
        } else if (bearer == null || !bearers.contains(bearer)) {
            status = HttpURLConnection.HTTP_UNAUTHORIZED;
            answer = "{\"ok\":false,\"error\":\"unknown session\"}";
        } else {
            received.add(new Request(params.get("action"), bearer, decodeForm(body)));
            status = HttpURLConnection.HTTP_OK;
            answer = "{\"ok\":true,\"action\":\"" + params.get("action").replace("\"", "") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String field : text.split("&")) {
            if (field.isEmpty()) {
                continue;
            }
            int equals = field.indexOf('=');
            String key = equals < 0 ? field : field.substring(0, equals);
            String value = equals < 0 ? "" : field.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Serves until the process is killed; every bearer given as an argument is allowed. */
    public static void main(String[] args) throws Exception {
        ConnectApiServer server = start();
        for (String bearer : args) {
            server.allow(bearer);
        }
        System.out.println("connect API stand-in listening on 127.0.0.1:" + Integer.getInteger("connect.api.port", 443));
        Thread.currentThread().join();
    }
}
