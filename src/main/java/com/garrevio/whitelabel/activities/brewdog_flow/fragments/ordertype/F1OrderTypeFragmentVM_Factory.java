/*
 * Creates a fresh F1OrderTypeFragmentVM every time get() is called, using a members injector and
 * eleven providers kept in final fields. The geocoder wrapper, analytics, store cache,
 * location-setting use case and user-details cache reach the view model as Lazy handles. Business
 * profile, store helper, basket, the basket get and clear use cases and the item cache are fetched
 * while get() runs. Once the constructor returns, the members injector finishes the object and
 * that same instance is returned.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype;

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

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class F1OrderTypeFragmentVM_Factory implements Factory<F1OrderTypeFragmentVM> {
  /**
   * Run by get() only on a fully constructed view model, to fill the dependencies it receives
   * outside its constructor.
   */
  private final MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector;

  /**
   * Providers are only stored by this class; each one's lifetime and sharing come from how it was
   * built, and this class adds no caching across calls.
   */
  private final Provider<GeocoderWrapper> geocoderWrapperProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<UCUserSetLocation> ucUserSetLocationProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<StoreHelper> storeHelperProvider;

  private final Provider<UCBasketGet> ucBasketGetProvider;

  private final Provider<Basket> basketProvider;

  private final Provider<UCBasketClear> ucBasketClearProvider;

  private final Provider<ItemCache> itemCacheProvider;

  /**
   * Keeps the providers exactly as passed; nothing is validated, so a missing provider shows up as
   * a failure during get() or on a later Lazy access.
   */
  public F1OrderTypeFragmentVM_Factory(
      MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<UCBasketGet> ucBasketGetProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider) {
    this.f1OrderTypeFragmentVMMembersInjector = f1OrderTypeFragmentVMMembersInjector;
    this.geocoderWrapperProvider = geocoderWrapperProvider;
    this.analyticsProvider = analyticsProvider;
    this.storeCacheProvider = storeCacheProvider;
    this.ucUserSetLocationProvider = ucUserSetLocationProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.businessProfileProvider = businessProfileProvider;
    this.storeHelperProvider = storeHelperProvider;
    this.ucBasketGetProvider = ucBasketGetProvider;
    this.basketProvider = basketProvider;
    this.ucBasketClearProvider = ucBasketClearProvider;
    this.itemCacheProvider = itemCacheProvider;
  }

  /**
   * Five of the arguments are wrapped with DoubleCheck.lazy. For those, the provider is asked only
   * when the view model first calls get() on the Lazy, and the Lazy then keeps that result. The
   * other six providers are called immediately, so an exception from any of them propagates out of
   * this method before a view model exists.
   */
  @Override
  public F1OrderTypeFragmentVM get() {
    // The argument list is positional and must follow the F1OrderTypeFragmentVM constructor's
    // parameter order; the first five parameters take Lazy handles and the last six take plain
    // values.
    return MembersInjectors.injectMembers(
        f1OrderTypeFragmentVMMembersInjector,
        new F1OrderTypeFragmentVM(
            DoubleCheck.lazy(geocoderWrapperProvider),
            DoubleCheck.lazy(analyticsProvider),
            DoubleCheck.lazy(storeCacheProvider),
            DoubleCheck.lazy(ucUserSetLocationProvider),
            DoubleCheck.lazy(userDetailsCacheProvider),
            businessProfileProvider.get(),
            storeHelperProvider.get(),
            ucBasketGetProvider.get(),
            basketProvider.get(),
            ucBasketClearProvider.get(),
            itemCacheProvider.get()));
  }

  /**
   * Same parameters and order as the constructor; exposes the result only as Factory of
   * F1OrderTypeFragmentVM.
   */
  public static Factory<F1OrderTypeFragmentVM> create(
      MembersInjector<F1OrderTypeFragmentVM> f1OrderTypeFragmentVMMembersInjector,
      Provider<GeocoderWrapper> geocoderWrapperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<UCBasketGet> ucBasketGetProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider) {
    return new F1OrderTypeFragmentVM_Factory(
        f1OrderTypeFragmentVMMembersInjector,
        geocoderWrapperProvider,
        analyticsProvider,
        storeCacheProvider,
        ucUserSetLocationProvider,
        userDetailsCacheProvider,
        businessProfileProvider,
        storeHelperProvider,
        ucBasketGetProvider,
        basketProvider,
        ucBasketClearProvider,
        itemCacheProvider);
  }
}
