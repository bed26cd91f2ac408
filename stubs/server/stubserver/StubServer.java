// Replacement for the Coworks REST API, and a plain stand-in for the Kisi cloud (which commands real
// door locks), on this machine: one small HTTP server keeping its data in memory, loaded from a JSON
// data file (stubs/server/seed.json unless -Dstub.data or the second argument names another).
//   Coworks API at http://127.0.0.1:<port>/api/v1/   Kisi at http://127.0.0.1:<port>/kisi/
// Run standalone: java -cp <test class path> stubserver.StubServer [port] [data.json]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final String dataFile;
    /** The data both APIs work on. */
    public final JsonObject data;
    public final CoworksApi coworks;
    public final KisiApi kisi;
    /** Headers of the last signed-in Coworks call, and every call as "METHOD /path", for a run to
     * see what the app sent. */
    public volatile Map<String, String> lastHeaders = new HashMap<>();
    public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Calls ("METHOD /path") matching this are refused with a 500, as by a failing server. */
    public volatile Pattern failing;
    /** Calls matching this are answered a second late, as over a slow network. */
    public volatile Pattern slow;

    public StubServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        data = load(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        coworks = new CoworksApi(this);
        kisi = new KisiApi(this);
        http.createContext("/", this::handleLate);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = new StubServer(port, args.length > 1 ? args[1] : System.getProperty("stub.data", "stubs/server/seed.json"));
        server.start();
        System.out.println("Coworks API stub: " + server.coworksUrl() + "  Kisi stub: " + server.kisiUrl());
    }

    private static JsonObject load(String dataFile) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Forgets everything written and every sign-in: the data file's records again. */
    public synchronized void reset() throws IOException {
        data.entrySet().clear();
        load(dataFile).entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        coworks.reset();
        lastHeaders = new HashMap<>();
        calls.clear();
        failing = null;
        slow = null;
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String coworksUrl() {
        return baseUrl() + "api/v1/";
    }

    public String kisiUrl() {
        return baseUrl() + "kisi/";
    }

    void route(String method, String pathPattern, Function<Request, Reply> handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    private void handleLate(HttpExchange exchange) throws IOException {
        Pattern late = slow;
        if (late != null && late.matcher(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()).matches()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        handle(exchange);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            calls.add(request.method + " " + request.path);
            reply = Reply.error(404, "No such endpoint: " + request.method + " " + request.path);
            Pattern refused = failing;
            if (refused != null && refused.matcher(request.method + " " + request.path).matches()) {
                reply = Reply.error(500, "Internal server error.");
            } else {
                for (Route route : routes) {
                    Matcher m = route.pattern.matcher(request.path);
                    if (route.method.equals(request.method) && m.matches()) {
                        request.match = m;
                        reply = route.handler.apply(request);
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Bad request: " + e.getMessage());
        }
        reply.headers.putIfAbsent("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Function<Request, Reply> handler;

        Route(String method, Pattern pattern, Function<Request, Reply> handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** One HTTP request: path, query and form fields, a JSON body and multipart file parts. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject json;
        Matcher match;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/json") && body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            }
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        int pathInt(int group) {
            return Integer.parseInt(match.group(group));
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String partHeaders = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
                if (!name.find()) {
                    continue;
                }
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHeaders);
                if (fileName.find()) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                    fileNames.put(name.group(1), fileName.group(1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A status, headers and a body. */
    static final class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        String contentType = "application/json";

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(String key, JsonElement value) {
            JsonObject body = new JsonObject();
            body.add(key, value);
            return json(200, body);
        }

        /** {"error": {"message": ...}}, the shape the app reads refusals in. */
        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            JsonObject body = new JsonObject();
            body.add("error", error);
            return json(status, body);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
