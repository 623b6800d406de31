/*
 * Posts the store choice with the session token. Once the backend accepts it, marks the matching
 * store in StoreCache as selected, looking it up by id among the stores UCGetBusinessProfile
 * loaded. The two factories build the table-service form and the form with a delivery flag and
 * subscription cycle. The Single yields true only after the local selection.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.user.StoreCache;

import rx.Single;

/** Tells the backend which store the user orders from, and selects it in StoreCache once accepted. */
public final class UCUserChangeSelectedStore extends UseCase<UCUserChangeSelectedStore.Request, Boolean> {
    private final StoreCache storeCache;

    public UCUserChangeSelectedStore(UseCaseDependencies dependencies, StoreCache storeCache) {
        super(dependencies, "changeSelectedStore.json");
        this.storeCache = storeCache;
    }

    /**
     * Has no businessId field, and requestRaw sets only sessionToken.
     */
    @Keep
    public static final class Request {
        public int storeId;
        public boolean forDelivery;
        public boolean tableService;
        public Integer subscriptionCycle;
        public String sessionToken;
    }

    /**
     * forDelivery stays false and subscriptionCycle stays null.
     */
    public static Request createRequestForTableService(int storeId) {
        Request request = new Request();
        request.storeId = storeId;
        request.tableService = true;
        return request;
    }

    /**
     * tableService stays false; a null subscriptionCycle is allowed.
     */
    public static Request createRequest(int storeId, boolean forDelivery, Integer subscriptionCycle) {
        Request request = new Request();
        request.storeId = storeId;
        request.forDelivery = forDelivery;
        request.subscriptionCycle = subscriptionCycle;
        return request;
    }

    @Override
    public Single<Boolean> requestRaw(Request request) {
        request.sessionToken = sessionLazy.get().getSessionToken();
        debugRequest(request);
        return api.userChangeSelectedStore(runtimeUrl(), request).map(response -> {
            debugResponse(response);
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            if (response.result.status) {
                // Uses the storeId from the request, since the StatusResponse carries no store.
                storeCache.setSelectedStore(storeCache.getStore(request.storeId));
                return true;
            }
            return false;
        });
    }
}
