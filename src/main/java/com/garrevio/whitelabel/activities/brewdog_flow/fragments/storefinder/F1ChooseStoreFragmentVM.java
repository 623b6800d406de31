/*
 * View model of the flow-1 store finder. AppComponent registers its factory in the view-model map,
 * and it shares the graph's single store cache, basket, item cache and user details cache with the
 * other store screens.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.storefinder;

import androidx.lifecycle.ViewModel;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.UCComingSoonSubmission;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.GeocoderWrapper;

import dagger.Lazy;

/** View model of the flow-1 store finder. */
public final class F1ChooseStoreFragmentVM extends ViewModel {

    /**
     * The coming-soon use case is not bound in the graph's map, so this view model's factory is
     * its only receiver. Lazy parameters are built only on their first get().
     */
    public F1ChooseStoreFragmentVM(Analytics analytics, BusinessProfile businessProfile, UCUserSetLocation ucUserSetLocation,
                                   Lazy<Basket> basket, Lazy<UCUserPickBestStore> ucUserPickBestStore, Lazy<ItemCache> itemCache,
                                   Lazy<UCBasketClear> ucBasketClear, UCComingSoonSubmission ucComingSoonSubmission,
                                   Lazy<UCUserChangeSelectedStore> ucUserChangeSelectedStore, StoreCache storeCache,
                                   StoreHelper storeHelper, GeocoderWrapper geocoderWrapper, UserDetailsCache userDetailsCache) {
    }
}
