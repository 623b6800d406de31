/*
 * Builds an OrderMethodFragmentVM for Dagger whenever get() is called. The constructor and the
 * static create method only store a members injector and twelve providers, so nothing is resolved
 * when the factory is made. Each get() pulls one value from every provider, passes them by
 * position to the view model's constructor, then runs the members injector on the new instance and
 * returns it. Whether a value is new on each call or shared depends on how each provider is bound,
 * not on this class.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method;

import com.garrevio.whitelabel.activities.startactivity.ResourceProvider;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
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

public final class OrderMethodFragmentVM_Factory implements Factory<OrderMethodFragmentVM> {
  /**
   * Applied to every view model only after its constructor has returned, so injected fields and
   * methods are set on a fully constructed object.
   */
  private final MembersInjector<OrderMethodFragmentVM> orderMethodFragmentVMMembersInjector;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<StoreHelper> storeHelperProvider;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<UCUserSetLocation> ucUserSetLocationProvider;

  private final Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider;

  private final Provider<Basket> basketProvider;

  private final Provider<UCBasketClear> ucBasketClearProvider;

  private final Provider<ItemCache> itemCacheProvider;

  private final Provider<UCBasketGet> ucBasketGetProvider;

  private final Provider<ProgressStack> progressStackProvider;

  /**
   * Unlike the other fields, this name has no extra Provider suffix because the injected type is
   * itself called ResourceProvider.
   */
  private final Provider<ResourceProvider> resourceProvider;

  /**
   * Only stores its arguments and calls none of them, so building the factory creates no
   * dependencies. The argument order is the same as in create.
   */
  public OrderMethodFragmentVM_Factory(
      MembersInjector<OrderMethodFragmentVM> orderMethodFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<UCBasketGet> ucBasketGetProvider,
      Provider<ProgressStack> progressStackProvider,
      Provider<ResourceProvider> resourceProvider) {
    this.orderMethodFragmentVMMembersInjector = orderMethodFragmentVMMembersInjector;
    this.businessProfileProvider = businessProfileProvider;
    this.storeHelperProvider = storeHelperProvider;
    this.storeCacheProvider = storeCacheProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.ucUserSetLocationProvider = ucUserSetLocationProvider;
    this.ucUserChangeSelectedStoreProvider = ucUserChangeSelectedStoreProvider;
    this.basketProvider = basketProvider;
    this.ucBasketClearProvider = ucBasketClearProvider;
    this.itemCacheProvider = itemCacheProvider;
    this.ucBasketGetProvider = ucBasketGetProvider;
    this.progressStackProvider = progressStackProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public OrderMethodFragmentVM get() {
    // injectMembers runs the injector on the instance and returns that same instance, so the
    // caller receives the object after member injection.
    return MembersInjectors.injectMembers(
        orderMethodFragmentVMMembersInjector,
        new OrderMethodFragmentVM(
            businessProfileProvider.get(),
            storeHelperProvider.get(),
            storeCacheProvider.get(),
            userDetailsCacheProvider.get(),
            ucUserSetLocationProvider.get(),
            ucUserChangeSelectedStoreProvider.get(),
            basketProvider.get(),
            ucBasketClearProvider.get(),
            itemCacheProvider.get(),
            ucBasketGetProvider.get(),
            progressStackProvider.get(),
            resourceProvider.get()));
  }

  /**
   * Static alternative to the constructor with the same parameter order. It returns the factory as
   * Factory, so callers only see get().
   */
  public static Factory<OrderMethodFragmentVM> create(
      MembersInjector<OrderMethodFragmentVM> orderMethodFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<StoreHelper> storeHelperProvider,
      Provider<StoreCache> storeCacheProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<UCUserSetLocation> ucUserSetLocationProvider,
      Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider,
      Provider<Basket> basketProvider,
      Provider<UCBasketClear> ucBasketClearProvider,
      Provider<ItemCache> itemCacheProvider,
      Provider<UCBasketGet> ucBasketGetProvider,
      Provider<ProgressStack> progressStackProvider,
      Provider<ResourceProvider> resourceProvider) {
    return new OrderMethodFragmentVM_Factory(
        orderMethodFragmentVMMembersInjector,
        businessProfileProvider,
        storeHelperProvider,
        storeCacheProvider,
        userDetailsCacheProvider,
        ucUserSetLocationProvider,
        ucUserChangeSelectedStoreProvider,
        basketProvider,
        ucBasketClearProvider,
        itemCacheProvider,
        ucBasketGetProvider,
        progressStackProvider,
        resourceProvider);
  }
}
