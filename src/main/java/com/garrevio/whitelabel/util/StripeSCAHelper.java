package com.garrevio.whitelabel.util;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.fragments.FragmentBase;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.views.DialogHelper;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;

/** Helper class for handling the Strong Customer Authentication step with Stripe. */
public class StripeSCAHelper {
    private final ActivityBase activityBase;
    private final FragmentBase fragmentBase;

    private final StripeSubscriptionsHelper stripeSubscriptionsHelper;

    private Stripe stripe;
    private Store store;

    /**
     * Constructor for StripeSCAHelper.
     *
     * @param activityBase              The activity base.
     * @param fragmentBase              The fragment base.
     * @param store                     The store.
     * @param stripeSubscriptionsHelper The stripe subscriptions helper.
     */
    public StripeSCAHelper(final ActivityBase activityBase, final FragmentBase fragmentBase, final Store store, final StripeSubscriptionsHelper stripeSubscriptionsHelper) {
        this.activityBase = activityBase;
        this.fragmentBase = fragmentBase;
        this.store = store;
        this.stripeSubscriptionsHelper = stripeSubscriptionsHelper;
    }

    /**
     * Calls the payment authentication process
     *
     * @param intentId            The intent ID
     * @param onIntentIdReady     Called when the intent ID is ready
     */
    public void processStripePaymentIntent(final String intentId, final Action1<String> onIntentIdReady) {
        processStripePaymentIntent(intentId, false, null, null, onIntentIdReady, null);
    }

    /**
     * Processes the Stripe payment intent for subscription.
     *
     * @param intentId            the intent ID
     * @param onIntentIdReady     called when the intent ID is ready
     * @param onOrderIdReady      called when the order ID is ready
     */
    public void processStripePaymentIntentForSubscription(final String intentId, final Action1<String> onIntentIdReady, final Action1<Integer> onOrderIdReady) {
        processStripePaymentIntent(intentId, true, null, null, onIntentIdReady, onOrderIdReady);
    }

