/*
 * Stand-in for the publisher's content server and its sign-in and billing services: serves the app's API under
 * http://localhost:8765/api/ from the JSON files in stubs/server/data and the pages and images in
 * stubs/server/static; API answers are gzip-compressed for a client that sends Accept-Encoding: gzip. Sign-in issues
 * codes and tokens for one test user; billing sells nothing, so the user holds no subscription unless a test calls
 * giveSubscription().
 */
package contentserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class ContentServer {

    private static final String ROOT = "stubs/server/";
    private static final String JSON = "application/json; charset=ISO-8859-1";
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SERVER_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss'+00'").withZone(ZoneOffset.UTC);

    private static final Set<String> codes = ConcurrentHashMap.newKeySet();
    private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private static final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private static volatile boolean subscribed;
    private static HttpServer server;

    /** Starts the server on localhost:8765 unless it is running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/", ContentServer::api);
        server.createContext("/static/", ContentServer::file);
        server.start();
    }

    /** Stops the server and forgets every issued code, token and subscription. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        codes.clear();
        accessTokens.clear();
        refreshTokens.clear();
        subscribed = false;
    }

    /** The signed-in user holds the product of family "pluss" from now until stop(). */
    public static void giveSubscription() {
        subscribed = true;
    }

    private static void api(HttpExchange ex) throws IOException {
        try (ex) {
            String type = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            switch (type) {
                case "time":
                    send(ex, 200, "text/plain; charset=ISO-8859-1", SERVER_TIME.format(Instant.now()), null);
                    break;
                case "config":
                case "products":
                    data(ex, type, false);
                    break;
                case "home":
                    data(ex, type, true);
                    break;
                case "lastEditions":
                    data(ex, id(query.get("typeId"), "lastEditions-"), true);
                    break;
                case "edition":
                    data(ex, id(query.get("editionId"), "edition/"), true);
                    break;
                case "compiledArticle":
                    data(ex, id(query.get("articleId"), "article/"), true);
                    break;
                case "token":
                    token(ex, query);
                    break;
                case "user/me":
                    user(ex, query.get("accessToken"));
                    break;
                default:
                    page(ex, type);
            }
        }
    }

    /** The data file's name for a URL-safe id, or null (answered 404) for a missing or other id. */
    private static String id(String id, String prefix) {
        return id != null && id.matches("[A-Za-z0-9_-]+") ? prefix + id : null;
    }

    private static void data(HttpExchange ex, String name, boolean conditional) throws IOException {
        Path path = Path.of(ROOT + "data/" + name + ".json");
        if (name == null || !Files.isRegularFile(path)) {
            send(ex, 404, JSON, "{\"errorCode\":\"404\",\"errorMessage\":\"Not found\"}", now());
            return;
        }
        String lastModified = HTTP_DATE.format(Files.getLastModifiedTime(path).toInstant());
        if (conditional && lastModified.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"))) {
            ex.getResponseHeaders().set("Last-Modified", lastModified);
            ex.sendResponseHeaders(304, -1);
            return;
        }
        send(ex, 200, JSON, Files.readString(path, StandardCharsets.ISO_8859_1), lastModified);
    }

    /** Exchanges an issued code, or an issued refresh token, for a new token of the test user. */
    private static void token(HttpExchange ex, Map<String, String> query) throws IOException {
        String refreshToken = query.get("refreshToken");
        if (refreshToken != null ? !refreshTokens.contains(refreshToken) : !codes.contains(query.get("code"))) {
            send(ex, 200, JSON, refreshToken != null
                    ? "{\"errorCode\":\"158\",\"errorMessage\":\"Invalid or expired refresh token\"}"
                    : "{\"errorCode\":\"401\",\"errorMessage\":\"Unknown code\"}", now());
            return;
        }
        String userId = JsonParser.parseString(readData("user")).getAsJsonObject().get("id").getAsString();
        String accessToken = "at-" + UUID.randomUUID();
        String newRefreshToken = "rt-" + UUID.randomUUID();
        accessTokens.add(accessToken);
        refreshTokens.add(newRefreshToken);
        long expireTime = Instant.now().getEpochSecond() + 3600;
        send(ex, 200, JSON, "{\"id\":\"tok-" + UUID.randomUUID() + "\",\"accessToken\":\"" + accessToken
                + "\",\"refreshToken\":\"" + newRefreshToken + "\",\"providerUserId\":\"" + userId
                + "\",\"expireTime\":\"" + expireTime + "\"}", now());
    }

    /** The test user for an issued access token, with the subscription only after giveSubscription(). */
    private static void user(HttpExchange ex, String accessToken) throws IOException {
        if (accessToken == null || !accessTokens.contains(accessToken)) {
            send(ex, 200, JSON, "{\"errorCode\":\"158\",\"errorMessage\":\"Invalid or expired access token\"}", now());
            return;
        }
        JsonObject user = JsonParser.parseString(readData("user")).getAsJsonObject();
        if (subscribed) {
            user.getAsJsonArray("subscriptions").add(JsonParser.parseString(readData("subscription")));
        }
        send(ex, 200, JSON, user.toString(), HTTP_DATE.format(Files.getLastModifiedTime(Path.of(ROOT + "data/user.json")).toInstant()));
    }

    /** The HTML pages of static/api/ (login, signup, logout, account, buy, feedback); {CODE} becomes a fresh code. */
    private static void page(HttpExchange ex, String type) throws IOException {
        Path path = Path.of(ROOT + "static/api/" + type + ".html").normalize();
        if (!path.startsWith(ROOT + "static/api/") || !Files.isRegularFile(path)) {
            send(ex, 404, "text/plain", "Not found", null);
            return;
        }
        String html = Files.readString(path);
        if (html.contains("{CODE}")) {
            String code = "code-" + UUID.randomUUID();
            codes.add(code);
            html = html.replace("{CODE}", code);
        }
        send(ex, 200, "text/html; charset=UTF-8", html, null);
    }

    /** Static files; a video path without extension redirects to its .mp4, as the video service would. */
    private static void file(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring(1);
            if (name.startsWith("static/video/") && !name.endsWith(".mp4")) {
                ex.getResponseHeaders().set("Location", "http://localhost:8765/" + name + ".mp4");
                ex.sendResponseHeaders(302, -1);
                return;
            }
            Path path = Path.of(ROOT + name).normalize();
            if (!path.startsWith(ROOT + "static/") || !Files.isRegularFile(path)) {
                send(ex, 404, "text/plain", "Not found", null);
                return;
            }
            byte[] body = Files.readAllBytes(path);
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8");
            if (name.endsWith(".png")) {
                // Images may be cached for a day, as a CDN would allow.
                ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static String readData(String name) throws IOException {
        return Files.readString(Path.of(ROOT + "data/" + name + ".json"), StandardCharsets.ISO_8859_1);
    }

    private static String now() {
        return HTTP_DATE.format(Instant.now());
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, String contentType, String body, String lastModified)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", contentType);
        String acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            // Compressed when the client asks, as a web server would.
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
                gzip.write(bytes);
            }
            bytes = compressed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (lastModified != null) {
            ex.getResponseHeaders().set("Last-Modified", lastModified);
        }
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
