package com.garrevio.whitelabel.fragments;

import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.util.Util;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.Collections;
import java.util.List;

/** The rules that say what a store offers at a given time, read from its holidays and opening slots. */
public final class StoreHelper {

    public boolean isOnHoliday(Store store) {
        if (store.holidays == null) return false;
        LocalDate today = Util.getCurrentTime().toLocalDate();
        for (Store.Holiday holiday : store.holidays) {
            if (!today.isBefore(LocalDate.parse(holiday.from)) && !today.isAfter(LocalDate.parse(holiday.to))) {
                return true;
            }
        }
        return false;
    }

    /** The store's first subscription cycle, or null when it has none. */
    public Integer getAnySubscriptionCycle(Store store) {
        return store.subscriptionCycles == null || store.subscriptionCycles.isEmpty() ? null : store.subscriptionCycles.get(0);
    }

    /** Offers the method, is not paused, and is open for it now or later today (orders ahead are taken). */
    public boolean acceptsOrders(Store store, OrderMethod orderMethod, DateTime now) {
        if (!offers(store, orderMethod) || store.orderPause) return false;
        for (Store.OpeningSlot slot : slotsToday(store, orderMethod, now)) {
            if (now.toLocalTime().isBefore(LocalTime.parse(slot.close))) return true;
        }
        return false;
    }

    /** Open now for delivery (or, when delivery is false, collection). */
    public boolean isOpenFor(Store store, boolean delivery, DateTime now) {
        LocalTime time = now.toLocalTime();
        for (Store.OpeningSlot slot : slotsToday(store, delivery ? OrderMethod.DELIVERY : OrderMethod.COLLECTION, now)) {
            if (!time.isBefore(LocalTime.parse(slot.open)) && time.isBefore(LocalTime.parse(slot.close))) return true;
        }
        return false;
    }

    /** Offers the method and opens for it later today, paused or not. */
    public boolean willAcceptOrdersToday(Store store, OrderMethod orderMethod, DateTime now) {
        if (!offers(store, orderMethod)) return false;
        for (Store.OpeningSlot slot : slotsToday(store, orderMethod, now)) {
            if (now.toLocalTime().isBefore(LocalTime.parse(slot.open))) return true;
        }
        return false;
    }

    /** Delivers, and opens for delivery on some day of the week. */
    public boolean hasNextOpenDelivery(Store store) {
        return store.hasDeliveries && !slots(store, OrderMethod.DELIVERY).isEmpty();
    }

    private boolean offers(Store store, OrderMethod orderMethod) {
        switch (orderMethod) {
            case DELIVERY: return store.hasDeliveries;
            case COLLECTION: return store.hasCollections;
            case TABLE: return store.hasOrderToTable;
            case ROOM_ORDER: return store.hasRoomOrdering;
            default: return store.hasCustomPlaceOrdersEnabled();
        }
    }

    private List<Store.OpeningSlot> slots(Store store, OrderMethod orderMethod) {
        List<Store.OpeningSlot> slots = store.openingTimes != null ? store.openingTimes.get(orderMethod.name()) : null;
        return slots != null ? slots : Collections.emptyList();
    }

    private List<Store.OpeningSlot> slotsToday(Store store, OrderMethod orderMethod, DateTime now) {
        List<Store.OpeningSlot> today = new java.util.ArrayList<>();
        for (Store.OpeningSlot slot : slots(store, orderMethod)) {
            if (slot.day == now.getDayOfWeek()) today.add(slot);
        }
        return today;
    }
}
