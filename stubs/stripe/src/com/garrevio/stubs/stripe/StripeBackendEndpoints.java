// The backend stand-in's payment endpoints (stubs/backend BackendServer), doing their work at the
// Stripe stand-in: getStripeCustomer, updateStripeSource (attach a card source to the member's
// customer), verifyPayment (charge the order's amount with a token or payment method, or check a
// payment intent after authentication) and createStripeSubscription (the first payment intent and
// the order it makes). Payments come back unpaid unless the Stripe stand-in's `outcome` says otherwise.
package com.garrevio.stubs.stripe;

import com.garrevio.stubs.backend.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.garrevio.stubs.backend.BackendServer.fail;
import static com.garrevio.stubs.backend.BackendServer.ok;
import static com.garrevio.stubs.backend.BackendServer.str;

public final class StripeBackendEndpoints {
    private final BackendServer backend;
    private final StripeStandIn stripe;

    private StripeBackendEndpoints(BackendServer backend, StripeStandIn stripe) {
        this.backend = backend;
        this.stripe = stripe;
    }

    public static void register(BackendServer backend, StripeStandIn stripe) {
        StripeBackendEndpoints e = new StripeBackendEndpoints(backend, stripe);
        backend.handle("getStripeCustomer", e::getStripeCustomer);
        backend.handle("updateStripeSource", e::updateStripeSource);
        backend.handle("verifyPayment", e::verifyPayment);
        backend.handle("createStripeSubscription", e::createStripeSubscription);
    }

    /** Starts the backend and Stripe stand-ins together, joined up (backend port as the first argument). */
    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : BackendServer.DEFAULT_PORT);
        register(backend, StripeStandIn.start());
        System.out.println("Backend stub on http://127.0.0.1:" + backend.port() + "/ with the Stripe stand-in on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private String customer(JsonObject session) {
        if (str(session, "stripeCustomerId") == null) {
            JsonObject member = backend.memberOf(session);
            session.addProperty("stripeCustomerId", stripe.createCustomer(member == null ? null : str(member, "email")));
        }
        return str(session, "stripeCustomerId");
    }

    private JsonObject getStripeCustomer(JsonObject body) {
        JsonObject r = ok();
        r.addProperty("customerId", customer(backend.session(body)));
        return r;
    }

    private JsonObject updateStripeSource(JsonObject body) {
        JsonObject session = backend.session(body);
        if (!"add".equals(str(body, "action"))) return fail("Unknown action");
        if (backend.store(body.get("storeId").getAsInt()) == null) return fail("Unknown store");
        String declined = stripe.attach(customer(session), str(body, "sourceId"));
        if (declined == null) return ok();
        JsonObject r = fail("Card not added");
        JsonObject error = new JsonObject();
        error.addProperty("code", declined);
        r.add("error", error);
        return r;
    }

    private JsonObject verifyPayment(JsonObject body) {
        JsonObject session = backend.session(body);
        JsonObject basket = backend.basket(session);
        if (body.get("orderId").getAsInt() != basket.get("orderId").getAsInt()) return fail("Unknown order");
        JsonObject pi;
        String intentId = str(body, "stripePaymentIntentId");
        if (intentId != null) {
            pi = stripe.get(intentId);
            if (pi == null || !session.has("intent:" + intentId)) return fail("Unknown payment intent");
        } else {
            if (stripe.get(str(body, "paymentGatewayRef")) == null) return fail("Unknown card");
            pi = stripe.createPaymentIntent(amount(basket, body), currency(session), str(session, "stripeCustomerId"),
                    str(body, "paymentGatewayRef"), str(body, "stripeReturnURL"));
            session.addProperty("intent:" + pi.get("id").getAsString(), body.get("orderId").getAsString());
        }
        String status = pi.get("status").getAsString();
        JsonObject r = "succeeded".equals(status) ? ok() : fail("requires_action".equals(status) ? "Card authentication needed" : "Payment not taken");
        r.addProperty("orderId", basket.get("orderId").getAsInt());
        if ("requires_action".equals(status)) {
            r.addProperty("requiresAction", true);
            r.addProperty("stripePaymentIntentClientSecret", pi.get("client_secret").getAsString());
        }
        if ("succeeded".equals(status)) basket.addProperty("paid", true);
        return r;
    }

    private JsonObject createStripeSubscription(JsonObject body) {
        JsonObject session = backend.session(body);
        String customer = str(body, "customerId");
        if (customer == null || !customer.equals(str(session, "stripeCustomerId"))) return fail("Unknown customer");
        String paymentMethod = str(body, "paymentMethodId");
        if (paymentMethod == null || stripe.attach(customer, paymentMethod) != null) return fail("The card was not accepted");
        JsonObject basket = backend.basket(session);
        JsonObject pi = stripe.createPaymentIntent(amount(basket, body), currency(session), customer, paymentMethod, null);
        int orderId = backend.nextOrderId++;
        session.addProperty("intent:" + pi.get("id").getAsString(), String.valueOf(orderId));
        JsonObject r = ok();
        r.add("paymentIntent", pi.deepCopy());
        r.addProperty("businessOrderId", String.valueOf(orderId));
        return r;
    }

    /** The basket's total plus the gateway surcharge, in pence. */
    private static long amount(JsonObject basket, JsonObject body) {
        double total = body.has("paymentGatewaySurcharge") ? body.get("paymentGatewaySurcharge").getAsDouble() : 0;
        for (JsonElement e : BackendServer.arr(basket, "items")) {
            JsonObject item = e.getAsJsonObject();
            total += item.get("price").getAsDouble() * (item.has("quantity") ? item.get("quantity").getAsInt() : 1);
        }
        return Math.round(total * 100);
    }

    private String currency(JsonObject session) {
        JsonObject selected = session.getAsJsonObject("selectedStore");
        JsonObject store = selected == null ? null : backend.store(selected.get("storeId").getAsInt());
        return store == null ? "gbp" : str(store, "currencyCode");
    }
}
