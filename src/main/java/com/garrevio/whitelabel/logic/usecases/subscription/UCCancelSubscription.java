/*
 * Sends a session-only cancel request and yields the backend's status flag. It yields false when
 * the app is too old, and in that case the stored token is left as it was.
 */
package com.garrevio.whitelabel.logic.usecases.subscription;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;

import rx.Single;

/** Cancels the member's subscription on the backend. */
public final class UCCancelSubscription extends UseCase<Void, Boolean> {

    public UCCancelSubscription(UseCaseDependencies dependencies) {
        super(dependencies, "cancelSubscription.json");
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        return api.cancelSubscription(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            // No local cache is touched; the caller acts on the returned flag.
            return response.result.status;
        });
    }
}
