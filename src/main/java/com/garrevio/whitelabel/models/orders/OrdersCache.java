package com.garrevio.whitelabel.models.orders;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/** The order being built, and the count of the member's orders each time they are reloaded. */
public final class OrdersCache {
    public int freshOrderId;

    private final PublishSubject<Integer> orderCounts = PublishSubject.create();

    public void setOrderCount(int count) {
        orderCounts.onNext(count);
    }

    public Observable<Integer> obsOnMain() {
        return orderCounts.observeOn(AndroidSchedulers.mainThread());
    }
}
