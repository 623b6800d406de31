/*
 * Describes one store as the backend sends it: location, currency, offered or hidden order
 * methods, opening slots, holidays, payment gateways and subscription settings. The card checks
 * look for a gateway name in paymentGateways, and Stripe also needs a public key. The
 * user-location data is not part of that answer. StoreCache attaches it after a location lookup,
 * and the delivery radius check reads it.
 */
package com.garrevio.whitelabel.models.business;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets;
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** A store as the backend describes it. */
@Keep
public class Store {
    public int storeId;
    public String name;
    public String postCode;
    public double latitude;
    public double longitude;
    public String currencyCode;
    public String connectedStripeId;
    private String stripeKeyPublic;
    public int menuGroupId;
    public boolean hasDeliveries;
    public boolean hasCollections;
    public boolean hasOrderToTable;
    public boolean hideOrderToTable;
    public boolean hasRoomOrdering;
    public boolean hideTableOrderToRoom;
    public boolean customPlaceOrdersEnabled;
    public boolean hideTableOrderToCustomPlace;
    public String customPlaceSingular;
    /**
     * Maps the JSON key sub_stores onto this field.
     */
    @SerializedName("sub_stores")
    public List<JStoreSubStores> jStoreSubStores;
    public List<JStoreBookingWidgets> bookingWidgets;
    public boolean orderPause;
    public List<Holiday> holidays;
    /** Opening slots per order method name. */
    public Map<String, List<OpeningSlot>> openingTimes;
    public List<Integer> subscriptionCycles;
    public List<String> paymentGateways;
    public OrderTimeModel orderTimeModel;
    public CancelSubscriptionAction cancelSubscriptionAction;
    public String contactPhoneNumber;

    /**
     * transient keeps Gson from reading or writing it, so it starts null on every parsed store.
     */
    private transient JStoreUserLocationData storeUserLocationData;

    @Keep
    public static final class Holiday {
        /** First and last day, yyyy-MM-dd. */
        public String from;
        public String to;
    }

    @Keep
    public static final class OpeningSlot {
        /** ISO day of week, 1 = Monday. */
        public int day;
        /** HH:mm */
        public String open;
        public String close;
    }

    /**
     * stripeKeyPublic has no setter; it comes only from the parsed answer.
     */
    public String getStripeKeyPublic() {
        return stripeKeyPublic;
    }

    public boolean hasCustomPlaceOrdersEnabled() {
        return customPlaceOrdersEnabled;
    }

    public boolean canManageStripeCards() {
        // Needs STRIPE listed and a public key. A null gateway list gives false, as in the two
        // checks below.
        return paymentGateways != null && paymentGateways.contains("STRIPE") && stripeKeyPublic != null;
    }

    public boolean canManageRealexCards() {
        return paymentGateways != null && paymentGateways.contains("REALEX");
    }

    public boolean canManageSquareCards() {
        return paymentGateways != null && paymentGateways.contains("SQUARE");
    }

    public JStoreUserLocationData getStoreUserLocationData() {
        return storeUserLocationData;
    }

    public void setStoreUserLocationData(JStoreUserLocationData storeUserLocationData) {
        this.storeUserLocationData = storeUserLocationData;
    }

    public boolean isUserInStoreDeliveryRadius() {
        // False when no location data is attached, as after StoreCache clears it.
        return storeUserLocationData != null && storeUserLocationData.canDeliver;
    }
}
