/*
 * STAND-IN for the app's three servers, which can't be had here: www.results-api.example (results,
 * events, participants, sign-in, user data, comments, results entry), www.push-host.example (push
 * tokens and favourites) and www.media-host.example (images and uploads). One HTTPS server on
 * 127.0.0.1:443 answers every endpoint the app calls, from seed.json plus what the app posts.
 *
 * java -cp <gson> stubs/StubServers.java <keystore.p12> <password> <seed.json>
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request goes through handle, which merges the URL query with any url-encoded form body into
 * one map, finds the signed-in user from the token in the Authorization header, and lets route
 * choose the answer by path while holding the class lock, so the four pool threads never work on
 * db, signedIn, pushTokens, favorites or media at once. Some answers change seed rows in place
 * (comments, scores, user fields), while tokens, favourites and uploads live only in memory;
 * nothing is written back to the seed file. Any exception becomes a 500 reply carrying the
 * exception text.
 */
public class StubServers {
    static final int PAGE_SIZE = 10;
    static JsonObject db;
    static final Map<String, JsonObject> signedIn = new HashMap<>();
    static final Set<String> pushTokens = new HashSet<>();
    static final Map<String, Set<String>> favorites = new HashMap<>();
    static final Map<String, byte[]> media = new HashMap<>();

