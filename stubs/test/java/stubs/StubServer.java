/*
 * Stand-in for the servers that this project talks to and that are not rebuilt here: the game
 * platform (gamesdk), the ad helper service (dyhelper, dyid) and the phone sign-in service
 * (mobhelper). A JDK HttpServer on 127.0.0.1 and a free port; start() points the SDKs at it
 * through the system property dy.api.host. Each part of the API lives in its own routes class
 * and answers from what the request sends and what the server holds in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Answers one path: the response body, from the request's query and form parameters. */
    public interface Route {
        String handle(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> files = new HashMap<>();
    /** Every request, in order, once answered: the path and its parameters. */
    public final List<Map.Entry<String, Map<String, String>>> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        MobRoutes.register(stub);
        HelperRoutes.register(stub);
        GameRoutes.register(stub);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        System.setProperty("dy.api.host", stub.host());
        return stub;
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("dy.api.host");
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves a file kept in stubs/ at this path. */
    public void file(String path, String file) {
        files.put(path, file);
    }

    /** The parameters of the last request to this path, or null. */
    public Map<String, String> last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getKey().equals(path)) {
                    return requests.get(i).getValue();
                }
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Route route = routes.get(path);
        int status = 200;
        byte[] body;
        try {
            if (files.containsKey(path)) {
                exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(files.get(path)));
                body = Files.readAllBytes(Paths.get(files.get(path)));
            } else {
                body = route == null ? new byte[0] : route.handle(params, exchange).getBytes(StandardCharsets.UTF_8);
                if (route == null) {
                    status = 404;
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        requests.add(Map.entry(path, params));
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
