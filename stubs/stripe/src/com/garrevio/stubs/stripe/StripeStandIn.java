// A stand-in for Stripe's API (https://api.stripe.com), for tests and the start command: a small
// in-process HTTPS server (JDK HttpsServer + Gson) answering the calls stripe-android 16 makes
// (POST /v1/sources, /v1/tokens, /v1/payment_methods; GET /v1/payment_intents/{id}), plus the
// card-authentication page its next_action points at and the in-process calls the backend stand-in
// makes (customers, attaching cards, payment intents). Objects are made from what is posted: ids,
// brand, last four digits. It answers unpaid: confirming a payment intent leaves it needing a
// payment method unless a test sets `outcome`; cards a test declines are declined.
// The JVM reaches it through -Djdk.net.hosts.file (api.stripe.com -> 127.0.0.1) and a trust store
// holding its self-signed certificate; scripts/stripe-stub-cert.sh makes both under target/stripe-stub.
package com.garrevio.stubs.stripe;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StripeStandIn {
    public static final String KEYSTORE = "target/stripe-stub/server.p12";
    public static final String AUTH_URL = "https://hooks.stripe.com/3ds/";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Every object made, by id: sources, tokens, payment methods, customers, payment intents. */
    public final Map<String, JsonObject> objects = new LinkedHashMap<>();
    /** What confirming a payment intent with a usable card leads to: unpaid unless a test sets succeeded or requires_action. */
    public volatile String outcome = "requires_payment_method";
    private final Map<String, String> cardNumbers = new HashMap<>();
    private final Map<String, String> declines = new HashMap<>();
    private final HttpsServer server;

    private StripeStandIn(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on 127.0.0.1:443, where the SDK's https://api.stripe.com leads (binding 443 needs root). */
    public static StripeStandIn start() {
        return start(443);
    }

    public static StripeStandIn start(int port) {
        try {
            return new StripeStandIn(port);
        } catch (Exception e) {
            throw new IllegalStateException("Stripe stand-in could not start on 127.0.0.1:" + port
                    + " (needs " + KEYSTORE + " from scripts/stripe-stub-cert.sh, and root for port 443)", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Cards with this number are declined with the code (e.g. card_declined) when attached or charged. */
    public synchronized void decline(String cardNumber, String code) {
        declines.put(cardNumber, code);
    }

    public synchronized JsonObject get(String id) {
        return objects.get(id);
    }

    // ---- what the backend stand-in calls ----

    public synchronized String createCustomer(String email) {
        JsonObject c = object("cus", "customer");
        c.addProperty("email", email);
        // Stripe lists a customer's sources as a list object with a data array; here sources is a
        // plain array of attached ids.
        c.add("sources", new JsonArray());
        return c.get("id").getAsString();
    }

    /** Attaches a source or payment method to a customer; the decline code, or null when it is attached. */
    public synchronized String attach(String customerId, String cardObjectId) {
        JsonObject customer = objects.get(customerId), card = objects.get(cardObjectId);
        if (customer == null || card == null) return "resource_missing";
        String declined = declines.get(cardNumbers.get(cardObjectId));
        if (declined != null) return declined;
        card.addProperty("customer", customerId);
        customer.getAsJsonArray("sources").add(cardObjectId);
        return null;
    }

    /** Creates a payment intent and confirms it with the card of a payment method, source or token (a token is used up). */
    public synchronized JsonObject createPaymentIntent(long amount, String currency, String customer, String paymentMethod, String returnUrl) {
        JsonObject pi = object("pi", "payment_intent");
        String id = pi.get("id").getAsString();
        pi.addProperty("amount", amount);
        pi.addProperty("currency", currency == null ? "gbp" : currency.toLowerCase());
        pi.addProperty("client_secret", id + "_secret_" + random(12));
        pi.addProperty("capture_method", "automatic");
        pi.addProperty("confirmation_method", "automatic");
        pi.addProperty("customer", customer);
        pi.add("payment_method_types", GSON.toJsonTree(new String[]{"card"}));
        pi.addProperty("return_url", returnUrl);
        for (String k : new String[]{"canceled_at", "cancellation_reason", "description", "last_payment_error", "next_action", "receipt_email", "setup_future_usage", "shipping"}) pi.add(k, JsonNull.INSTANCE);
        JsonObject card = paymentMethod == null ? null : objects.get(paymentMethod);
        // Stripe answers with an error for an unknown payment method or a reused token; here the
        // intent comes back as requires_payment_method with a null payment_method. A declined card
        // likewise returns the intent with last_payment_error, not a 402 error.
        boolean usable = card != null && !(card.has("used") && card.get("used").getAsBoolean());
        if (usable && "token".equals(card.get("object").getAsString())) card.addProperty("used", true);
        pi.addProperty("payment_method", usable ? paymentMethod : null);
        String declined = usable ? declines.get(cardNumbers.get(paymentMethod)) : null;
        if (!usable || declined != null) {
            setStatus(pi, "requires_payment_method");
            if (declined != null) pi.add("last_payment_error", error("card_error", declined, "Your card was declined."));
        } else {
            // Stripe's test cards reach their own result, succeeded for the plain ones; here every
            // usable, undeclined card takes the one outcome value.
            setStatus(pi, outcome);
        }
        return pi;
    }

    /** The card holder's answer on the authentication page: approved, the intent succeeds; refused, it needs another card. */
    public synchronized void authenticate(String intentId, boolean approve) {
        JsonObject pi = objects.get(intentId);
        if (pi != null && "requires_action".equals(pi.get("status").getAsString())) {
            setStatus(pi, approve ? "succeeded" : "requires_payment_method");
        }
    }

    private void setStatus(JsonObject pi, String status) {
        pi.addProperty("status", status);
        pi.addProperty("amount_received", "succeeded".equals(status) ? pi.get("amount").getAsLong() : 0);
        JsonObject next = null;
        if ("requires_action".equals(status)) {
            JsonObject redirect = new JsonObject();
            redirect.addProperty("url", AUTH_URL + pi.get("id").getAsString());
            redirect.add("return_url", pi.get("return_url"));
            next = new JsonObject();
            next.addProperty("type", "redirect_to_url");
            next.add("redirect_to_url", redirect);
        }
        pi.add("next_action", next == null ? JsonNull.INSTANCE : next);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    params.putAll(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.startsWith("hooks.")) {
                authPage(ex, path.substring(path.lastIndexOf('/') + 1), params.get("approve"));
                return;
            }
            if (host != null && !host.startsWith("api.") && !host.startsWith("localhost") && !host.startsWith("127.")) {
                send(ex, 200, "{}"); // the SDK's analytics and fraud signals
                return;
            }
            synchronized (this) {
                if (path.equals("/v1/sources") || path.equals("/v1/tokens") || path.equals("/v1/payment_methods")) {
                    String number = params.get("card[number]");
                    // Stripe checks the number's check digit and needs an API key in the
                    // Authorization header; this stub asks only for 12 or more characters and
                    // never reads that header.
                    if (number == null || number.length() < 12) {
                        send(ex, 400, GSON.toJson(wrap(error("invalid_request_error", "incorrect_number", "Your card number is incorrect."))));
                    } else {
                        send(ex, 200, GSON.toJson(path.endsWith("sources") ? source(params) : path.endsWith("tokens") ? token(params) : paymentMethod(params)));
                    }
                } else if (path.startsWith("/v1/payment_intents/") && "GET".equals(ex.getRequestMethod())) {
                    JsonObject pi = objects.get(path.substring("/v1/payment_intents/".length()));
                    if (pi == null || !pi.get("client_secret").getAsString().equals(params.get("client_secret"))) {
                        send(ex, 404, GSON.toJson(wrap(error("invalid_request_error", "resource_missing", "No such payment_intent: " + path))));
                    } else {
                        JsonObject out = pi.deepCopy();
                        out.remove("return_url");
                        if (params.containsValue("payment_method") && objects.containsKey(str(pi, "payment_method"))) out.add("payment_method", objects.get(str(pi, "payment_method")));
                        send(ex, 200, GSON.toJson(out));
                    }
                } else {
                    send(ex, 404, GSON.toJson(wrap(error("invalid_request_error", "resource_missing", "Unrecognized request URL (" + ex.getRequestMethod() + ": " + path + ")"))));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, GSON.toJson(wrap(error("api_error", null, String.valueOf(e)))));
        } finally {
            ex.close();
        }
    }

    /** The authentication page of a payment intent needing action; ?approve=true|false answers it and returns to the app. */
    private void authPage(HttpExchange ex, String intentId, String approve) throws IOException {
        JsonObject pi = get(intentId);
        if (pi == null) {
            send(ex, 404, "{}");
        } else if (approve == null) {
            String page = "<html><body><h1>Authenticate payment</h1><p>" + pi.get("amount") + " " + pi.get("currency").getAsString().toUpperCase()
                    + "</p><a href='?approve=true'>Complete authentication</a> <a href='?approve=false'>Fail authentication</a></body></html>";
            ex.getResponseHeaders().set("Content-Type", "text/html");
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } else {
            authenticate(intentId, Boolean.parseBoolean(approve));
            String back = str(pi, "return_url");
            ex.getResponseHeaders().set("Location", back == null ? "stripesdk://payment_return_url" : back);
            ex.sendResponseHeaders(302, -1);
        }
    }

    private JsonObject source(Map<String, String> p) {
        JsonObject s = object("src", "source");
        String id = s.get("id").getAsString();
        s.addProperty("client_secret", id + "_client_secret_" + random(12));
        s.addProperty("currency", p.get("currency"));
        s.addProperty("flow", "none");
        s.addProperty("status", "chargeable");
        s.addProperty("type", "card");
        s.addProperty("usage", "reusable");
        JsonObject card = card(p, id, false);
        card.addProperty("three_d_secure", "optional");
        s.add("card", card);
        JsonObject owner = new JsonObject();
        owner.add("address", address(p, "owner[address]"));
        s.add("owner", owner);
        return s;
    }

    private JsonObject token(Map<String, String> p) {
        JsonObject t = object("tok", "token");
        JsonObject card = card(p, t.get("id").getAsString(), false);
        card.addProperty("id", "card_" + random(14));
        card.addProperty("object", "card");
        t.add("card", card);
        t.addProperty("type", "card");
        t.addProperty("used", false);
        return t;
    }

    private JsonObject paymentMethod(Map<String, String> p) {
        JsonObject m = object("pm", "payment_method");
        m.addProperty("type", "card");
        m.add("customer", JsonNull.INSTANCE);
        m.add("card", card(p, m.get("id").getAsString(), true));
        JsonObject billing = new JsonObject();
        billing.add("address", address(p, "billing_details[address]"));
        for (String k : new String[]{"name", "email", "phone"}) billing.addProperty(k, p.get("billing_details[" + k + "]"));
        m.add("billing_details", billing);
        return m;
    }

    /** The card as Stripe shows it: brand and last four digits, never the number, which is kept aside. */
    private JsonObject card(Map<String, String> p, String ownerId, boolean paymentMethodStyle) {
        String number = p.get("card[number]").replaceAll("\\D", "");
        cardNumbers.put(ownerId, number);
        // Stripe also names JCB, Diners Club and UnionPay cards; those come out Unknown here.
        String brand = number.startsWith("4") ? "Visa" : number.matches("^(5[1-5]|2[2-7]).*") ? "MasterCard"
                : number.matches("^3[47].*") ? "American Express" : number.matches("^(6011|65).*") ? "Discover" : "Unknown";
        JsonObject c = new JsonObject();
        c.addProperty("brand", paymentMethodStyle ? brand.toLowerCase().replace(" ", "_").replace("american_express", "amex") : brand);
        c.addProperty("last4", number.substring(number.length() - 4));
        // Stripe rejects a card without an expiry month or year; here a missing one becomes 0.
        c.addProperty("exp_month", Integer.parseInt(p.getOrDefault("card[exp_month]", "0")));
        c.addProperty("exp_year", Integer.parseInt(p.getOrDefault("card[exp_year]", "0")));
        // Stripe takes funding and country from the card's issuer; every card here is credit and
        // GB.
        c.addProperty("funding", "credit");
        c.addProperty("country", "GB");
        if (!paymentMethodStyle) {
            c.addProperty("address_line1", p.getOrDefault("card[address_line1]", p.get("owner[address][line1]")));
            c.addProperty("address_zip", p.getOrDefault("card[address_zip]", p.get("owner[address][postal_code]")));
            c.addProperty("address_country", p.getOrDefault("card[address_country]", p.get("owner[address][country]")));
        }
        return c;
    }

    private static JsonObject address(Map<String, String> p, String prefix) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"line1", "line2", "city", "state", "postal_code", "country"}) a.addProperty(k, p.get(prefix + "[" + k + "]"));
        return a;
    }

    private JsonObject object(String prefix, String type) {
        JsonObject o = new JsonObject();
        String id = prefix + "_" + random(24);
        o.addProperty("id", id);
        o.addProperty("object", type);
        o.addProperty("created", System.currentTimeMillis() / 1000);
        o.addProperty("livemode", false);
        objects.put(id, o);
        return o;
    }

    private static JsonObject error(String type, String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private static JsonObject wrap(JsonObject error) {
        JsonObject o = new JsonObject();
        o.add("error", error);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String random(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("Request-Id", "req_" + random(14));
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
