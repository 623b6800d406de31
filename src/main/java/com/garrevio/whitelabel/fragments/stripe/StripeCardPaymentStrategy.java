/*
 * Runs card payments through Stripe for the currently selected store, using one of two workflows
 * fixed at construction: a Source/Token path or a PaymentMethod path with Strong Customer
 * Authentication. In the Source path, adding a card creates a Stripe source, registers it with the
 * backend through UCUpdateStripeSource, and on success pays straight away with the same card.
 * Paying creates a token or a payment method, then asks UCOrderVerifyPayment to verify the payment
 * against ordersCache.freshOrderId and hands the response to the PaymentResultListener. For
 * authentication, the host passes the verify response or activity results back in, and
 * StripeSCAHelper calls back with a payment intent id that triggers a second verification.
 * mProcessedPaymentMethod and mSavePaymentMethod are set by createPaymentMethod and reused by
 * those later calls, so a payment method must be created first.
 */
package com.garrevio.whitelabel.fragments.stripe;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.FragmentBase;
import com.garrevio.whitelabel.fragments.checkout.address.CountryData;
import com.garrevio.whitelabel.fragments.checkout.address.CountryDataHelper;
import com.garrevio.whitelabel.logic.usecases.orders.UCOrderVerifyPayment;
import com.garrevio.whitelabel.logic.usecases.stripe.UCUpdateStripeSource;
import com.garrevio.whitelabel.models.PaymentGateway;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.orders.OrdersCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.util.StripeSCAHelper;
import com.garrevio.whitelabel.util.StripeSubscriptionsHelper;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Address;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.Token;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class StripeCardPaymentStrategy implements CardPaymentStrategy {
    /**
     * Tag for the progress entry shown while a card or payment method is created;
     * setLoading(false) removes only entries under this tag, while the token and verification
     * steps use their own tags.
     */
    private static final String PS_TAG = "stripestrategy";

    /**
     * Picks the PaymentMethod/SCA path over the Source/Token path, both for adding a card and for
     * paying, and adds the 3D Secure fields to SCA verification requests.
     */
    private boolean usePaymentMethodWorkflow;
    /**
     * Set by the last successful createPaymentMethod and reset to null at the start of each call;
     * its id becomes the gateway reference in every SCA verification request.
     */
    private PaymentMethod mProcessedPaymentMethod;
    /**
     * Kept so that the SCA callbacks, which run later, send the same save choice as the original
     * request.
     */
    private boolean mSavePaymentMethod;

    private ActivityBase activityBase;
    private FragmentBase fragmentBase;

    private Context context;
    private String stripePublicKey;
    private Store store;
    private String currencyCode;
    private Stripe stripe;

    private PaymentResultListener paymentResultListener;

    private StripeSCAHelper stripeSCAHelper;

    @Inject
    Basket basket;

    @Inject
    Constants constants;

    @Inject
    BasketUserDetailsCache basketUserDetailsCache;

    @Inject
    BusinessProfile businessProfile;

    @Inject
    OrdersCache ordersCache;

    @Inject
    StoreCache storeCache;

    @Inject
    UCOrderVerifyPayment ucOrderVerifyPayment;

    @Inject
    UCUpdateStripeSource ucUpdateStripeSource;

    @Inject
    CountryDataHelper countryDataHelper;

    @Inject
    StripeSubscriptionsHelper stripeSubscriptionsHelper;

    @Inject
    ProgressStack progressStack;

    /**
     * Injection must run first because storeCache is read a few lines below; the selected store
     * must be non-null, since its fields are read directly.
     */
    public StripeCardPaymentStrategy(ActivityBase activityBase, FragmentBase fragmentBase, boolean usePaymentMethodWorkflow,
                                     @NonNull PaymentResultListener paymentResultListener) {
        DI.getAppComponent().inject(this);
        this.context = activityBase;
        this.activityBase = activityBase;
        this.fragmentBase = fragmentBase;
        this.paymentResultListener = paymentResultListener;
        this.usePaymentMethodWorkflow = usePaymentMethodWorkflow;

        store = storeCache.getSelectedStore();
        currencyCode = store.currencyCode;
        stripePublicKey = store.getStripeKeyPublic();
        // Sets the publishable key in the Stripe SDK's global configuration, in addition to
        // passing it to the Stripe client below.
        PaymentConfiguration.init(context, stripePublicKey);

        // A non-empty connectedStripeId makes the client act for that connected account; a null or
        // empty id falls back to the platform account.
        if((store.connectedStripeId != null) && (store.connectedStripeId.length() > 0)) {
            stripe = new Stripe(context, stripePublicKey, store.connectedStripeId);
        } else {
            stripe = new Stripe(context, stripePublicKey);
        }

        // The helper is built with the same subscriptions helper injected here, so SCA flags and
        // client secrets set by either side are seen by both.
        stripeSCAHelper = new StripeSCAHelper(activityBase, fragmentBase, store, stripeSubscriptionsHelper);
    }

    /**
     * true adds the updating-card progress entry under PS_TAG; false removes it.
     */
    void setLoading(boolean loading) {
        if (loading){
            progressStack.add(R.string.progress_updating_card, PS_TAG);
        }else {
            progressStack.remove(PS_TAG);
        }
    }

    /**
     * Read from the basket on every call, so a verification request carries the Stripe surcharge
     * as it stands at that moment.
     */
    @Override
    public double getSurcharge() {
        return basket.getSurchargesForGateway(PaymentGateway.STRIPE);
    }

    @Override
    public void sendAddCardRequest(Card card){
        // A null or invalid card is ignored without any listener callback. On the PaymentMethod
        // path, adding a card always asks for the method to be saved.
        if (card != null){
            if (card.validateCard()){
                if (usePaymentMethodWorkflow) {
                    createPaymentMethod(card,true);
                } else {
                    createStripeSource(card);
                }
            }
        }
    }

    @Override
    public void sendPaymentRequest(Card card) {
        if (usePaymentMethodWorkflow) {
            createPaymentMethod(card,false);
        } else {
            createStripeToken(card);
        }
    }

    /**
     * Copies the card with the basket's billing address line, postcode and ISO country code; this
     * enriched copy is kept and reused for the payment once the source is registered.
     */
    public void createStripeSource(Card cardDetails) {
        CountryData country = countryDataHelper.getCountry(basketUserDetailsCache.getCountry());
        final Card card = cardDetails.toBuilder()
                .currency(currencyCode)
                .addressLine1(basketUserDetailsCache.getAddressLine1())
                .addressZip(basketUserDetailsCache.getPostcode())
                .addressCountry(country.getIsoCode()).build();

        SourceParams sourceParams = SourceParams.createCardParams(card);
        sourceParams.setCurrency(currencyCode);
        setLoading(true);

        // Success does not clear the loading entry here; sendUpdateStripeSourceRequest clears it
        // when the backend replies.
        stripe.createSource(sourceParams, new ApiResultCallback<Source>(){

            @Override
            public void onSuccess(Source source) {
                sendUpdateStripeSourceRequest(source, card);
            }

            @Override
            public void onError(@NotNull Exception error) {
                setLoading(false);
                paymentResultListener.onError(context.getString(R.string.update_payment_card_fragment_update_card_issue_title),
                        UCUpdateStripeSource.getErrorMessage(error.getLocalizedMessage()));
            }
        });

    }

    /**
     * Registers the source with the backend for this store; when the status is true, it calls
     * sendPaymentRequest with the same card, so adding a card in this workflow leads directly into
     * a payment.
     */
    public void sendUpdateStripeSourceRequest(Source source, Card card){

        UCUpdateStripeSource.Request request = UCUpdateStripeSource.createAddCardRequest(store.storeId, source.getId());

        ucUpdateStripeSource.requestAsync(request).subscribe(result -> {
            setLoading(false);
            if (result.result.status){
                //This card worked - continue with payment
                sendPaymentRequest(card);
            } else {
                // A backend error code is mapped to a message through getErrorMessage; with no
                // error object, the generic update-card message is shown.
                if (result.result.error != null){
                    paymentResultListener.onError(context.getString(R.string.update_payment_card_fragment_update_card_issue_title),
                            UCUpdateStripeSource.getErrorMessage(result.result.error.code));
                } else {
                    paymentResultListener.onError(context.getString(R.string.update_payment_card_fragment_update_card_issue_title),
                            context.getString(R.string.update_payment_card_fragment_update_card_issue_message));
                }
            }
        }, true, ()->{setLoading(false);});
    }

    /**
     * Uses its own progress tag, removed on both outcomes before the verification step adds its
     * own entry.
     */
    public void createStripeToken(Card card){

        progressStack.add(R.string.progress_creating_payment, "doPayment");
        stripe.createCardToken(card, new ApiResultCallback<Token>(){

            @Override
            public void onSuccess(@NonNull Token result) {
                progressStack.remove("doPayment");
                sendStripeVerificationRequest(result, getSurcharge());
            }

            @Override
            public void onError(@NotNull Exception error) {
                progressStack.remove("doPayment");
                paymentResultListener.onError(context.getString(R.string.stripe_error_title), error.getLocalizedMessage());
            }
        });
    }

    /**
     * Verifies the fresh order using the token id as the gateway reference, with checkStripeSource
     * false.
     */
    private void sendStripeVerificationRequest(Token token, double paymentGatewaySurcharge){

        UCOrderVerifyPayment.Request request = new UCOrderVerifyPayment.Request();

        request.paymentGatewayRef = token.getId();
        request.orderId = ordersCache.freshOrderId;
        request.checkStripeSource = false;
        request.paymentGatewaySurcharge = paymentGatewaySurcharge;

        progressStack.add(R.string.progress_verifying_payment, "sendVerificationRequest");
        // The response is passed on unchanged; the last lambda given to subscribe only removes the
        // progress entry.
        ucOrderVerifyPayment.requestAsync(request).subscribe(result -> {
            progressStack.remove("sendVerificationRequest");
            paymentResultListener.onPaymentVerificationResult(result);
        }, true, ()->{progressStack.remove("sendVerificationRequest");});
    }

    /**
     * Builds billing details from the basket user details (address, name, email, phone) and
     * creates a Stripe payment method from the card.
     */
    public void createPaymentMethod(Card card, boolean savePaymentMethod) {

        mProcessedPaymentMethod = null;
        mSavePaymentMethod = savePaymentMethod;

        CountryData country = countryDataHelper.getCountry(basketUserDetailsCache.getCountry());

        Address address = new Address.Builder()
                .setLine1(basketUserDetailsCache.getAddressLine1())
                .setPostalCode(basketUserDetailsCache.getPostcode())
                .setCountry(country.getIsoCode())
                .build();

        PaymentMethod.BillingDetails.Builder billingDetails = new PaymentMethod.BillingDetails.Builder()
                .setAddress(address);

        billingDetails.setName(basketUserDetailsCache.getFullName());
        billingDetails.setEmail(basketUserDetailsCache.getEmail());
        billingDetails.setPhone(basketUserDetailsCache.getTelephone());

        PaymentMethodCreateParams params = PaymentMethodCreateParams.create(card.toPaymentMethodParamsCard(),
                billingDetails.build() );

        setLoading(true);
        // On success, the method is stored and the first SCA verification is sent with no intent
        // id. Errors go to a dialog on the fragment rather than to the listener, unlike the other
        // paths.
        stripe.createPaymentMethod(params, new ApiResultCallback<PaymentMethod>(){

            @Override
            public void onSuccess(@NonNull PaymentMethod paymentMethod) {
                setLoading(false);
                mProcessedPaymentMethod  = paymentMethod;
                stripeSubscriptionsHelper.setStripePaymentIntentClientSecret(paymentMethod.id);
                sendStripeVerificationRequestSCA(mSavePaymentMethod, null);
            }

            @Override
            public void onError(@NonNull Exception error) {
                setLoading(false);
                String errorMsg = error.getLocalizedMessage();
                String title = activityBase.getString(R.string.update_payment_card_fragment_update_card_issue_title);
                // A null or empty SDK message, for example "", falls back to the generic
                // update-card message.
                String message = ((errorMsg != null) && (!errorMsg.isEmpty())) ? errorMsg :
                        activityBase.getString(R.string.update_payment_card_fragment_update_card_issue_message);
                fragmentBase.showDialog(title, message, null);
            }
        }
        );
    }

    private void sendStripeVerificationRequestSCA(boolean savePaymentMethod,String stripePaymentIntentId) {
        // For business id 267, when no SCA verification is in progress, the listener is asked to
        // create a subscription and no verification is sent. Otherwise the flag is cleared, so a
        // later call made while it is still false takes this branch again.
        if ((businessProfile.businessId == 267) && (!stripeSubscriptionsHelper.getSCAVerificationInProgress())) {
            paymentResultListener.onPaymentCreateSubscription();
            return;
        }
        stripeSubscriptionsHelper.setSCAVerificationInProgress(false);
        UCOrderVerifyPayment.Request request = new UCOrderVerifyPayment.Request();

        request.paymentGatewayRef = mProcessedPaymentMethod.id;
        request.orderId = ordersCache.freshOrderId;
        request.checkStripeSource = false;
        request.paymentGatewaySurcharge = getSurcharge();

        // Only ever set to true; when false, the field keeps the request's default.
        if (savePaymentMethod) {
            request.savePaymentMethod = true;
        }

        // The intent id is present only on the second pass, after StripeSCAHelper has handled the
        // client secret returned by the first verification.
        if (usePaymentMethodWorkflow) {
            request.client3DSecure2Enabled = true;
            request.stripeReturnURL = constants.STRIPE_RETURN_URL;
            request.useStripeSDK = true;
            if (stripePaymentIntentId != null) {
                request.stripePaymentIntentId = stripePaymentIntentId;
            }
        }

        progressStack.add(R.string.progress_verifying_payment, "sendVerificationRequestSCA");

        ucOrderVerifyPayment.requestAsync(request).subscribe(result -> {
            progressStack.remove("sendVerificationRequestSCA");
                paymentResultListener.onPaymentVerificationResult(result);
        }, true, ()->{progressStack.remove("sendVerificationRequestSCA");});

    }

    /**
     * Hands the client secret from a verify response to the helper, which calls back with an
     * intent id; that id triggers another verification using the saved flag.
     */
    public void processStripePaymentIntent(UCOrderVerifyPayment.Response response) {
        if (stripeSCAHelper != null) {
            stripeSCAHelper.processStripePaymentIntent(response.result.stripePaymentIntentClientSecret,
                    s -> {
                        sendStripeVerificationRequestSCA(mSavePaymentMethod, s);
                    }
            );
        }
    }

    /**
     * The helper starts the subscription flow; an intent id re-runs SCA verification, while a
     * finished result is sent to the listener's onSubscriptionCreated.
     */
    public void processStripePaymentIntentForSubscription() {
        if (stripeSCAHelper != null) {
            stripeSCAHelper.processStripePaymentIntentForSubscription(
                    null,
                    s -> {sendStripeVerificationRequestSCA(mSavePaymentMethod, s); },
                    r -> {paymentResultListener.onSubscriptionCreated(r); }
            );
        }
    }

    /**
     * Forwards activity results so the helper can finish an authentication it started, then
     * re-verifies with the intent id it returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (stripeSCAHelper != null) {
            stripeSCAHelper.onActivityResultPayment(
                    requestCode, resultCode, data,
                    s -> {sendStripeVerificationRequestSCA(mSavePaymentMethod, s); }
            );
        }
    }
}
