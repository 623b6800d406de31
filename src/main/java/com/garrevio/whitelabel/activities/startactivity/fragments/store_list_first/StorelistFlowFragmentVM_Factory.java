/*
 * Builds a StorelistFlowFragmentVM for Dagger on each get() call, in the same way as the other
 * view model factories. The constructor and create only keep a members injector and nine
 * providers. get() resolves all nine, passes them to the view model's constructor in the order
 * declared here, then applies member injection and returns the instance. The parameter order
 * differs from the order-method factory, with StoreCache first and BusinessProfile last, so the
 * two must not be edited as if they were interchangeable.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first;

import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class StorelistFlowFragmentVM_Factory implements Factory<StorelistFlowFragmentVM> {
  /**
   * Used in get() after construction to set any injected fields or methods on the new view model.
   */
  private final MembersInjector<StorelistFlowFragmentVM> storelistFlowFragmentVMMembersInjector;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<StoreHelper> storeHelperProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<UCUserSetLocation> ucUserSetLocationProvider;

  private final Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider;

  private final Provider<Basket> basketProvider;

  private final Provider<UCBasketClear> ucBasketClearProvider;

  private final Provider<ItemCache> itemCacheProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  /**
   * Providers are stored unresolved. Dependency lookup is deferred until get() is called.
   */
  public StorelistFlowFragmentVM_Factory(
      MembersInjector<StorelistFlowFragmentVM> storelistFlowFragmentVMMembersInjector,
      Provider<StoreCache> storeCacheProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<BusinessProfile> businessProfileProvider) {
    this.storelistFlowFragmentVMMembersInjector = storelistFlowFragmentVMMembersInjector;
    this.storeCacheProvider = storeCacheProvider;
    this.storeHelperProvider = storeHelperProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.ucUserSetLocationProvider = ucUserSetLocationProvider;
    this.ucUserChangeSelectedStoreProvider = ucUserChangeSelectedStoreProvider;
    this.basketProvider = basketProvider;
    this.ucBasketClearProvider = ucBasketClearProvider;
    this.itemCacheProvider = itemCacheProvider;
    this.businessProfileProvider = businessProfileProvider;
  }

  @Override
  public StorelistFlowFragmentVM get() {
    return MembersInjectors.injectMembers(
        storelistFlowFragmentVMMembersInjector,
        new StorelistFlowFragmentVM(
            storeCacheProvider.get(),
            storeHelperProvider.get(),
            userDetailsCacheProvider.get(),
            ucUserSetLocationProvider.get(),
            ucUserChangeSelectedStoreProvider.get(),
            basketProvider.get(),
            ucBasketClearProvider.get(),
            itemCacheProvider.get(),
            businessProfileProvider.get()));
  }

  /**
   * Same parameters and order as the constructor. It hands back the factory as a plain Factory.
   */
  public static Factory<StorelistFlowFragmentVM> create(
      MembersInjector<StorelistFlowFragmentVM> storelistFlowFragmentVMMembersInjector,
      Provider<StoreCache> storeCacheProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<BusinessProfile> businessProfileProvider) {
    return new StorelistFlowFragmentVM_Factory(
        storelistFlowFragmentVMMembersInjector,
        storeCacheProvider,
        storeHelperProvider,
        userDetailsCacheProvider,
        ucUserSetLocationProvider,
        ucUserChangeSelectedStoreProvider,
        basketProvider,
        ucBasketClearProvider,
        itemCacheProvider,
        businessProfileProvider);
  }
}
