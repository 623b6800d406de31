/*
 * Keeps the latest member summary and announces updates through a PublishSubject, which replays
 * nothing to late subscribers.
 */
package com.garrevio.whitelabel.models.user;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * The member's summary. Emits 0 when the counters changed, and 1 when what decides the account
 * rows changed too.
 */
public final class MemberSummaryCache {
    public static final int COUNTERS = 0;
    public static final int ROWS = 1;

    private final PublishSubject<Integer> changes = PublishSubject.create();
    private MemberSummaryData memberSummaryData;

    public MemberSummaryData getMemberSummaryData() {
        return memberSummaryData;
    }

    public void update(MemberSummaryData data) {
        MemberSummaryData old = memberSummaryData;
        memberSummaryData = data;
        changes.onNext(COUNTERS);
        // ROWS follows COUNTERS on the first update, or when driver or requiresMobileVerification
        // changed. For example, driver going from false to true emits 0 then 1, while a
        // points-only change emits just 0.
        if (old == null || old.driver != data.driver || old.requiresMobileVerification != data.requiresMobileVerification) {
            changes.onNext(ROWS);
        }
    }

    public Observable<Integer> obsOnMain() {
        return changes.observeOn(AndroidSchedulers.mainThread());
    }
}
