// Stand-in for the onboarding backend (the HTTP API of the onboarding SDK, network.OnboardingService and
// sandbox.SandboxService) and for its sandbox / trial sign-up part. A JDK HttpServer on 127.0.0.1 that keeps the
// users, documents, selfies, other trusted documents and analytics events that it is given and answers from them.
// The SDK reaches it through the setting "onboarding.apiHost" (ApiEndpoints.HOST_SETTING), e.g.
// -Donboarding.apiHost=http://127.0.0.1:8790: a base URL https://apis.idcheck.example/onboarding/ then becomes
// http://127.0.0.1:8790/apis.idcheck.example/onboarding/, so the first path segment names the environment's host.
// The sandbox part (…/onboarding/sandbox/…) is the trial gate: it refuses every request with 401 and makes no user
// token. Onboarding requests need "Authorization: Bearer <token>" of a user that this set-up holds (USER_TOKEN).
package backend;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnboardingBackend {
    /** The user token of the one user that the stand-in's set-up holds. */
    public static final String USER_TOKEN = "standin-user-token";

    private static final String REGISTRY = "backend.OnboardingBackend.servers";
    private static final Map<Integer, HttpContext> CONTEXTS = new HashMap<>();
    private static final Map<String, User> USERS = Collections.synchronizedMap(new HashMap<>());
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** Document types that each issuing country issues (alpha-3 codes, as the SDK's country lists use). */
    private static final Map<String, String[]> COUNTRIES = new LinkedHashMap<>();
    private static final Map<String, String> COUNTRY_NAMES = new LinkedHashMap<>();

    static {
        country("ESP", "Spain", "idcard", "driverlicense", "residencepermit", "healthinsurancecard", "passport");
        country("PRT", "Portugal", "idcard", "driverlicense", "passport");
        country("FRA", "France", "idcard", "driverlicense", "residencepermit", "passport");
        country("DEU", "Germany", "idcard", "driverlicense", "passport");
        country("ITA", "Italy", "idcard", "driverlicense", "healthinsurancecard", "passport");
        country("GBR", "United Kingdom", "driverlicense", "residencepermit", "passport");
        country("USA", "United States", "driverlicense", "passport");
        USERS.put(USER_TOKEN, new User());
    }

    private OnboardingBackend() {
    }

    private static void country(String code, String name, String... types) {
        COUNTRIES.put(code, types);
        COUNTRY_NAMES.put(code, name);
    }

    /**
     * Starts the server on 127.0.0.1:port; a second call with the same port does nothing. Unless the setting
     * "onboarding.apiHost" is set already, it is set to this server, so that the SDK's later calls come here.
     * Each Robolectric sandbox loads its own copy of this class: the servers live in one JVM-wide registry, and the
     * copy that starts a port last answers its requests from its own users.
     */
    public static void start(int port) {
        if (System.getProperty("onboarding.apiHost") == null) System.setProperty("onboarding.apiHost", "http://127.0.0.1:" + port);
        Properties registry = System.getProperties();
        synchronized (registry) {
            @SuppressWarnings("unchecked")
            Map<Integer, Object[]> servers = (Map<Integer, Object[]>) registry.get(REGISTRY);
            if (servers == null) {
                servers = new HashMap<>();
                registry.put(REGISTRY, servers);
            }
            Object[] entry = servers.get(port);
            if (entry == null) {
                try {
                    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                    server.start();
                    entry = new Object[] {server, null};
                    servers.put(port, entry);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
                }
            }
            if (entry[1] == null || entry[1] != CONTEXTS.get(port)) {
                HttpServer server = (HttpServer) entry[0];
                if (entry[1] != null) server.removeContext((HttpContext) entry[1]);
                HttpContext context = server.createContext("/", OnboardingBackend::handle);
                CONTEXTS.put(port, context);
                entry[1] = context;
            }
        }
    }

    /** Registers one more user, with nothing uploaded yet, and returns its user token (tests start each job fresh). */
    public static String newUser() {
        String token = "standin-user-" + UUID.randomUUID();
        USERS.put(token, new User());
        return token;
    }

    /** Every request so far as "METHOD /host/onboarding/path", in arrival order. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The analytics events (the "data" object of each POST user/event) that the user with this token sent. */
    public static List<JSONObject> events(String userToken) {
        User user = USERS.get(userToken);
        if (user == null) return Collections.emptyList();
        synchronized (user) {
            return new ArrayList<>(user.events);
        }
    }

    /** The PDFs of the other trusted documents that the user with this token uploaded, in upload order. */
    public static List<byte[]> otherTrustedDocuments(String userToken) {
        User user = USERS.get(userToken);
        if (user == null) return Collections.emptyList();
        synchronized (user) {
            return new ArrayList<>(user.otherTrustedPdfs);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(method + " " + path);
        byte[] body = readAll(exchange.getRequestBody());
        // "/<host>/onboarding/<endpoint>"
        String[] parts = path.split("/", 4);
        if (parts.length < 4 || !parts[2].equals("onboarding")) {
            send(exchange, 404, detail("Not found"));
            return;
        }
        String endpoint = parts[3];
        try {
            if (endpoint.startsWith("sandbox/")) {
                // The trial gate: no sandbox token is valid here.
                send(exchange, 401, detail("Invalid sandbox token"));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            User user = token == null ? null : USERS.get(token);
            if (user == null) {
                send(exchange, 401, detail("Invalid user token"));
                return;
            }
            Map<String, Part> form = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            synchronized (user) {
                answer(exchange, method + " " + endpoint, exchange.getRequestURI().getQuery(), user, form, body);
            }
        } catch (JSONException e) {
            send(exchange, 400, detail("Malformed request: " + e.getMessage()));
        }
    }

    private static void answer(HttpExchange exchange, String call, String query, User user, Map<String, Part> form,
                               byte[] body) throws IOException, JSONException {
        switch (call) {
            case "GET client/config":
                send(exchange, 200, new JSONObject().put("features", new JSONArray()).put("credentials_type", "TRIAL"));
                return;
            case "GET user/status":
                send(exchange, 200, new JSONObject().put("user", user.status()));
                return;
            case "GET documents/supported":
                send(exchange, 200, query != null && query.contains("hierarchy=country") ? countryHierarchy() : documentHierarchy());
                return;
            case "POST user/document": {
                String type = text(form, "type");
                String country = text(form, "issuing_country");
                if (type == null || country == null) {
                    send(exchange, 400, detail("type and issuing_country are required"));
                    return;
                }
                String id = UUID.randomUUID().toString();
                user.documents.put(id, new Document(type, country));
                send(exchange, 200, new JSONObject().put("document_id", id));
                return;
            }
            case "POST user/document/properties":
                send(exchange, 200, properties(text(form, "type"), text(form, "issuing_country")));
                return;
            case "PUT user/document": {
                Document document = user.documents.get(text(form, "document_id"));
                Part image = form.get("image");
                if (document == null || image == null) {
                    send(exchange, 404, detail("Unknown document"));
                    return;
                }
                document.sides.put(text(form, "side"), image.data);
                send(exchange, 200, new JSONObject().put("document_id", text(form, "document_id"))
                        .put("side", text(form, "side")).put("completed", document.completed()));
                return;
            }
            case "POST user/document/clear": {
                Document document = user.documents.get(text(form, "document_id"));
                if (document == null) {
                    send(exchange, 404, detail("Unknown document"));
                    return;
                }
                document.sides.remove(text(form, "side"));
                send(exchange, 200, new JSONObject().put("document_id", text(form, "document_id")));
                return;
            }
            case "POST user/document/identify": {
                // Recognises the first allowed type that the issuing country (if given) issues, and answers its
                // properties like POST user/document/properties.
                String country = text(form, "issuing_country");
                List<String> allowed = new ArrayList<>();
                for (String key = "allowed_doc_types"; form.containsKey(key); key = "allowed_doc_types#" + allowed.size()) {
                    allowed.add(text(form, key));
                }
                for (Map.Entry<String, String[]> issuer : COUNTRIES.entrySet()) {
                    if (country != null && !country.equals(issuer.getKey())) continue;
                    for (String issued : issuer.getValue()) {
                        if (allowed.isEmpty() || allowed.contains(issued)) {
                            send(exchange, 200, properties(issued, issuer.getKey()));
                            return;
                        }
                    }
                }
                send(exchange, 404, detail("No allowed document recognised"));
                return;
            }
            case "GET user/document/challenge":
                // One of the six places (1..6) where the selfie capture asks the user to look.
                user.challenge = 1 + new java.util.Random().nextInt(6);
                send(exchange, 200, new JSONObject().put("challenge", user.challenge));
                return;
            case "POST user/selfie": {
                if (form.get("video") == null) {
                    send(exchange, 400, detail("video is required"));
                    return;
                }
                byte[] video = video(form.get("video").data);
                if (video.length == 0) {
                    // An empty video shows no face: the answer the SDK takes as "no face found"
                    send(exchange, 204, null);
                    return;
                }
                user.selfie = video;
                send(exchange, 200, new JSONObject().put("uploaded_face", true));
                return;
            }
            case "POST user/authenticate": {
                byte[] video = form.get("video") == null ? new byte[0] : video(form.get("video").data);
                if (video.length == 0) {
                    send(exchange, 204, null);
                    return;
                }
                if (user.selfie == null) {
                    send(exchange, 409, detail("The user has no selfie to authenticate against"));
                    return;
                }
                send(exchange, 200, new JSONObject().put("authenticated", true));
                return;
            }
            case "POST user/other-trusted-document": {
                if (form.get("pdf") == null) {
                    send(exchange, 400, detail("pdf is required"));
                    return;
                }
                String id = UUID.randomUUID().toString();
                user.otherTrustedDocuments.put(id, text(form, "category"));
                user.otherTrustedPdfs.add(form.get("pdf").data);
                send(exchange, 200, new JSONObject().put("other_trusted_document_id", id));
                return;
            }
            case "POST user/event":
                user.events.add(new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("event").getJSONObject("data"));
                send(exchange, 200, new JSONObject());
                return;
            default:
                send(exchange, 404, detail("Not found"));
        }
    }

    private static JSONObject documentHierarchy() throws JSONException {
        JSONObject hierarchy = new JSONObject();
        for (Map.Entry<String, String[]> country : COUNTRIES.entrySet()) {
            for (String type : country.getValue()) {
                if (!hierarchy.has(type)) hierarchy.put(type, new JSONObject().put("issuing_countries", new JSONArray()));
                hierarchy.getJSONObject(type).getJSONArray("issuing_countries").put(country.getKey());
            }
        }
        hierarchy.put("correspondences", new JSONObject(COUNTRY_NAMES));
        return new JSONObject().put("hierarchy", hierarchy);
    }

    private static JSONObject countryHierarchy() throws JSONException {
        JSONObject hierarchy = new JSONObject();
        for (Map.Entry<String, String[]> country : COUNTRIES.entrySet()) {
            hierarchy.put(country.getKey(), new JSONObject().put("document_types", new JSONArray(country.getValue())));
        }
        hierarchy.put("correspondences", new JSONObject(COUNTRY_NAMES));
        return new JSONObject().put("hierarchy", hierarchy)
                .put("document_recognition", new JSONObject().put("issuing_countries", new JSONArray(COUNTRIES.keySet())));
    }

    private static JSONObject properties(String type, String country) throws JSONException {
        boolean passport = "passport".equals(type);
        double ratio = passport ? 0.7 : 0.63;
        JSONObject version = new JSONObject().put("front", new JSONObject().put("aspect_ratio", ratio).put("has_face", true));
        if (!passport) version.put("back", new JSONObject().put("aspect_ratio", ratio).put("has_face", false));
        return new JSONObject().put("document_type", type).put("issuing_country", country)
                .put("default_front_aspect_ratio", ratio).put("default_back_aspect_ratio", ratio)
                .put("versions", new JSONObject().put("1", version));
    }

    private static final class User {
        final Map<String, Document> documents = new LinkedHashMap<>();
        final Map<String, String> otherTrustedDocuments = new LinkedHashMap<>();
        final List<byte[]> otherTrustedPdfs = new ArrayList<>();
        final List<JSONObject> events = new ArrayList<>();
        byte[] selfie;
        int challenge;

        JSONObject status() throws JSONException {
            JSONObject documentsJson = new JSONObject();
            for (Map.Entry<String, Document> entry : documents.entrySet()) {
                Document document = entry.getValue();
                documentsJson.put(entry.getKey(), new JSONObject().put("type", document.type)
                        .put("issuing_country", document.country).put("completed", document.completed()).put("voided", false));
            }
            JSONObject limits = new JSONObject();
            for (String type : new String[] {"idcard", "driverlicense", "passport", "residencepermit", "healthinsurancecard", "document"}) {
                limits.put(type, false);
            }
            JSONObject otherTrusted = new JSONObject();
            for (Map.Entry<String, String> entry : otherTrustedDocuments.entrySet()) {
                otherTrusted.put(entry.getKey(), new JSONObject().put("category", entry.getValue() == null ? JSONObject.NULL : entry.getValue())
                        .put("voided", false));
            }
            return new JSONObject().put("uploaded_face", selfie != null).put("selfie_limit_reached", false)
                    .put("documents", documents.isEmpty() ? JSONObject.NULL : documentsJson)
                    .put("document_limit_reached", limits)
                    .put("other_trusted_documents", otherTrustedDocuments.isEmpty() ? JSONObject.NULL : otherTrusted);
        }
    }

    private static final class Document {
        final String type;
        final String country;
        final Map<String, byte[]> sides = new HashMap<>();

        Document(String type, String country) {
            this.type = type;
            this.country = country;
        }

        boolean completed() {
            if (sides.containsKey("both")) return true;
            return sides.containsKey("front") && (type.equals("passport") || sides.containsKey("back"));
        }
    }

    private static final class Part {
        final byte[] data;

        Part(byte[] data) {
            this.data = data;
        }
    }

    private static String text(Map<String, Part> form, String name) {
        Part part = form.get(name);
        return part == null ? null : new String(part.data, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name (a repeated name goes on as name#1, name#2...). */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/")) return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) break;
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] data = new byte[end - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                String key = name;
                for (int n = 1; parts.containsKey(key); n++) key = name + "#" + n;
                parts.put(key, new Part(data));
            }
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The video of an uploaded part: the SDK sends the file's bytes followed by its envelope (key, "android", hash...). */
    private static byte[] video(byte[] part) {
        byte[] envelope = {0x00, (byte) 0xBA, (byte) 0xB1, 0x0C, (byte) 0xEF, (byte) 0xEF, 'a', 'n', 'd', 'r', 'o', 'i', 'd'};
        int at = indexOf(part, envelope, 0);
        return at < 0 ? part : java.util.Arrays.copyOf(part, at);
    }

    private static JSONObject detail(String text) {
        return new JSONObject(Collections.singletonMap("detail", text));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
