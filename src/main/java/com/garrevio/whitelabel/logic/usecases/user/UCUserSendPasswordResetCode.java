/*
 * Asks the backend to send a password-reset code for a username. A nonce is fetched first and
 * written into the same Request, then the reset call is made. Success stores the username as the
 * user's email, and an INVALIDEMAIL failure shows a dialog.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.contextstack.DialogAction;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import javax.inject.Inject;

import rx.Single;

public final class UCUserSendPasswordResetCode extends UseCase<String, Boolean> {

    @Inject UserDetailsCache userDetailsCache;
    @Inject BusinessProfile businessProfile;

    public UCUserSendPasswordResetCode(UseCaseDependencies dependencies) {
        super(dependencies, "sendPasswordResetCode.json");
        DI.getAppComponent().inject(this);
    }

    @Keep
    public static final class Request {
        public String    username;
        public String    nonce;
        public String    sessionToken;
        public int       businessId;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public BaseResult result;
    }

    @Override
    public Single<Boolean> requestRaw(String username) {
        final Request request = new Request();
        request.username = username;
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId   = businessProfile.businessId;

        // getNonce uses the fixed base URL rather than runtimeUrl(); the reset request is only
        // sent once the nonce arrives, so an error from the nonce call ends the whole Single with
        // that error.
        return api.getNonce(constants.getBase() + "getNonce.json")
                .flatMap(nonceResponse -> {
                    // The lambda captures the request object, so the nonce goes into the same
                    // instance that is sent next.
                    request.nonce = nonceResponse.result.nonce;
                    return api.userSendPasswordResetCode(runtimeUrl(), request);
                })
                .map(response -> {
                    debugResponse(response);
                    if (weNeedNewerVersion(response)) {
                        return false;
                    }
                    updateSessionToken(response);
                    if (response.result.status) {
                        // The username is only cached as the email once the server accepts it.
                        this.userDetailsCache.setEmail(request.username);
                        return true;
                    }
                    // Any other failure message returns false without a dialog.
                    if ("INVALIDEMAIL".equals(response.result.message)) {
                        contextStack.submitDialog(DialogAction.getInstance(R.string.forgot_password_email_unknown_title, R.string.forgot_password_email_unknown_body));
                    }
                    return false;
                });
    }
}
