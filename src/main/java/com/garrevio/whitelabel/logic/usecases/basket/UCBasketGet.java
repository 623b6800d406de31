/*
 * Fetches the basket with a session-only body and splits its flat JBasket answer across three
 * shared caches. The items, menu group, subscription flag and surcharges go to Basket, the contact
 * and address fields go to BasketUserDetailsCache, and the order id goes to
 * OrdersCache.freshOrderId. The Single yields true only when all three were updated.
 */
package com.garrevio.whitelabel.logic.usecases.basket;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.BaseResponse;
import com.garrevio.whitelabel.logic.BaseResult;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.orders.OrdersCache;
import com.google.gson.JsonObject;

import java.util.Map;

import rx.Single;

/** Loads the basket, the customer details held with it and the id of the order it makes. */
public final class UCBasketGet extends UseCase<Void, Boolean> {
    private final Basket basket;
    private final BasketUserDetailsCache basketUserDetailsCache;
    private final OrdersCache ordersCache;

    public UCBasketGet(UseCaseDependencies dependencies, Basket basket, BasketUserDetailsCache basketUserDetailsCache, OrdersCache ordersCache) {
        super(dependencies, "getBasket.json");
        this.basket = basket;
        this.basketUserDetailsCache = basketUserDetailsCache;
        this.ordersCache = ordersCache;
    }

    @Keep
    public static final class Response extends BaseResponse {
        public Result result;
    }

    @Keep
    public static final class Result extends BaseResult {
        public JBasket basket;
    }

    /**
     * Wire shape of the basket: one flat object that mixes contents, customer details and order
     * id. The items stay raw JSON and are passed to Basket as they are.
     */
    @Keep
    public static final class JBasket {
        public JsonObject[] items;
        public int menuGroupId;
        public boolean hasSubscription;
        /**
         * Surcharges keyed by string with Double values; UCBasketClear fills the same Basket slot
         * with null.
         */
        public Map<String, Double> surcharges;
        public int orderId;
        public String fullName;
        public String email;
        public String telephone;
        public String addressLine1;
        public String postcode;
        public String country;
    }

    @Override
    public Single<Boolean> requestRaw(Void request) {
        Api.SessionRequest sessionRequest = sessionRequest();
        return api.basketGet(runtimeUrl(), sessionRequest).map(response -> {
            debugResponse(response);
            // Checked before the token update, so an outdated app keeps its old token and its
            // caches.
            if (weNeedNewerVersion(response)) {
                return false;
            }
            updateSessionToken(response);
            // On a false status nothing is written, so all three caches keep their previous
            // contents.
            if (response.result.status) {
                JBasket b = response.result.basket;
                basket.update(b.items, b.menuGroupId, b.hasSubscription, b.surcharges);
                basketUserDetailsCache.update(b.fullName, b.email, b.telephone, b.addressLine1, b.postcode, b.country);
                ordersCache.freshOrderId = b.orderId;
                return true;
            }
            return false;
        });
    }
}
