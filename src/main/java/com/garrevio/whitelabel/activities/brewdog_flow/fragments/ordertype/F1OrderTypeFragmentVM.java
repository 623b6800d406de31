/*
 * View model of the flow-1 order type screen, created through the factory AppComponent stores in
 * its view-model map.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype;

import androidx.lifecycle.ViewModel;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.GeocoderWrapper;

import dagger.Lazy;

/** View model of the flow-1 order type screen. */
public final class F1OrderTypeFragmentVM extends ViewModel {

    /**
     * Lazy parameters are made on their first get(); the rest exist when the view model is made.
     * The caches, basket and use cases are the graph's singletons, the same instances the store
     * list view model receives.
     */
    public F1OrderTypeFragmentVM(Lazy<GeocoderWrapper> geocoderWrapper, Lazy<Analytics> analytics, Lazy<StoreCache> storeCache,
                                 Lazy<UCUserSetLocation> ucUserSetLocation, Lazy<UserDetailsCache> userDetailsCache,
                                 BusinessProfile businessProfile, StoreHelper storeHelper, UCBasketGet ucBasketGet,
                                 Basket basket, UCBasketClear ucBasketClear, ItemCache itemCache) {
    }
}
