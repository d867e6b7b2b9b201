// Stand-in for the magazine API server, which cannot be had. It answers the app's
// API calls and serves issue files, computed from stubs/server-data, on 127.0.0.1 only.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class MagazineApiServer {

    private final Store store;
    private final File filesDir;

    private MagazineApiServer(Store store, File filesDir) {
        this.store = store;
        this.filesDir = filesDir;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        MagazineApiServer api = new MagazineApiServer(Store.load(new File(dataDir, "store.json")),
                new File(dataDir, "files").getCanonicalFile());
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", new byte[0]);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "magazine-api");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(System.getProperty("stubs.data", "stubs/server-data"));
        HttpServer server = start(port, dataDir);
        System.out.println("Magazine API server stand-in on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());

        if ("POST".equals(method) && "/api/login".equals(path)) {
            Map<String, String> form = readForm(exchange);
            Store.Account account = store.login(form.get("email"), form.get("password"));
            JsonObject value = null;
            if (account != null) {
                value = new JsonObject();
                value.addProperty("UserGuid", account.UserGuid);
                value.addProperty("Email", account.Email);
                value.addProperty("IsAnonymous", false);
            }
            sendResult(exchange, account != null, value);
        } else if ("GET".equals(method) && "/api/issues".equals(path)) {
            JsonArray list = new JsonArray();
            Store.Title title = store.titleByGuid(query.get("titleGuid"));
            if (title != null) {
                for (Store.Issue issue : store.issuesOf(title)) {
                    list.add(store.issueJson(issue, host, query.get("userGuid")));
                }
            }
            sendResult(exchange, true, list);
        } else if ("GET".equals(method) && "/api/latestissues".equals(path)) {
            JsonArray list = new JsonArray();
            for (Store.Title title : store.Titles) {
                for (Store.Issue issue : store.issuesOf(title)) {
                    list.add(store.issueJson(issue, host, query.get("userGuid")));
                    break;
                }
            }
            sendResult(exchange, true, list);
        } else if ("GET".equals(method) && "/api/hyperlinks".equals(path)) {
            Store.Issue issue = store.issueById(parseInt(query.get("issueId")));
            if (issue == null) {
                sendResult(exchange, false, null);
            } else {
                boolean custom = "true".equalsIgnoreCase(query.get("custom"));
                sendResult(exchange, true, store.hyperlinks(issue, custom, host));
            }
        } else if ("POST".equals(method) && "/api/grant".equals(path)) {
            Map<String, String> form = readForm(exchange);
            JsonObject result = new JsonObject();
            result.addProperty("success", store.grant(form.get("userGuid"), form.get("type"),
                    form.get("sku"), form.get("titleGuid")));
            sendJson(exchange, result);
        } else if (("GET".equals(method) || "HEAD".equals(method)) && path.startsWith("/files/")) {
            sendFile(exchange, path.substring("/files/".length()).toLowerCase(Locale.ROOT), host);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Serves a file under files/, with {base} filled in for .bin definitions. */
    private void sendFile(HttpExchange exchange, String relative, String host) throws IOException {
        File file = new File(filesDir, relative).getCanonicalFile();
        if (!file.toPath().startsWith(filesDir.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
        } else if (name.endsWith(".bin")) {
            File folder = file.getParentFile();
            if ("custom".equals(folder.getName())) {
                folder = folder.getParentFile();
            }
            String base = ("http://" + host + "/files/"
                    + filesDir.toPath().relativize(folder.toPath())).replace('\\', '/');
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base)
                    .getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, type, body);
    }

    private static void sendResult(HttpExchange exchange, boolean success, JsonElement value)
            throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.add("value", value == null ? JsonNull.INSTANCE : value);
        sendJson(exchange, result);
    }

    private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean noBody = body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
