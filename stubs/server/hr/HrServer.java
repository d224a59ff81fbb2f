// The HR server stand-in: answers the app's fixed https://<host>.example/index.php/api/<Controller>/<method>
// URLs (every host mapped to this server's loopback address by stubs/hosts) on port 443, and the
// chatbot's http://chatbot.example/webhooks/rest/webhook on port 80. State is held in memory,
// seeded from stubs/server/data; POST /__reset seeds it anew. After POST /__drop, API requests are
// closed unanswered, as when the connection drops, until the next reset.
// Usage: java -cp <classes>:<gson> -Dhr.data=stubs/server/data hr.HrServer <ip> <keystore.jks>
package hr;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HrServer {
    private static final String API = "/index.php/api/";
    private static volatile Map<String, Handler> routes = new HashMap<>();
    private static volatile boolean dropping;

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : "127.0.0.1";
        String keystore = args.length > 1 ? args[1] : "target/stub.jks";
        reset();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", HrServer::serve);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        http.createContext("/", HrServer::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        System.out.println("HR server stand-in listening on " + ip + ":443 and :80");
    }

    /** Seeds every area anew: each class in hr.api that implements Area registers its routes. */
    static synchronized void reset() throws Exception {
        Api.reset();
        Map<String, Handler> fresh = new HashMap<>();
        File dir = new File(new File(HrServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "hr/api");
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("$")) continue;
            Class<?> c = Class.forName("hr.api." + name.substring(0, name.length() - 6));
            if (Area.class.isAssignableFrom(c)) {
                ((Area) c.getDeclaredConstructor().newInstance()).register(fresh);
            }
        }
        routes = fresh;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/__reset")) {
                dropping = false;
                reset();
                send(exchange, 200, "text/plain", "reset".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/__drop")) {
                dropping = true;
                send(exchange, 200, "text/plain", "dropping".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (dropping) {
                exchange.close();
                return;
            }
            String route = path.startsWith(API) ? path.substring(API.length()) : path.substring(1);
            Handler handler = routes.get(route);
            if (handler == null) {
                send(exchange, 404, "application/json", Api.fail("NOTFOUND").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(route, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            JsonElement answer;
            try {
                Api.RAW.remove();
                answer = handler.handle(request);
            } catch (Api.Unauthorized e) {
                answer = Api.reply("unauthorized", "FORCELOGOUT", null);
            }
            byte[] raw = Api.RAW.get();
            if (raw != null) {
                send(exchange, 200, "application/pdf", raw);
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(exchange, 500, "application/json", Api.fail(String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
