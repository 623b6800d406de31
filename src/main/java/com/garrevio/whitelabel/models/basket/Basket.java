/*
 * Holds the basket the backend last sent and broadcasts it. update replaces items, menu group,
 * subscription flag and surcharges together, then pushes the same instance to subscribers.
 * obsOnMain delivers it on the main thread.
 */
package com.garrevio.whitelabel.models.basket;

import com.garrevio.whitelabel.models.PaymentGateway;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

/** The user's basket as the backend last sent it. */
public final class Basket {
    public JsonObject[] basketItemsArray;
    public int menuGroupId;
    public boolean hasSubscription;

    private Map<String, Double> surcharges = new HashMap<>();
    /**
     * Seeded with this instance, so a new subscriber gets the current basket at once, then one
     * emission per update.
     */
    private final BehaviorSubject<Basket> changes = BehaviorSubject.create(this);

    public void update(JsonObject[] items, int menuGroupId, boolean hasSubscription, Map<String, Double> surcharges) {
        this.basketItemsArray = items;
        this.menuGroupId = menuGroupId;
        this.hasSubscription = hasSubscription;
        // A null map becomes empty, so getSurchargesForGateway never reads from null.
        this.surcharges = surcharges != null ? surcharges : new HashMap<>();
        changes.onNext(this);
    }

    public double getSurchargesForGateway(PaymentGateway gateway) {
        // Keyed by the constant's name: a map {STRIPE=0.5} gives 0.5 for STRIPE, and a missing key
        // gives 0.
        Double surcharge = surcharges.get(gateway.name());
        return surcharge != null ? surcharge : 0d;
    }

    /** This basket now and after each change, on the main thread. */
    public Observable<Basket> obsOnMain() {
        return changes.observeOn(AndroidSchedulers.mainThread());
    }
}
