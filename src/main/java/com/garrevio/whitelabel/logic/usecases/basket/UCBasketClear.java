/*
 * Posts a session-only clear request and, when the backend accepts it, empties the local Basket;
 * the Single yields true only in that case.
 */
package com.garrevio.whitelabel.logic.usecases.basket;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.basket.Basket;
import com.google.gson.JsonObject;

import rx.Single;

/** Empties the basket on the backend, then here. */
public final class UCBasketClear extends UseCase<Void, Boolean> {
    private final Basket basket;

    public UCBasketClear(UseCaseDependencies dependencies, Basket basket) {
        super(dependencies, "clearBasket.json");
        this.basket = basket;
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        return api.basketClear(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            // An outdated app stops here, so neither the token nor the basket changes.
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            if (response.result.status) {
                // Makes the same four-argument update as UCBasketGet: no items, menu group 0 and
                // null surcharges. It passes back the current hasSubscription, so clearing keeps
                // the subscription flag.
                basket.update(new JsonObject[0], 0, basket.hasSubscription, null);
                return true;
            }
            return false;
        });
    }
}
