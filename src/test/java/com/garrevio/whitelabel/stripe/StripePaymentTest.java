/*
 * Drives StripeCardPaymentStrategy inside a real MainActivity against the backend server and the
 * StripeStandIn server. It checks both the callbacks the screen heard and the JSON each side
 * recorded. setUp registers the Stripe endpoints on the backend, saves a session token, loads the
 * business profile and basket, selects store 1 and attaches the Checkout fragment. Checkout logs
 * every callback into heard and passes some results back to the strategy, so a requires-action
 * verification or a subscription request continues without test code. Helpers filter the recorded
 * requests by endpoint and wait for the nth verification.
 */
package com.garrevio.whitelabel.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.stubs.stripe.StripeBackendEndpoints;
import com.garrevio.stubs.stripe.StripeStandIn;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.FragmentBase;
import com.garrevio.whitelabel.fragments.stripe.PaymentResultListener;
import com.garrevio.whitelabel.fragments.stripe.StripeCardPaymentStrategy;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.orders.UCOrderVerifyPayment;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.google.gson.JsonObject;
import com.stripe.android.PaymentController;
import com.stripe.android.model.Card;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** J11: the checkout screen's card payments against the backend and Stripe stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StripePaymentTest {
    /**
     * The shared card for the flows that are expected to reach both Stripe and the backend.
     */
    private static final Card CARD = Card.Companion.create("4242424242424242", 12, 2030, "123");
    private BackendServer backend;
    private StripeStandIn stripe;
    private MainActivity activity;
    private Checkout checkout;

    /** The checkout screen: it runs the strategy and hears its results. */
    public static class Checkout extends FragmentBase implements PaymentResultListener {
        /**
         * Every callback appends here in arrival order: errors as "title: message", verification
         * Responses, the "create subscription" marker and order ids. Tests index into this list,
         * so the order matters.
         */
        final List<Object> heard = new ArrayList<>();
        StripeCardPaymentStrategy strategy;

        @Override public void onError(String title, String message) { heard.add(title + ": " + message); }

        @Override public void onPaymentVerificationResult(UCOrderVerifyPayment.Response response) {
            heard.add(response);
            // Only a response that requires action goes back to the strategy; this leads to the
            // authentication activity in the requires-action test, and plain results stop here.
            if (response.result.requiresAction) strategy.processStripePaymentIntent(response);
        }

        @Override public void onPaymentCreateSubscription() {
            heard.add("create subscription");
            // Continues the subscription flow so that onSubscriptionCreated can follow. The
            // subscription test waits for exactly these two entries.
            strategy.processStripePaymentIntentForSubscription();
        }

        @Override public void onSubscriptionCreated(Integer orderId) { heard.add(orderId); }

        /**
         * Forwards activity results, so receiveResult in the requires-action test reaches the
         * strategy and leads to the second verification.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { strategy.onActivityResult(requestCode, resultCode, data); }
    }

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        stripe = StripeStandIn.start();
        StripeBackendEndpoints.register(backend, stripe);
        // The session token is written before any use case runs; commit, unlike apply, writes
        // synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("whitelabel", Context.MODE_PRIVATE).edit().putString("sessionToken", "member-session-1").commit();
        // Both loads run at the same time. Index 0 is the profile and index 1 is the basket, and
        // the wait holds until both have succeeded.
        boolean[] loaded = new boolean[2];
        DI.getAppComponent().get(UCGetBusinessProfile.class).requestAsync(null).subscribe(ok -> loaded[0] = ok, false, () -> { });
        DI.getAppComponent().get(UCBasketGet.class).requestAsync(null).subscribe(ok -> loaded[1] = ok, false, () -> { });
        TestSupport.waitUntil(() -> loaded[0] && loaded[1]);
        StoreCache stores = DI.getAppComponent().get(StoreCache.class);
        // Store 1 is selected before the activity is built, so the checkout starts with a selected
        // store.
        stores.setSelectedStore(stores.getStore(1));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        checkout = new Checkout();
        // commitNow attaches the fragment synchronously, so checkout is already added when a test
        // builds a strategy on it.
        activity.getSupportFragmentManager().beginTransaction().add(checkout, "checkout").commitNow();
    }

    @After
    public void tearDown() {
        // Stops the Stripe server that each test started; the Stripe-down test has already stopped
        // it once.
        stripe.stop();
    }

    private StripeCardPaymentStrategy strategy(boolean paymentMethodWorkflow) {
        // The strategy is also stored on the fragment because Checkout's callbacks call into it.
        // checkout is passed both as the fragment and as the result listener.
        return checkout.strategy = new StripeCardPaymentStrategy(activity, checkout, paymentMethodWorkflow, checkout);
    }

    private List<JsonObject> sent(String endpoint) {
        List<JsonObject> found = new ArrayList<>();
        // Holds the list's lock while scanning, so entries added at the same time by the backend
        // cannot upset the iteration.
        synchronized (backend.requests) {
            for (JsonObject r : backend.requests) if (endpoint.equals(r.get("_endpoint").getAsString())) found.add(r);
        }
        return found;
    }

    private UCOrderVerifyPayment.Result verification(int index) {
        // Waits until more than index Responses have arrived, then returns the result at that
        // position; verification(1) therefore waits for the second one.
        TestSupport.waitUntil(() -> checkout.heard.stream().filter(h -> h instanceof UCOrderVerifyPayment.Response).count() > index);
        return checkout.heard.stream().filter(h -> h instanceof UCOrderVerifyPayment.Response)
                .map(h -> ((UCOrderVerifyPayment.Response) h).result).skip(index).findFirst().get();
    }

    @Test
    public void addCardStoresTheSourceThenPaysByTokenAndHearsTheUnpaidAnswer() {
        strategy(false).sendAddCardRequest(CARD);
        UCOrderVerifyPayment.Result result = verification(0);
        assertFalse(result.status);
        assertEquals("Payment not taken", result.message);
        // The backend records the source id the app sent. Looking it up in the Stripe server shows
        // the card and the billing country the app built.
        JsonObject source = stripe.get(sent("updateStripeSource").get(0).get("sourceId").getAsString());
        assertEquals("4242", source.getAsJsonObject("card").get("last4").getAsString());
        assertEquals("GB", source.getAsJsonObject("owner").getAsJsonObject("address").get("country").getAsString());
        JsonObject verify = sent("verifyPayment").get(0);
        // The gateway reference sent to verifyPayment names a token object, not the stored source.
        assertEquals("token", stripe.get(verify.get("paymentGatewayRef").getAsString()).get("object").getAsString());
        assertEquals(5001, verify.get("orderId").getAsInt());
        assertEquals(0.25, verify.get("paymentGatewaySurcharge").getAsDouble(), 0);
    }

    @Test
    public void anInvalidCardSendsNothing() {
        // Differs from the valid card only in its last digit. The test expects nothing to reach
        // Stripe or the backend and no callback to fire.
        strategy(false).sendAddCardRequest(Card.Companion.create("4242424242424241", 12, 2030, "123"));
        // Idling lets any posted work run before the emptiness checks, so a late request would
        // still be caught.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(stripe.objects.isEmpty());
        assertTrue(sent("updateStripeSource").isEmpty() && checkout.heard.isEmpty());
    }

    @Test
    public void aDeclinedCardIsReportedWithItsMessage() {
        // Registers a decline with the card_declined code for this number. The error arrives as
        // the card-issue title joined with Stripe's message, and no verification follows.
        stripe.decline("4000000000000002", "card_declined");
        strategy(false).sendAddCardRequest(Card.Companion.create("4000000000000002", 12, 2030, "123"));
        TestSupport.waitUntil(() -> !checkout.heard.isEmpty());
        assertEquals(activity.getString(R.string.update_payment_card_fragment_update_card_issue_title) + ": Your card was declined.", checkout.heard.get(0));
        assertTrue(sent("verifyPayment").isEmpty());
    }

    @Test
    public void business267CreatesASubscriptionThatEndsInItsOrder() {
        // Under business id 267 the payment-method workflow creates a subscription. The fragment
        // hears the marker and then the order id, and verifyPayment is never called.
        DI.getAppComponent().get(BusinessProfile.class).businessId = 267;
        stripe.outcome = "succeeded";
        strategy(true).sendPaymentRequest(CARD);
        TestSupport.waitUntil(() -> checkout.heard.size() == 2);
        assertEquals("create subscription", checkout.heard.get(0));
        JsonObject created = sent("createStripeSubscription").get(0);
        // The order id heard is the last one the backend handed out, i.e. nextOrderId minus one.
        assertEquals(backend.nextOrderId - 1, checkout.heard.get(1));
        assertEquals("payment_method", stripe.get(created.get("paymentMethodId").getAsString()).get("object").getAsString());
        assertTrue(sent("verifyPayment").isEmpty());
    }

    @Test
    public void requiresActionAuthenticatesThenVerifiesAgainWithTheIntent() throws Exception {
        stripe.outcome = "requires_action";
        strategy(true).sendPaymentRequest(CARD);
        UCOrderVerifyPayment.Result first = verification(0);
        assertTrue(first.requiresAction && !first.status);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent auth = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.stripe.android.view.PaymentAuthWebViewActivity", auth.getComponent().getClassName());
        // The intent id is the part of the client secret before "_secret_"; for example,
        // "pi_1_secret_x" gives "pi_1".
        String intentId = first.stripePaymentIntentClientSecret.split("_secret_")[0];
        HttpURLConnection page = (HttpURLConnection) new URL(StripeStandIn.AUTH_URL + intentId + "?approve=true").openConnection();
        // Redirects are not followed, so the 302 answer from the approval page is itself checked.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Builds the result the auth activity returns, using the same client secret, and delivers
        // it as extra_args through the activity, which Checkout forwards to the strategy.
        PaymentController.Result outcome = new PaymentController.Result(first.stripePaymentIntentClientSecret, 1, null, false, null, null, null);
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("extra_args", outcome));
        assertTrue(verification(1).status);
        // The second verification carries the intent id and reports success.
        assertEquals(intentId, sent("verifyPayment").get(1).get("stripePaymentIntentId").getAsString());
    }

    @Test
    public void retriesEndInTheUnprocessedDialogWhenStripeIsDown() {
        // With Stripe stopped, the strategy gets a response built here with only a client secret.
        // The test waits until the latest material dialog shows the unprocessed message.
        stripe.stop();
        UCOrderVerifyPayment.Response response = new UCOrderVerifyPayment.Response();
        response.result = new UCOrderVerifyPayment.Result();
        response.result.stripePaymentIntentClientSecret = "pi_123_secret_456";
        strategy(true).processStripePaymentIntent(response);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && activity.getString(R.string.payment_authentication_step_error_dialog_message_unprocessed)
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
    }
}