    /**
     * Processes the Stripe payment intent recursively.
     *
     * @param intentId            the intent ID
     * @param isSubscription      if true, the payment is for a subscription
     * @param retries             the number of retries
     * @param userCancelled       if true, displays a message to the user declaring the payment cancelled
     * @param onIntentIdReady     called when the intent ID is ready
     * @param onOrderIdReady      called when the order ID is ready
     */
    public void processStripePaymentIntent(
            final String intentId,
            final boolean isSubscription,
            final Integer retries,
            final Boolean userCancelled,
            final Action1<String> onIntentIdReady,
            @Nullable final Action1<Integer> onOrderIdReady) {

        // Defaults to 2 retries, so one call makes at most three attempts: the first one plus two
        // retries.
        final int _retries = retries != null ? retries.intValue() : 2;
        // A null flag means not cancelled. Retries always pass null, so a retried attempt never
        // shows the cancelled message at this point.
        final boolean _userCancelled = userCancelled != null ? userCancelled.booleanValue() : false;

        // Without a public key nothing runs, and neither a callback nor a dialog follows. The
        // stripe client also stays unset, so onActivityResultPayment ignores results.
        if (store.getStripeKeyPublic() != null) {
            PaymentConfiguration.init(activityBase, store.getStripeKeyPublic());

            // A non-empty connected account id makes the client act on that connected account
            // instead of the platform account.
            if (store != null && store.connectedStripeId != null && store.connectedStripeId.length() > 0) {
                stripe = new Stripe(activityBase, store.getStripeKeyPublic(), store.connectedStripeId);
            } else {
                stripe = new Stripe(activityBase, store.getStripeKeyPublic());
            }

            // Runs off the main thread because retrievePaymentIntentSynchronous blocks on a
            // network call.
            AsyncTask.execute(() -> {
                try {
                    // The subscription path ignores intentId and takes the payment intent from the
                    // result of creating the subscription.
                    if (isSubscription) {
                        stripeSubscriptionsHelper.createSubscription(null, (subResult -> {
                            try {
                                JsonObject paymentIntentJson = subResult.getResult().getPaymentIntent();
                                // Round-trips through a string to turn the Gson object into the
                                // org.json form that PaymentIntent.fromJson accepts.
                                JSONObject paymentIntentJsonJSON = new JSONObject(paymentIntentJson.toString());
                                final PaymentIntent paymentIntent = PaymentIntent.Companion.fromJson(paymentIntentJsonJSON);

                                // The raw status is only a fallback. onPaymentIntentRetrieved
                                // prefers the status parsed into the PaymentIntent when that one
                                // is non-null.
                                onPaymentIntentRetrieved(
                                        paymentIntent,
                                        StripeSubscriptionsHelper.getPaymentIntentStatusFromStringWithLegacySupport(paymentIntentJson.get("status").toString()),
                                        _userCancelled,
                                        onIntentIdReady,
                                        onOrderIdReady,
                                        subResult.getResult().getBusinessOrderId());

                            } catch (JSONException e) {
                                // Parse errors are caught inside the callback and never reach the
                                // outer catch. They are only logged, with no retry and no dialog.
                                e.printStackTrace();
                            }

                            return null;
                        }));
                    } else {
                        final PaymentIntent paymentIntent = stripe.retrievePaymentIntentSynchronous(intentId);

                        onPaymentIntentRetrieved(
                                paymentIntent,
                                paymentIntent.getStatus(),
                                _userCancelled, onIntentIdReady,
                                null,
                                null);
                    }
                } catch (Exception e) {
                    // The error dialog appears only once the retries are used up. It is posted to
                    // the UI thread because this runs on a background thread.
                    if (_retries == 0) {
                        if (activityBase != null) {
                            activityBase.runOnUiThread(() ->
                                    activityBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_general, R.string.payment_authentication_step_error_dialog_message_unprocessed, null));
                        }
                    } else {
                        // Each retry repeats the whole call on a new background task. That
                        // includes rebuilding the Stripe client and, for subscriptions, calling
                        // createSubscription again.
                        processStripePaymentIntent(intentId, isSubscription, _retries - 1, null, onIntentIdReady, onOrderIdReady);
                    }
                }
            });
        }
    }

    /**
     * Call this if the payment authentication failed to inform the user and ask if they'd like to
     * retry verification.
     *
     * @param onRetryAction the action to perform if the user presses the retry button.
     */
    public void showPaymentAuthFailedRetryDialog(@NonNull final Action0 onRetryAction) {
        // Only the positive button runs onRetryAction. Cancel just closes the dialog.
        DialogHelper.showInfoDialogWithTwoButtons(
                activityBase,
                activityBase.getString(R.string.payment_authentication_step_error_dialog_title_general),
                activityBase.getString(R.string.payment_authentication_step_error_dialog_message_general),
                activityBase.getString(R.string.retry),
                activityBase.getString(R.string.cancel),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);
                        onRetryAction.call();
                    }
                });
    }

    /**
     * Handles the result of a payment intent retrieval.
     *
     * @param paymentIntent  the retrieved PaymentIntent
     * @param status         the status of the PaymentIntent
     * @param userCancelled  whether the user cancelled the payment
     * @param onIntentIdReady the action to perform when the intent ID is ready
     * @param onOrderIdReady  the action to perform when the order ID is ready
     * @param businessOrderId  the business order ID
     */
    private void onPaymentIntentRetrieved(
            @NonNull final PaymentIntent paymentIntent,
            StripeIntent.Status status,
            final boolean userCancelled,
            final Action1<String> onIntentIdReady,
            @Nullable  final Action1<Integer> onOrderIdReady,
            String businessOrderId) {

        // A status read from the intent overrides the one passed in. The passed status matters
        // only when the intent carries none.
        final StripeIntent.Status pIntentStatus = paymentIntent.getStatus();

        if (pIntentStatus != null) {
            status = pIntentStatus;
        }

        // Needs customer authentication. If not already cancelled, this starts the 3DS2 flow, and
        // its outcome comes back through onActivityResultPayment.
        if (status == StripeIntent.Status.RequiresAction) {

            if (!userCancelled) {
                final PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization = new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder()
                        .build();

                // The configuration is global, so it is set again right before each
                // authentication. The UI customization uses the builder's defaults.
                PaymentAuthConfig.init(
                        new PaymentAuthConfig.Builder()
                                .set3ds2Config(
                                        new PaymentAuthConfig.Stripe3ds2Config.Builder()
                                                .setTimeout(5)
                                                .setUiCustomization(uiCustomization)
                                                .build()
                                ).build()
                );

                // Uses the client created in processStripePaymentIntent, so this path needs a
                // public key to have been present.
                stripe.authenticatePayment(fragmentBase, paymentIntent.getClientSecret());
            } else {
                fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_cancelled, R.string.payment_authentication_step_error_dialog_message_cancelled);
            }
        } else if (status == StripeIntent.Status.RequiresConfirmation) {
            // The intent is ready but not yet confirmed, so its id goes back to the caller to
            // finish.
            onIntentIdReady.call(paymentIntent.getId());

        } else if (status == StripeIntent.Status.Succeeded) {

            // Only the subscription path reports success here. One-off payments that already
            // succeeded trigger no callback. The order id must be a decimal integer, otherwise
            // parseInt throws NumberFormatException.
            if (onOrderIdReady != null && businessOrderId != null && !businessOrderId.isEmpty()) {
                onOrderIdReady.call(Integer.parseInt(businessOrderId));
            }

        } else if (status == StripeIntent.Status.Canceled) {
            fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_cancelled, R.string.payment_authentication_step_error_dialog_message_cancelled);

        } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            // A missing payment method gets the same generic message as any unknown status.
            fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_general, R.string.payment_authentication_step_error_dialog_message_unprocessed);
        } else {
            fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_general, R.string.payment_authentication_step_error_dialog_message_unprocessed);
        }
    }

    /**
     * Call this method from the fragmentBase's onActivityResult method.
     *
     * @param requestCode             requestCode
     * @param resultCode              resultCode
     * @param data                    data
     * @param onSendVerificationRequest the action to be performed when the verification request is sent
     */
    public void onActivityResultPayment(int requestCode, int resultCode, Intent data, final Action1<String> onSendVerificationRequest) {
        // Null when no authentication was started, for example when the store had no public key.
        // In that case the result is dropped.
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull final PaymentIntentResult result) {
                    final StripeIntent.Status status = result.getIntent().getStatus();
                    final String intentId = result.getIntent().getId();

                    // Both statuses count as passed authentication. The flag is set before the
                    // callback, so the subscriptions helper already sees verification in progress.
                    if (status == StripeIntent.Status.RequiresConfirmation || status == StripeIntent.Status.Succeeded) {
                        stripeSubscriptionsHelper.setSCAVerificationInProgress(true);
                        onSendVerificationRequest.call(intentId);
                    } else if (status == StripeIntent.Status.Canceled || status == StripeIntent.Status.RequiresAction) {
                        fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_cancelled, R.string.payment_authentication_step_error_dialog_message_cancelled);
                    } else {
                        fragmentBase.showInfoDialog(R.string.payment_authentication_step_error_dialog_title_general, R.string.payment_authentication_step_error_dialog_message_unprocessed);
                    }
                }

                @Override
                public void onError(@NonNull final Exception e) {
                    // Falls back to the generic message when the exception has no localized text.
                    String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage()
                            : fragmentBase.getString(R.string.payment_authentication_step_error_dialog_message_unprocessed);

                    fragmentBase.showInfoDialog(fragmentBase.getString(R.string.payment_authentication_step_error_dialog_title_general), errorMessage, null);
                }
            });
        }
    }
}
