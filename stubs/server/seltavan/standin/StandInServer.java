package seltavan.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the learning platform's server, which can't be had here: a small HTTP server
 * (com.sun.net.httpserver) that answers the app's REST calls from data held in memory, seeded from
 * stubs/server/seed/*.json (top-level keys of all files merged, arrays joined). It listens on
 * 127.0.0.1 at the port that -Dstandin.port gives (0 = a free one, as the tests use). Its sign-in
 * part is a plain stand-in: passwords are compared as seeded; tokens are random strings that expire
 * after -Dstandin.tokenLifetime seconds (refresh tokens after -Dstandin.refreshLifetime).
 *
 * How an API area adds itself: one class in this package that implements {@link Area} (public,
 * no-argument constructor), whose register(server) calls server.route(method, path, handler) for
 * each path the app's Retrofit service declares ("restapi/x/{id}/v1"; the handler reads the
 * request through {@link Request} and returns what to send); its data in its own seed file
 * stubs/server/seed/area.json, read and changed through server.data / server.list(key); and one
 * entry in AREAS below.
 */
public class StandInServer {
    static final List<Supplier<Area>> AREAS = Arrays.asList(
        SignInApi::new,
        PersonApi::new,
        CommonApi::new,
        PersonalMessagesApi::new,
        CalendarApi::new,
        TasksApi::new,
        NotificationsApi::new,
        PushApi::new,
        StreamApi::new,
        CoursesApi::new,
        BulletinsApi::new,
        StatisticsApi::new,
        InstantMessagesApi::new);

    public interface Area {
        void register(StandInServer server);
    }

    public interface Handler {
        /** Returns a Reply, or anything else, which is sent as JSON with 200 (null: 204). */
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with an error status and a JSON body. */
    public static class Fail extends RuntimeException {
        final int status;
        final Object body;

