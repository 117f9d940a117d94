package com.lanletia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's two backends (the main API and the shift service), which can't be
 * reached from here: a small HTTP server on this machine that keeps its state in memory.
 * The main API answers under "/api/", the shift service under "/shift/". Each area's routes
 * live in their own class (CoreRoutes, DashboardRoutes, TimeSheetRoutes, ShiftRoutes).
 * Run it with `main` (port as the first argument) and give the app
 * -Dlanletia.backend=http://127.0.0.1:PORT.
 */
public class StandInServer {

    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request: path, query and form fields, JSON body, headers, path parameters. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> pathParams = new HashMap<>();
        private final Map<String, String> headers = new HashMap<>();

        Call(String method, String path, String query, String body, String contentType) {
            this.method = method;
            this.path = path;
            this.body = body;
            parseForm(query);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.merge(key, value, (a, b) -> a + "," + b);
            }
        }

        /** A query, form or path parameter, or null. */
        public String param(String name) {
            String value = pathParams.get(name);
            return value != null ? value : params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            if (body == null || body.isEmpty()) return new JsonObject();
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** An answer with a status code other than 200. */
    public static final class Reply {
        public final int code;
        public final Object body;

        public Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }

        public static Reply error(int code, String message) {
            Map<String, Object> body = new HashMap<>();
            body.put("success", false);
            body.put("error", message);
            body.put("message", message);
            return new Reply(code, body);
        }
    }

    /** Thrown by a route to answer with a status code, e.g. 401 for a missing or stale token. */
    public static final class Refusal extends RuntimeException {
        public final Reply reply;

        public Refusal(int code, String message) {
            super(message);
            reply = Reply.error(code, message);
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
    /** Tokens this server issued and that are still valid, by kind ("app", "shift:<userId>"). */
    private final Map<String, String> tokens = new HashMap<>();
    /** The app users the main API created, by user_id (CoreRoutes writes them; other areas read them). */
    public final Map<String, Map<String, Object>> users = new java.util.LinkedHashMap<>();
    /** Each area's routes (CoreRoutes, DashboardRoutes, ...) by class, added as the area installs. */
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with every area's routes. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        CoreRoutes.install(server);
        DashboardRoutes.install(server);
        TimeSheetRoutes.install(server);
        ShiftRoutes.install(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for -Dlanletia.backend. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers an area's routes; read back with {@link #area}. */
    void addArea(Object area) {
        areas.put(area.getClass(), area);
    }

    /** This server's routes of an area, e.g. area(ShiftRoutes.class). */
    <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /**
     * Adds a route. The path is matched whole, without the leading slash; "{name}" matches one
     * segment and is read with call.param("name"), e.g. on("GET", "api/app/user/info/{email}", ...).
     */
    public void on(String method, String path, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]*)");
        }
        m.appendTail(regex);
        routes.add(new Object[]{method, Pattern.compile(regex.toString()), names, route});
    }

    /** The current token of a kind, issuing a new one when there is none (yet, or since expireToken). */
    public synchronized String currentToken(String kind) {
        return tokens.computeIfAbsent(kind, k -> UUID.randomUUID().toString());
    }

    /** Makes the current token of a kind stale, as the real backends do when a session ends. */
    public synchronized void expireToken(String kind) {
        tokens.remove(kind);
    }

    /** True when the call carries the current token of that kind (Authorization, "Bearer " optional). */
    public synchronized boolean hasToken(Call call, String kind) {
        String auth = call.header("Authorization");
        if (auth == null) return false;
        if (auth.startsWith("Bearer ")) auth = auth.substring(7);
        return auth.equals(tokens.get(kind));
    }

    /** True when no request is being answered. */
    public boolean isIdle() {
        return open.get() == 0;
    }

    private void serve(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            open.decrementAndGet();
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(HttpExchange exchange) throws IOException {
        Object result;
        int code = 200;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(exchange.getRequestMethod(), URLDecoder.decode(path, StandardCharsets.UTF_8),
                    exchange.getRequestURI().getRawQuery(), body,
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            result = Reply.error(404, "Not found: " + call.method + " " + call.path);
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(call.path);
                if (r[0].equals(call.method) && m.matches()) {
                    List<String> names = (List<String>) r[2];
                    for (int i = 0; i < names.size(); i++) call.pathParams.put(names.get(i), m.group(i + 1));
                    synchronized (this) {
                        result = ((Route) r[3]).handle(call);
                    }
                    break;
                }
            }
        } catch (Refusal refusal) {
            result = refusal.reply;
        } catch (Exception e) {
            result = Reply.error(500, String.valueOf(e.getMessage()));
        }
        if (result instanceof Reply) {
            code = ((Reply) result).code;
            result = ((Reply) result).body;
        }
        byte[] out = (result instanceof String ? (String) result : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + server.url() + " (-Dlanletia.backend=" + server.url() + ")");
    }
}
