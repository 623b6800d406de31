/*
 * Fetches the business and its stores with a session-only body. On success it copies them into the
 * shared BusinessProfile and StoreCache, which other use cases read, such as the store lookup in
 * UCUserChangeSelectedStore. The Single yields true only when that copy happened.
 */
package com.garrevio.whitelabel.logic.usecases;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;

import java.util.Arrays;

import rx.Single;

/** Loads the business profile and its stores into BusinessProfile and StoreCache. */
public final class UCGetBusinessProfile extends UseCase<Void, Boolean> {
    private final BusinessProfile businessProfile;
    private final StoreCache storeCache;

    public UCGetBusinessProfile(UseCaseDependencies dependencies, BusinessProfile businessProfile, StoreCache storeCache) {
        super(dependencies, "getBusinessProfile.json");
        this.businessProfile = businessProfile;
        this.storeCache = storeCache;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public BusinessProfile business;
        public Store[] stores;
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        debugRequest(sessionRequest);
        return api.getBusinessProfile(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            // Checked before the token update, so a response from a backend that needs a newer app
            // leaves the stored token and the caches untouched. For example, minAppVersion 40
            // against app version 38 queues the dialog and yields false.
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            if (response.result.status) {
                businessProfile.update(response.result.business);
                // Arrays.asList wraps the array in a fixed-size list backed by it.
                storeCache.setStores(Arrays.asList(response.result.stores));
                return true;
            }
            return false;
        });
    }
}
