/*
 * Fetches the Stripe customer id for one store, posting the store id with the session token and
 * business id that requestRaw adds. The backend's answer is returned whole, so callers check
 * result.status before reading customerId.
 */
package com.garrevio.whitelabel.logic.usecases.stripe;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;

import rx.Single;

/** The member's Stripe customer for a store's Stripe account; the backend creates it the first time. */
public final class UCGetStripeCustomer extends UseCase<UCGetStripeCustomer.Request, UCGetStripeCustomer.Response> {

    public UCGetStripeCustomer(UseCaseDependencies dependencies) {
        super(dependencies, "getStripeCustomer.json");
    }

    @Keep
    public static final class Request {
        public String sessionToken;
        public int businessId;
        public int storeId;

        /**
         * Only the store id comes from the caller; requestRaw sets the token and business id by
         * mutating this object.
         */
        public Request(int storeId) {
            this.storeId = storeId;
        }
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public String customerId;
    }

    /**
     * Runs the shared steps in order: log, queue the update dialog if needed, store any new token,
     * then pass the response through unchanged.
     */
    @Override
    public Single<Response> requestRaw(Request request) {
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = constants.getBusinessId();
        debugRequest(request);
        return api.getStripeCustomer(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            weNeedNewerVersion(response);
            updateSessionToken(response);
            return response;
        });
    }
}
