/*
 * Posts a payment request for an order and returns the backend's answer unchanged apart from
 * storing any new session token. The caller decides what happens next from status, requiresAction
 * and the client secret. requestRaw fills the session token and business id into the caller's
 * request before posting.
 */
package com.garrevio.whitelabel.logic.usecases.orders;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;

import rx.Single;

/**
 * Asks the backend to take the order's payment with a Stripe token or payment method. A payment
 * that needs authentication comes back unpaid with the payment intent's client secret.
 */
public final class UCOrderVerifyPayment extends UseCase<UCOrderVerifyPayment.Request, UCOrderVerifyPayment.Response> {

    public UCOrderVerifyPayment(UseCaseDependencies dependencies) {
        super(dependencies, "verifyPayment.json");
    }

    /**
     * The three Boolean wrappers can be left null, unlike the primitive fields, which default to
     * false and 0.
     */
    @Keep
    public static final class Request {
        public String sessionToken;
        public int businessId;
        public String paymentGatewayRef;
        public int orderId;
        public boolean checkStripeSource;
        public double paymentGatewaySurcharge;
        public Boolean savePaymentMethod;
        public Boolean client3DSecure2Enabled;
        public Boolean useStripeSDK;
        public String stripeReturnURL;
        public String stripePaymentIntentId;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public boolean requiresAction;
        public String stripePaymentIntentClientSecret;
        /**
         * Read back from the backend's answer, not taken from the request.
         */
        public int orderId;
    }

    /**
     * Returns the response even when the update dialog was queued, because the result of the check
     * is not used here.
     */
    @Override
    public Single<Response> requestRaw(Request request) {
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = constants.getBusinessId();
        debugRequest(request);
        return api.orderVerifyPayment(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            weNeedNewerVersion(response);
            updateSessionToken(response);
            return response;
        });
    }
}