        public Fail(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        /** If set, writes the body after the headers, outside the server's lock (a file, an event stream). */
        public BodyWriter writer;

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html);
        }

        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain", "");
            reply.headers.put("Location", location);
            return reply;
        }
    }

    public interface BodyWriter {
        void write(OutputStream out) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path.replaceFirst("^/", ""));
            StringBuffer regex = new StringBuffer("/");
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    private static class Token {
        JsonObject user;
        String access;
        String refresh;
        long accessUntil;
        long refreshUntil;
    }

    public final Gson gson = new Gson();
    /** All seed data, merged; areas keep their lists here and change them in place. */
    public final JsonObject data = new JsonObject();
    /** Every request, as "METHOD /path?query", for tests to see what the app asked; read while requests still come in. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<Runnable> onStop = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private final long tokenLifetime = Long.getLong("standin.tokenLifetime", 3600) * 1000;
    private final long refreshLifetime = Long.getLong("standin.refreshLifetime", 30L * 24 * 3600) * 1000;
    private long clockOffset;
    private HttpServer http;

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.loadSeed(new File(System.getProperty("standin.seed", "stubs/server/seed")));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Supplier<Area> area : AREAS) {
            area.get().register(server);
        }
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.getInteger("standin.port", 8080));
        System.out.println("Stand-in server listening on " + server.url());
    }

    public void stop() {
        onStop.forEach(Runnable::run);
        http.stop(0);
    }

    /** What an area must end when the server stops (a server of its own, open streams). */
    public void onStop(Runnable action) {
        onStop.add(action);
    }

    /** The base URL of this server, as the sites it hands out name it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void loadSeed(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("No seed folder " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                JsonElement old = data.get(entry.getKey());
                if (old != null && old.isJsonArray() && entry.getValue().isJsonArray()) {
                    old.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
                } else {
                    data.add(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    // region data helpers

    /** The list under this top-level key, made empty if the seed has none. */
    public synchronized JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The first object of the list whose field has this value (compared as text), or null. */
    public JsonObject find(String key, String field, Object value) {
        return first(list(key), o -> o.has(field) && o.get(field).getAsString().equals(String.valueOf(value)));
    }

    public static JsonObject first(JsonArray array, Predicate<JsonObject> test) {
        for (JsonElement element : array) {
            if (test.test(element.getAsJsonObject())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonArray filter(JsonArray array, Predicate<JsonObject> test) {
        JsonArray result = new JsonArray();
        for (JsonElement element : array) {
            if (test.test(element.getAsJsonObject())) {
                result.add(element);
            }
        }
        return result;
    }

    /** A new id for something the app creates. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** One page of a list; pages count from 0. */
    public static JsonArray page(JsonArray all, int pageIndex, int pageSize) {
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < all.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** One page in the platform's list form: {CurrentPageIndex, PageSize, Total, EntityArray}. */
    public static JsonObject entityList(JsonArray all, int pageIndex, int pageSize) {
        JsonObject list = new JsonObject();
        list.addProperty("CurrentPageIndex", pageIndex);
        list.addProperty("PageSize", pageSize);
        list.addProperty("Total", all.size());
        list.add("EntityArray", page(all, pageIndex, pageSize));
        return list;
    }

    // endregion

    // region tokens

    /** Server time; tests move it on to let tokens expire. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized void advanceClock(Duration duration) {
        clockOffset += duration.toMillis();
    }

    /** New tokens for a user, in the OAuth2 token answer's form. */
    public synchronized JsonObject issueTokens(JsonObject user) {
        Token token = new Token();
        token.user = user;
        token.access = UUID.randomUUID().toString();
        token.refresh = UUID.randomUUID().toString();
        token.accessUntil = now() + tokenLifetime;
        token.refreshUntil = now() + refreshLifetime;
        tokens.put(token.access, token);
        tokens.put(token.refresh, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token.access);
        answer.addProperty("refresh_token", token.refresh);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", tokenLifetime / 1000);
        return answer;
    }

    /** Swaps a refresh token for new tokens; the old pair stops working. */
    public synchronized JsonObject refreshTokens(String refreshToken) {
        Token token = tokens.get(refreshToken);
        if (token == null || !refreshToken.equals(token.refresh) || token.refreshUntil < now()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            error.addProperty("error_description", "InvalidRefreshTokenException: the refresh token is unknown or expired");
            throw new Fail(400, error);
        }
        tokens.remove(token.access);
        tokens.remove(token.refresh);
        return issueTokens(token.user);
    }

    /** The user whom a live access token belongs to, or null. */
    public synchronized JsonObject userOf(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        return token == null || !accessToken.equals(token.access) || token.accessUntil < now() ? null : token.user;
    }

    // endregion

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Fail fail) {
            reply = toReply(fail.status, fail.body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.writer != null) {
            exchange.sendResponseHeaders(reply.status, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                reply.writer.write(out);
            }
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        log.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (m.matches() && route.method.equalsIgnoreCase(exchange.getRequestMethod())) {
                Request request = new Request(this, exchange);
                for (int i = 0; i < route.names.size(); i++) {
                    request.pathValues.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                }
                Object result;
                synchronized (this) {
                    result = route.handler.handle(request);
                }
                return result instanceof Reply ? (Reply) result : toReply(result == null ? 204 : 200, result);
            }
        }
        throw new Fail(404, "No route for " + exchange.getRequestMethod() + " " + path);
    }

    private Reply toReply(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", body == null ? "" : gson.toJson(body));
    }

    /** One request, with the helpers that handlers read it through. */
    public static class Request {
        public final StandInServer server;
        public final HttpExchange exchange;
        final Map<String, String> pathValues = new HashMap<>();
        private byte[] body;

        Request(StandInServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
        }

        /** A {name} group of the route's path. */
        public String path(String name) {
            return pathValues.get(name);
        }

        public long pathLong(String name) {
            return Long.parseLong(path(name));
        }

        public String query(String name) {
            return decodeForm(exchange.getRequestURI().getRawQuery()).get(name);
        }

        public int queryInt(String name, int otherwise) {
            String value = query(name);
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        }

        /** A field of a form-encoded body. */
        public String form(String name) {
            return decodeForm(text()).get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                body = exchange.getRequestBody().readAllBytes();
            }
            return body;
        }

        public String text() {
            try {
                return new String(body(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new Fail(400, "Unreadable body");
            }
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        public <T> T json(Class<T> type) {
            return server.gson.fromJson(text(), type);
        }

        /** The parts of a multipart body by name: each with its file name, type and bytes. */
        public Map<String, Part> multipart() throws IOException {
            Map<String, Part> parts = new LinkedHashMap<>();
            String type = header("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String raw = new String(body(), StandardCharsets.ISO_8859_1);
            for (String chunk : raw.split(Pattern.quote(boundary))) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = chunk.substring(0, split);
                Part part = new Part();
                part.name = headerParam(head, "name");
                part.fileName = headerParam(head, "filename");
                Matcher contentType = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                part.contentType = contentType.find() ? contentType.group(1) : null;
                String content = chunk.substring(split + 4, chunk.length() - 2);
                part.data = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(part.name, part);
            }
            return parts;
        }

        private static String headerParam(String head, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** The signed-in user of the access token (query access_token or a Bearer header); 401 without. */
        public JsonObject user() {
            String token = query("access_token");
            String authorization = header("Authorization");
            if (token == null && authorization != null && authorization.startsWith("Bearer ")) {
                token = authorization.substring(7);
            }
            JsonObject user = server.userOf(token);
            if (user == null) {
                JsonObject error = new JsonObject();
                error.addProperty("Message", "Authorization has been denied for this request.");
                throw new Fail(401, error);
            }
            return user;
        }
    }

    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new Fail(400, "Bad encoding");
            }
        }
        return values;
    }
}
