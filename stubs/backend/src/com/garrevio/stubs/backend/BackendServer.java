// A stand-in for the app's backend, for tests and the start command: a small in-process HTTP server
// (JDK HttpServer + Gson) that serves the app's POST /<name>.json endpoints from the seed data in
// stubs/backend/data.json (read relative to the working directory, the project root). It listens on
// 127.0.0.1 only. Every start begins from fresh data. Tests read and change state through the
// public fields; synchronize on the server instance when doing so while requests may be running.
package com.garrevio.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The constructor reads the seed file and moves its seeded sessions into the live sessions map. It
 * gives each member whose sessionToken has no seeded session an empty one, then registers the
 * default handlers and starts listening. serve maps POST /<name>.json to the handler of that name
 * and records a copy of the body. It then runs the handler and builds the envelope while holding
 * the instance lock, so handlers change the shared maps and counters one request at a time. Most
 * handlers resolve the caller with session(body), which may write a new token into the body; the
 * envelope returns whatever token the body holds after the handler.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DATA_FILE = "stubs/backend/data.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The seed data as loaded: business, stores, postcodes, campaigns, members, maxDistanceKm, surcharges. */
    public final JsonObject data;
    /** Live sessions by token. Each is a JsonObject: sessionToken, and as they happen basket, registerId, location, selectedStore. */
    public final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    /** Every request body received, in order, with "_endpoint" (e.g. "getBasket") added. */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** Nonces issued by getNonce and not yet used. */
    public final Set<String> nonces = new HashSet<>();
    /** Password reset codes sent, by member email. */
    public final Map<String, String> resetCodes = new LinkedHashMap<>();
    /** Emails of members whose subscription was cancelled. */
    public final List<String> cancelledSubscriptions = new ArrayList<>();
    /** Tokens of sessions ended by logout. */
    public final List<String> endedSessions = new ArrayList<>();
    /** Sent in every envelope; raise it to make the app ask for an update. */
    public volatile int minAppVersion = 0;
    /** Handlers by endpoint name (without ".json"); add more with handle(). */
    public final Map<String, Function<JsonObject, JsonObject>> handlers = new LinkedHashMap<>();
    public int nextOrderId = 6001;

    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement s : arr(data, "sessions")) {
            JsonObject session = s.getAsJsonObject().deepCopy();
            sessions.put(str(session, "sessionToken"), session);
        }
        data.remove("sessions"); // live sessions are in the sessions map
        for (JsonElement m : arr(data, "members")) {
            String token = str(m.getAsJsonObject(), "sessionToken");
            if (token != null && !sessions.containsKey(token)) sessions.put(token, newSession(token));
        }
        registerDefaultHandlers();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port with fresh state from the data file. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stub could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stub on http://127.0.0.1:" + backend.port() + "/");
        Thread.currentThread().join();
    }

    /**
     * Registers (or replaces) the handler for POST /name.json. It gets the request body and returns
     * the result object (use ok()/fail()). To resolve the caller's session use session(body), which
     * creates an anonymous one when needed; the envelope's sessionToken is the body's "sessionToken"
     * after the handler ran, so a handler may set it to hand the app a new token.
     */
    public synchronized void handle(String name, Function<JsonObject, JsonObject> handler) {
        handlers.put(name, handler);
    }

    // ---- helpers for handlers ----

    public static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        return r;
    }

    public static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("message", message);
        return r;
    }

    /** The body's session, or a new anonymous one whose token is written back into the body. */
    public synchronized JsonObject session(JsonObject body) {
        JsonObject session = sessions.get(str(body, "sessionToken"));
        if (session == null) {
            session = newSession(randomToken());
            sessions.put(str(session, "sessionToken"), session);
            body.addProperty("sessionToken", str(session, "sessionToken"));
        }
        return session;
    }

    /** The member logged in with this session, or null. */
    public synchronized JsonObject memberOf(JsonObject session) {
        String token = str(session, "sessionToken");
        for (JsonElement m : arr(data, "members")) {
            if (token != null && token.equals(str(m.getAsJsonObject(), "sessionToken"))) return m.getAsJsonObject();
        }
        return null;
    }

    public synchronized JsonObject store(int storeId) {
        for (JsonElement s : arr(data, "stores")) {
            if (s.getAsJsonObject().get("storeId").getAsInt() == storeId) return s.getAsJsonObject();
        }
        return null;
    }

    /** The session's basket, creating an empty one with a fresh orderId if it has none. */
    public synchronized JsonObject basket(JsonObject session) {
        if (!session.has("basket")) {
            JsonObject b = new JsonObject();
            b.add("items", new JsonArray());
            b.addProperty("menuGroupId", 0);
            b.addProperty("hasSubscription", false);
            b.add("surcharges", data.has("surcharges") ? data.get("surcharges").deepCopy() : new JsonObject());
            b.addProperty("orderId", nextOrderId++);
            for (String k : new String[]{"fullName", "email", "telephone", "addressLine1", "postcode", "country"}) b.add(k, null);
            session.add("basket", b);
        }
        return session.getAsJsonObject("basket");
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JsonObject newSession(String token) {
        JsonObject s = new JsonObject();
        s.addProperty("sessionToken", token);
        return s;
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String normalisePostcode(String postcode) {
        return postcode == null ? "" : postcode.replaceAll("\\s+", "").toUpperCase();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.equals("/booking")) {
                send(ex, 200, "text/html; charset=utf-8",
                        "<!DOCTYPE html><html><head><title>Booking</title></head><body><h1>Booking</h1>"
                                + "<p>Book a table. (Backend stub page.)</p></body></html>");
                return;
            }
            String name = path.startsWith("/") && path.endsWith(".json") ? path.substring(1, path.length() - 5) : null;
            Function<JsonObject, JsonObject> handler;
            synchronized (this) {
                handler = name == null ? null : handlers.get(name);
            }
            if (!"POST".equals(ex.getRequestMethod()) || handler == null) {
                send(ex, 404, "application/json", "{\"error\":\"not found\"}");
                return;
            }
            String text;
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
            JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonObject recorded = body.deepCopy();
            recorded.addProperty("_endpoint", name);
            requests.add(recorded);
            JsonObject envelope = new JsonObject();
            synchronized (this) {
                JsonObject result = handler.apply(body);
                envelope.addProperty("sessionToken", str(body, "sessionToken"));
                envelope.addProperty("minAppVersion", minAppVersion);
                envelope.add("result", result);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", GSON.toJson(fail(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- endpoints ----

    private void registerDefaultHandlers() {
        handle("getBusinessProfile", this::getBusinessProfile);
        handle("setUserLocation", this::setUserLocation);
        handle("registerGCMRegisterId", this::registerGCMRegisterId);
        handle("getNonce", this::getNonce);
        handle("sendPasswordResetCode", this::sendPasswordResetCode);
        handle("changeSelectedStore", this::changeSelectedStore);
        handle("getBasket", this::getBasket);
        handle("clearBasket", this::clearBasket);
        handle("getMemberSummary", this::getMemberSummary);
        handle("logout", this::logout);
        handle("cancelSubscription", this::cancelSubscription);
    }

    private JsonObject getBusinessProfile(JsonObject body) {
        session(body);
        JsonObject business = data.getAsJsonObject("business");
        if (body.has("businessId") && body.get("businessId").getAsInt() != business.get("businessId").getAsInt()) {
            return fail("Unknown business");
        }
        JsonObject r = ok();
        r.add("business", business.deepCopy());
        r.add("stores", arr(data, "stores").deepCopy());
        return r;
    }

    private JsonObject setUserLocation(JsonObject body) {
        JsonObject session = session(body);
        double lat, lng;
        String postcode = str(body, "postcode");
        if (str(body, "lat") != null && str(body, "long") != null) {
            lat = body.get("lat").getAsDouble();
            lng = body.get("long").getAsDouble();
        } else {
            JsonObject point = null;
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("postcodes").entrySet()) {
                if (!normalisePostcode(postcode).isEmpty() && normalisePostcode(e.getKey()).equals(normalisePostcode(postcode))) {
                    point = e.getValue().getAsJsonObject();
                }
            }
            if (point == null) return fail("invalid postcode");
            lat = point.get("lat").getAsDouble();
            lng = point.get("lng").getAsDouble();
        }
        List<JsonObject> infos = new ArrayList<>();
        for (JsonElement e : arr(data, "stores")) {
            JsonObject store = e.getAsJsonObject();
            double d = distanceKm(lat, lng, store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
            JsonObject info = new JsonObject();
            info.addProperty("storeId", store.get("storeId").getAsInt());
            info.addProperty("distance", Math.round(d * 1000) / 1000.0);
            info.addProperty("canDeliver", flag(store, "hasDeliveries")
                    && store.has("deliveryRadiusKm") && d <= store.get("deliveryRadiusKm").getAsDouble());
            infos.add(info);
        }
        infos.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        double maxKm = data.has("maxDistanceKm") ? data.get("maxDistanceKm").getAsDouble() : 500;
        if (infos.isEmpty() || infos.get(0).get("distance").getAsDouble() > maxKm) return fail("Could not find destination");

        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject remembered = location.deepCopy();
        remembered.addProperty("postcode", postcode);
        remembered.addProperty("registerId", str(body, "registerId"));
        session.add("location", remembered);

        JsonObject r = ok();
        r.add("location", location);
        r.add("storeProfiles", arr(data, "stores").deepCopy());
        JsonArray stores = new JsonArray();
        infos.forEach(stores::add);
        r.add("stores", stores);
        if (flag(body, "returnCampaign")) {
            Set<Integer> dismissed = new HashSet<>();
            for (JsonElement id : arr(body, "dismissedCampaignIds")) if (!id.isJsonNull()) dismissed.add(id.getAsInt());
            for (JsonElement e : arr(data, "campaigns")) {
                JsonObject c = e.getAsJsonObject();
                if (dismissed.contains(c.get("campaignId").getAsInt())) continue;
                if (distanceKm(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) <= c.get("radiusKm").getAsDouble()) {
                    JsonObject campaign = new JsonObject();
                    for (String k : new String[]{"campaignId", "displayMessage", "deepLink"}) campaign.add(k, c.get(k));
                    r.add("campaign", campaign);
                    break;
                }
            }
        }
        return r;
    }

    private JsonObject registerGCMRegisterId(JsonObject body) {
        JsonObject session = session(body);
        String registerId = str(body, "registerId");
        if (registerId == null || registerId.isBlank()) return fail("registerId missing");
        session.addProperty("registerId", registerId);
        for (String k : new String[]{"deviceModel", "systemVersion", "appVersion"}) if (body.has(k)) session.add(k, body.get(k));
        return ok();
    }

    private JsonObject getNonce(JsonObject body) {
        String nonce = randomToken();
        nonces.add(nonce);
        JsonObject r = ok();
        r.addProperty("nonce", nonce);
        return r;
    }

    private JsonObject sendPasswordResetCode(JsonObject body) {
        String nonce = str(body, "nonce");
        if (nonce == null || !nonces.remove(nonce)) return fail("INVALIDNONCE");
        String username = str(body, "username");
        for (JsonElement m : arr(data, "members")) {
            String email = str(m.getAsJsonObject(), "email");
            if (username != null && email != null && email.equalsIgnoreCase(username.trim())) {
                resetCodes.put(email, String.format("%06d", RANDOM.nextInt(1_000_000)));
                return ok();
            }
        }
        return fail("INVALIDEMAIL");
    }

    private JsonObject changeSelectedStore(JsonObject body) {
        JsonObject session = session(body);
        int storeId = body.has("storeId") ? body.get("storeId").getAsInt() : 0;
        if (store(storeId) == null) return fail("Unknown store " + storeId);
        JsonObject selected = new JsonObject();
        selected.addProperty("storeId", storeId);
        selected.addProperty("forDelivery", flag(body, "forDelivery"));
        selected.addProperty("tableService", flag(body, "tableService"));
        selected.add("subscriptionCycle", body.get("subscriptionCycle"));
        session.add("selectedStore", selected);
        return ok();
    }

    private JsonObject getBasket(JsonObject body) {
        JsonObject r = ok();
        r.add("basket", basket(session(body)).deepCopy());
        return r;
    }

    private JsonObject clearBasket(JsonObject body) {
        basket(session(body)).add("items", new JsonArray());
        return ok();
    }

    private JsonObject getMemberSummary(JsonObject body) {
        JsonObject member = memberOf(session(body));
        if (member == null) return fail("NOTLOGGEDIN");
        JsonObject summary = new JsonObject();
        for (String k : new String[]{"firstName", "lastName", "email", "driver", "requiresMobileVerification",
                "loyaltyPoints", "pointsValue", "orderPoints", "referFriendBalance"}) summary.add(k, member.get(k));
        JsonObject r = ok();
        r.add("member", summary);
        return r;
    }

    /** Ends the session (and the member's login on it) and hands the app a fresh anonymous token. */
    private JsonObject logout(JsonObject body) {
        String token = str(body, "sessionToken");
        if (token != null && sessions.remove(token) != null) endedSessions.add(token);
        for (JsonElement m : arr(data, "members")) {
            if (token != null && token.equals(str(m.getAsJsonObject(), "sessionToken"))) m.getAsJsonObject().add("sessionToken", null);
        }
        body.remove("sessionToken");
        session(body);
        return ok();
    }

    private JsonObject cancelSubscription(JsonObject body) {
        JsonObject session = session(body);
        JsonObject member = memberOf(session);
        if (member == null) return fail("NOTLOGGEDIN");
        if (!flag(member, "subscriptionActive")) return fail("NOSUBSCRIPTION");
        member.addProperty("subscriptionActive", false);
        cancelledSubscriptions.add(str(member, "email"));
        if (session.has("basket")) session.getAsJsonObject("basket").addProperty("hasSubscription", false);
        return ok();
    }
}
