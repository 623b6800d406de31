/*
 * Posts a subscription request for a store's order, customer and payment method, and hands back
 * the backend's answer unchanged apart from storing any new session token. The caller fills in the
 * four ids, and requestRaw adds the session token and business id before posting.
 */
package com.garrevio.whitelabel.logic.usecases;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.google.gson.JsonObject;

import rx.Single;

/**
 * Subscribes the member's Stripe customer with a payment method. The backend answers with the
 * subscription's first payment intent and the order it made.
 */
public final class UCCreateStripeSubscription extends UseCase<UCCreateStripeSubscription.Request, UCCreateStripeSubscription.Response> {

    public UCCreateStripeSubscription(UseCaseDependencies dependencies) {
        super(dependencies, "createStripeSubscription.json");
    }

    /**
     * storeId, orderId, customerId and paymentMethodId are for the caller to set; requestRaw
     * overwrites the first two fields.
     */
    @Keep
    public static final class Request {
        public String sessionToken;
        public int businessId;
        public int storeId;
        public int orderId;
        public String customerId;
        public String paymentMethodId;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;

        public Result getResult() {
            return result;
        }
    }

    @Keep
    public static final class Result extends BaseResult {
        /**
         * Left as raw JSON; nothing in this class reads into it.
         */
        public JsonObject paymentIntent;
        public String businessOrderId;

        public JsonObject getPaymentIntent() {
            return paymentIntent;
        }

        public String getBusinessOrderId() {
            return businessOrderId;
        }
    }

    /**
     * Mutates the caller's request. It returns the response even when the update dialog was queued
     * or status is false, so callers must check result.status themselves.
     */
    @Override
    public Single<Response> requestRaw(Request request) {
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = constants.getBusinessId();
        debugRequest(request);
        return api.createStripeSubscription(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            weNeedNewerVersion(response);
            updateSessionToken(response);
            return response;
        });
    }
}
