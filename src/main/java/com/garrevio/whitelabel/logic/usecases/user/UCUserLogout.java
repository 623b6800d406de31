/*
 * Logs the member out on the backend with the current session. requestRaw refreshes the session
 * token from any answer. Only on a true status does it clear the member's stored details,
 * including the mobile verification request flag. It emits whether the backend confirmed.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import rx.Single;

/** Ends the session on the backend and forgets the member's cached details. */
public final class UCUserLogout extends UseCase<Void, Boolean> {
    private final UserDetailsCache userDetailsCache;

    public UCUserLogout(UseCaseDependencies dependencies, UserDetailsCache userDetailsCache) {
        super(dependencies, "logout.json");
        this.userDetailsCache = userDetailsCache;
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        return api.userLogout(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            updateSessionToken(response);
            if (response.result.status) {
                // A false status leaves the stored details in place.
                userDetailsCache.clearMemberDetails();
                return true;
            }
            return false;
        });
    }
}
