/*
 * Produces a new F1ChooseStoreFragmentVM on every get() call from a members injector and thirteen
 * providers held in final fields. Analytics, business profile, the location-setting and
 * coming-soon use cases, store cache, store helper, geocoder wrapper and user-details cache are
 * resolved eagerly. Basket, best-store picking, item cache, basket clearing and selected-store
 * changing are handed over as Lazy handles that are resolved only when the view model first uses
 * them. After construction the members injector completes the object, and the injected instance is
 * what get() returns. The factory holds nothing between calls apart from its providers.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.storefinder;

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

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class F1ChooseStoreFragmentVM_Factory implements Factory<F1ChooseStoreFragmentVM> {
  /**
   * Applied in get() after the constructor has returned, to supply whatever the view model injects
   * outside its constructor.
   */
  private final MembersInjector<F1ChooseStoreFragmentVM> f1ChooseStoreFragmentVMMembersInjector;

  /**
   * Every provider field below is consulted only inside get(); each one's own scoping decides
   * whether repeated view models receive the same dependency instance.
   */
  private final Provider<Analytics> analyticsProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<UCUserSetLocation> ucUserSetLocationProvider;

  private final Provider<Basket> basketProvider;

  private final Provider<UCUserPickBestStore> ucUserPickBestStoreProvider;

  private final Provider<ItemCache> itemCacheProvider;

  private final Provider<UCBasketClear> ucBasketClearProvider;

  private final Provider<UCComingSoonSubmission> ucComingSoonSubmissionProvider;

  private final Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<StoreHelper> storeHelperProvider;

  private final Provider<GeocoderWrapper> geocoderWrapperProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  /**
   * Assigns each argument to its field unchanged; there is no null check, so a null provider is
   * not caught here and fails later, either in get() or when a Lazy is first read.
   */
  public F1ChooseStoreFragmentVM_Factory(
      MembersInjector<F1ChooseStoreFragmentVM> f1ChooseStoreFragmentVMMembersInjector,
      Provider<Analytics> analyticsProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<Basket> basketProvider,
      Provider<UCUserPickBestStore> ucUserPickBestStoreProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<UCComingSoonSubmission> ucComingSoonSubmissionProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider) {
    this.f1ChooseStoreFragmentVMMembersInjector = f1ChooseStoreFragmentVMMembersInjector;
    this.analyticsProvider = analyticsProvider;
    this.businessProfileProvider = businessProfileProvider;
    this.ucUserSetLocationProvider = ucUserSetLocationProvider;
    this.basketProvider = basketProvider;
    this.ucUserPickBestStoreProvider = ucUserPickBestStoreProvider;
    this.itemCacheProvider = itemCacheProvider;
    this.ucBasketClearProvider = ucBasketClearProvider;
    this.ucComingSoonSubmissionProvider = ucComingSoonSubmissionProvider;
    this.ucUserChangeSelectedStoreProvider = ucUserChangeSelectedStoreProvider;
    this.storeCacheProvider = storeCacheProvider;
    this.storeHelperProvider = storeHelperProvider;
    this.geocoderWrapperProvider = geocoderWrapperProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
  }

  /**
   * Eight providers are called right away, so a failure in any of them aborts this call with no
   * view model created. The five wrapped by DoubleCheck.lazy defer their provider call until the
   * view model's first Lazy.get(), after which that Lazy keeps the value. A failure from one of
   * those appears at that later point instead.
   */
  @Override
  public F1ChooseStoreFragmentVM get() {
    // Constructor arguments are matched by position, so this sequence must track
    // F1ChooseStoreFragmentVM's parameter list. Lazy and eager values are interleaved here
    // (positions 4 to 7 and 9 are Lazy), so moving one means changing its wrapping as well.
    return MembersInjectors.injectMembers(
        f1ChooseStoreFragmentVMMembersInjector,
        new F1ChooseStoreFragmentVM(
            analyticsProvider.get(),
            businessProfileProvider.get(),
            ucUserSetLocationProvider.get(),
            DoubleCheck.lazy(basketProvider),
            DoubleCheck.lazy(ucUserPickBestStoreProvider),
            DoubleCheck.lazy(itemCacheProvider),
            DoubleCheck.lazy(ucBasketClearProvider),
            ucComingSoonSubmissionProvider.get(),
            DoubleCheck.lazy(ucUserChangeSelectedStoreProvider),
            storeCacheProvider.get(),
            storeHelperProvider.get(),
            geocoderWrapperProvider.get(),
            userDetailsCacheProvider.get()));
  }

  /**
   * Static counterpart of the constructor taking the same parameters in the same order; it returns
   * the factory as the Factory interface.
   */
  public static Factory<F1ChooseStoreFragmentVM> create(
      MembersInjector<F1ChooseStoreFragmentVM> f1ChooseStoreFragmentVMMembersInjector,
      Provider<Analytics> analyticsProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<Basket> basketProvider,
      Provider<UCUserPickBestStore> ucUserPickBestStoreProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<UCComingSoonSubmission> ucComingSoonSubmissionProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider) {
    // Forwards every argument in unchanged order, so create and the constructor must stay in step
    // whenever a dependency is added or reordered.
    return new F1ChooseStoreFragmentVM_Factory(
        f1ChooseStoreFragmentVMMembersInjector,
        analyticsProvider,
        businessProfileProvider,
        ucUserSetLocationProvider,
        basketProvider,
        ucUserPickBestStoreProvider,
        itemCacheProvider,
        ucBasketClearProvider,
        ucComingSoonSubmissionProvider,
        ucUserChangeSelectedStoreProvider,
        storeCacheProvider,
        storeHelperProvider,
        geocoderWrapperProvider,
        userDetailsCacheProvider);
  }
}
