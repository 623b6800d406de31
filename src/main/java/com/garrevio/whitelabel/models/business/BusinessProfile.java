package com.garrevio.whitelabel.models.business;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.models.basket.LoyaltySystem;

/** The business the app is branded for, as the backend describes it. One instance is shared. */
@Keep
public class BusinessProfile {
    public int businessId;
    public AppInterfaceType appInterfaceType;
    public boolean useMenuGroups;
    public boolean storePickerHasAllDeliveryingStores;
    public String loyaltyPointsName;
    public boolean hasExcludedReferLoyaltySystemStores;
    private LoyaltySystem loyaltySystem;
    /** UK, CA or US. */
    private String country;
    /** What the business calls its stores: store or restaurant. */
    private String storeNameModel;

    public void update(BusinessProfile from) {
        businessId = from.businessId;
        appInterfaceType = from.appInterfaceType;
        useMenuGroups = from.useMenuGroups;
        storePickerHasAllDeliveryingStores = from.storePickerHasAllDeliveryingStores;
        loyaltyPointsName = from.loyaltyPointsName;
        hasExcludedReferLoyaltySystemStores = from.hasExcludedReferLoyaltySystemStores;
        loyaltySystem = from.loyaltySystem;
        country = from.country;
        storeNameModel = from.storeNameModel;
    }

    public LoyaltySystem getLoyaltySystem() {
        return loyaltySystem;
    }

    @StringRes
    public int getStoreNamePerNameModel(boolean plural) {
        return getStoreNamePerNameModel(plural, false);
    }

    @StringRes
    public int getStoreNamePerNameModel(boolean plural, boolean capitalised) {
        if ("restaurant".equals(storeNameModel)) {
            if (capitalised) return plural ? R.string.store_name_restaurants_capitalised : R.string.store_name_restaurant_capitalised;
            return plural ? R.string.store_name_restaurants : R.string.store_name_restaurant;
        }
        if (capitalised) return plural ? R.string.store_name_stores_capitalised : R.string.store_name_store_capitalised;
        return plural ? R.string.store_name_stores : R.string.store_name_store;
    }

    /** The resource for the business's country; UK when it is neither Canada nor the US. */
    public int getResID(int uk, int ca, int us) {
        if ("CA".equals(country)) return ca;
        if ("US".equals(country)) return us;
        return uk;
    }
}
