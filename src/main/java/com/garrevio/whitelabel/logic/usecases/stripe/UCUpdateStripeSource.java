/*
 * Posts a card source change for a store and returns the backend's answer whole. result.error has
 * fields for a Stripe error code and message. createAddCardRequest builds the only request shape
 * in this class, and getErrorMessage turns a code into text for the user. requestRaw adds the
 * session token and business id before posting.
 */
package com.garrevio.whitelabel.logic.usecases.stripe;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;

import rx.Single;

/** Adds a Stripe card source to the member's Stripe customer on the backend. */
public final class UCUpdateStripeSource extends UseCase<UCUpdateStripeSource.Request, UCUpdateStripeSource.Response> {
    /**
     * The only action value that the code here sends.
     */
    public static final String ACTION_ADD = "add";

    public UCUpdateStripeSource(UseCaseDependencies dependencies) {
        super(dependencies, "updateStripeSource.json");
    }

    @Keep
    public static final class Request {
        public String sessionToken;
        public int businessId;
        public int storeId;
        public String sourceId;
        public String action;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public StripeError error;
    }

    @Keep
    public static final class StripeError {
        public String code;
        public String message;
    }

    /**
     * Leaves sessionToken and businessId at null and 0 for requestRaw to fill.
     */
    public static Request createAddCardRequest(int storeId, String sourceId) {
        Request request = new Request();
        request.storeId = storeId;
        request.sourceId = sourceId;
        request.action = ACTION_ADD;
        return request;
    }

    /** The text to show for a Stripe error code; any other text (an SDK message) is shown as it is. */
    public static String getErrorMessage(String code) {
        // A null or empty code gets the generic retry message.
        if (code == null || code.isEmpty()) return "There was a problem with your card. Please try again.";
        switch (code) {
            case "card_declined": return "Your card was declined.";
            case "insufficient_funds": return "Your card has insufficient funds.";
            case "expired_card": return "Your card has expired.";
            // Each pair of Stripe codes shares one message, so incorrect_cvc and invalid_cvc read
            // the same.
            case "incorrect_cvc": case "invalid_cvc": return "Your card's security code is incorrect.";
            case "incorrect_number": case "invalid_number": return "Your card number is incorrect.";
            case "processing_error": return "An error occurred while processing your card. Please try again.";
            // Unknown input comes back unchanged, so "Network timeout" would be shown exactly as
            // passed.
            default: return code;
        }
    }

    /**
     * Works like the other Stripe calls: the result of the update check is ignored and any new
     * token is stored.
     */
    @Override
    public Single<Response> requestRaw(Request request) {
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = constants.getBusinessId();
        debugRequest(request);
        return api.updateStripeSource(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            weNeedNewerVersion(response);
            updateSessionToken(response);
            return response;
        });
    }
}