    public static void main(String[] args) throws Exception {
        db = JsonParser.parseString(Files.readString(Path.of(args[2]))).getAsJsonObject();
        db.getAsJsonArray("pushTokens").forEach(t -> pushTokens.add(t.getAsString()));
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[0]), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServers::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** What one request gets back. */
    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (StubServers.class) {
                JsonObject user = auth == null ? null : signedIn.get(auth.replaceFirst("^Token ", ""));
                reply = route(exchange.getRequestURI().getPath(), q, user, type, body);
            }
        } catch (Exception e) {
            reply = Reply.text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        exchange.getResponseBody().write(reply.body());
        exchange.close();
    }

    static Reply route(String path, Map<String, String> q, JsonObject user, String type, byte[] body) {
        String search = q.getOrDefault("search", "");
        switch (path) {
            // results server
            case "/apis/getEnrollmentHugeRest/":
                return Reply.json(withCompName(select("enrollments", e -> search.matches("\\d+")
                        ? e.get("number").getAsString().equals(search)
                        : fullName(e).toLowerCase().contains(search.toLowerCase()))));
            case "/apis/getMainRest/":
                return Reply.json(select("mains", m -> m.get("comp").getAsString().equals(q.get("comp"))));
            case "/apis/getMainsRest/":
                return Reply.json(page(select("mains", m ->
                        (q.getOrDefault("squares", "0").equals("0") || m.get("square").getAsString().equals(q.get("squares")))
                                && m.get("name").getAsString().toLowerCase().contains(search.toLowerCase())
                                && (!q.containsKey("type") || m.get("type").getAsString().equals(q.get("type")))
                                && (!q.containsKey("year") || m.get("date").getAsString().startsWith(q.get("year")))),
                        Integer.parseInt(q.getOrDefault("page", "1"))));
            case "/apis/getSquares/":
                return Reply.json(select("squares", s -> !q.containsKey("squareId") || s.get("id").getAsString().equals(q.get("squareId"))));
            case "/apis/getAgudaTriRest/":
                return Reply.json(db.getAsJsonArray("agudot"));
            case "/apis/getMySportahimRest/": {
                if (user == null) return Reply.text(401, "not signed in");
                JsonArray athletes = select("athletes", a -> a.get("aguda").equals(user.get("aguda")));
                athletes.forEach(a -> a.getAsJsonObject().remove("aguda"));
                return Reply.json(athletes);
            }
            case "/apis/getParticipantAndCompRest/": {
                JsonObject enrollment = enrollment(q);
                if (enrollment == null) return Reply.text(404, "unknown participant");
                JsonObject answer = new JsonObject();
                answer.add("participant", withCompName(select("enrollments", enrollment::equals)).get(0));
                answer.add("compLine", find("mains", m -> m.get("comp").equals(enrollment.get("comp"))));
                return Reply.json(answer);
            }
            case "/apis/addComment": {
                JsonObject comment = new JsonObject();
                for (String key : new String[]{"comp", "number", "title", "name", "content", "parentid"}) {
                    comment.addProperty(key, q.get(key));
                }
                JsonArray comments = db.getAsJsonArray("comments");
                comment.addProperty("id", comments.size() + 1);
                comments.add(comment);
                return Reply.text(200, comment.get("id").getAsString());
            }
            case "/api-token-auth/": {
                JsonObject found = find("users", u -> u.get("username").getAsString().equals(q.get("username"))
                        && u.get("password").getAsString().equals(q.get("password")));
                if (found == null) return Reply.text(400, "{\"non_field_errors\":[\"Unable to log in\"]}");
                String token = UUID.randomUUID().toString().replace("-", "");
                signedIn.put(token, found);
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                return Reply.json(answer);
            }
            case "/sysemRegistration/getUserData/": {
                if (user == null) return Reply.text(401, "not signed in");
                JsonObject data = user.deepCopy();
                data.remove("password");
                return Reply.json(data);
            }
            case "/sysemRegistration/updateUserDetailsRest/":
                if (user == null) return Reply.text(401, "not signed in");
                q.forEach((key, value) -> {
                    if (!key.equals("restPassword") && !key.equals("password")) {
                        user.add(key, value.matches("\\d+") ? new JsonPrimitive(Integer.parseInt(value)) : new JsonPrimitive(value));
                    }
                });
                return Reply.text(200, "ok");
            case "/sysemRegistration/addSecondNameRest/":
                if (user == null || !q.containsKey("secondName")) return Reply.text(400, "error");
                user.getAsJsonArray("secondNames").add(q.get("secondName"));
                return Reply.text(200, "ok");
            case "/sysemRegistration/getIddImageVersionRest/": {
                JsonObject owner = q.containsKey("comp") ? enrollment(q) : user;
                if (owner == null) return Reply.text(404, "unknown");
                JsonObject answer = new JsonObject();
                answer.addProperty("version", owner.has("iddVersion") ? owner.get("iddVersion").getAsInt() : 0);
                return Reply.json(answer);
            }
            case "/sysemRegistration/updateIddVersionRest/":
                if (user == null) return Reply.text(401, "not signed in");
                user.addProperty("iddVersion", user.get("iddVersion").getAsInt() + 1);
                return Reply.text(200, user.get("iddVersion").getAsString());
            case "/results/insertResultRest/": {
                JsonObject enrollment = enrollment(q);
                if (enrollment == null) return Reply.text(404, "unknown participant");
                enrollment.addProperty("score", q.get("score"));
                return Reply.text(200, "ok");
            }
            // push server
            case "/push/pushRegister.php":
                return Reply.text(200, pushTokens.add(q.get("token")) ? "registered" : "keyAlreadyExist");
            case "/push/pushTokenUpdated.php":
                if (!pushTokens.remove(q.get("oldToken"))) return Reply.text(200, "error");
                pushTokens.add(q.get("newToken"));
                favorites.put(q.get("newToken"), favorites.getOrDefault(q.get("oldToken"), new HashSet<>()));
                favorites.remove(q.get("oldToken"));
                return Reply.text(200, "updated");
            case "/push/pushAddFavorite.php":
                if (!pushTokens.contains(q.get("token"))) return Reply.text(200, "error");
                favorites.computeIfAbsent(q.get("token"), t -> new HashSet<>()).add(q.get("comp") + "-" + q.get("number"));
                return Reply.text(200, "added");
            case "/push/pushDeleteFavorite.php":
                boolean removed = favorites.getOrDefault(q.get("token"), new HashSet<>()).remove(q.get("comp") + "-" + q.get("number"));
                return Reply.text(200, removed ? "deleted" : "error");
            // media server
            case "/uploadImageRest.php": {
                byte[] file = part(type, body, "file");
                if (file == null) return Reply.text(400, "no file");
                String stored = "/" + q.get("dir") + "/" + q.get("imageName");
                media.put(stored, file);
                return Reply.text(200, "https://www.media-host.example" + stored);
            }
            case "/uploadImage.php": {
                byte[] image = part(type, body, "image");
                if (image == null) return Reply.text(400, "no image");
                String name = "upload-" + (media.size() + 1) + ".jpeg";
                media.put("/uploads/" + name, image);
                JsonObject answer = new JsonObject();
                answer.addProperty("imageName", name);
                return Reply.json(answer);
            }
            default:
                byte[] image = media.get(path);
                return image == null ? Reply.text(404, "not found") : new Reply(200, "image/jpeg", image);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Copies of the rows of a seed table that pass the filter. */
    static JsonArray select(String table, Predicate<JsonObject> filter) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : db.getAsJsonArray(table)) {
            if (filter.test(row.getAsJsonObject())) rows.add(row.deepCopy());
        }
        return rows;
    }

    /** The stored row of a seed table that passes the filter, or null. */
    static JsonObject find(String table, Predicate<JsonObject> filter) {
        for (JsonElement row : db.getAsJsonArray(table)) {
            if (filter.test(row.getAsJsonObject())) return row.getAsJsonObject();
        }
        return null;
    }

    /** The stored enrollment of q's comp and number, or null. */
    static JsonObject enrollment(Map<String, String> q) {
        return find("enrollments", e -> e.get("comp").getAsString().equals(q.get("comp"))
                && e.get("number").getAsString().equals(q.get("number")));
    }

    static String fullName(JsonObject participant) {
        return participant.get("Pname").getAsString() + " " + participant.get("Fname").getAsString();
    }

    static JsonArray withCompName(JsonArray enrollments) {
        for (JsonElement e : enrollments) {
            JsonObject row = e.getAsJsonObject();
            row.add("compName", find("mains", m -> m.get("comp").equals(row.get("comp"))).get("name"));
        }
        return enrollments;
    }

    static JsonArray page(JsonArray rows, int page) {
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++) slice.add(rows.get(i));
        return slice;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] part(String type, byte[] body, String name) {
        if (!type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd >= 0 && section.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                return section.substring(headerEnd + 4, section.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
