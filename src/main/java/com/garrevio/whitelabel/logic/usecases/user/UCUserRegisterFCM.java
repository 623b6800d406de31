/*
 * Registers the device's FCM token with the backend, together with device model, OS version,
 * session token and business id, and reports whether it was accepted; on success the token is
 * stored in UserDetailsCache.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import android.os.Build;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import javax.inject.Inject;

import rx.Single;

public final class UCUserRegisterFCM extends UseCase<String, Boolean> {

    @Inject BusinessProfile businessProfile;
    @Inject UserDetailsCache userDetailsCache;

    public UCUserRegisterFCM(UseCaseDependencies dependencies) {
        super(dependencies, "registerGCMRegisterId.json");
        DI.getAppComponent().inject(this);
    }

    @Keep
    public static final class Request {
        /**
         * Filled from the platform Build values when the Request is created.
         */
        @Keep public String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        @Keep public String systemVersion = Build.VERSION.RELEASE;
        @Keep public int appVersion = 2030600;
        public String registerId;
        public String sessionToken;
        public int businessId;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public BaseResult result;
    }

    @Override
    public Single<Boolean> requestRaw(String fcmToken) {
        final Request request = new Request();
        request.registerId = fcmToken;
        request.sessionToken = sessionLazy.get().getSessionToken();
        request.businessId = businessProfile.businessId;
        debugRequest(request);
        return api.userRegisterFCM(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            // An outdated-app response returns false before the session token is touched.
            if (weNeedNewerVersion(response)) {
                return false;
            }
            // The session token is refreshed even when the registration itself fails.
            updateSessionToken(response);
            if (response.result.status) {
                // The cached token only changes after the server confirms it, so a failed call
                // keeps the previous one.
                this.userDetailsCache.setFcmToken(request.registerId);
                return true;
            }
            return false;
        });
    }
}
