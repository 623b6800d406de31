/*
 * Supplies StripeSubscriptionsHelper instances to Dagger from seven providers: the Stripe customer
 * and subscription use cases, the store, business profile and orders caches, the progress stack
 * and the activity context stack. The constructor and create() only keep the providers. get()
 * resolves each one and passes the results by position to the helper's constructor, so every get()
 * call yields a new helper.
 */
package com.garrevio.whitelabel.util;

import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.logic.usecases.UCCreateStripeSubscription;
import com.garrevio.whitelabel.logic.usecases.stripe.UCGetStripeCustomer;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.orders.OrdersCache;
import com.garrevio.whitelabel.models.user.StoreCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StripeSubscriptionsHelper_Factory implements Factory<StripeSubscriptionsHelper> {
  private final Provider<UCGetStripeCustomer> getStripeCustomerProvider;

  private final Provider<UCCreateStripeSubscription> createStripeSubscriptionProvider;

  private final Provider<StoreCache> storeCacheProvider;

  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<OrdersCache> ordersCacheProvider;

  private final Provider<ProgressStack> progressStackProvider;

  /**
   * From this provider the helper receives the context stack itself, not a single ActivityBase.
   */
  private final Provider<ContextStack<ActivityBase>> contextStackProvider;

  public StripeSubscriptionsHelper_Factory(Provider<UCGetStripeCustomer> getStripeCustomerProvider,
      Provider<UCCreateStripeSubscription> createStripeSubscriptionProvider,
      Provider<StoreCache> storeCacheProvider, Provider<BusinessProfile> businessProfileProvider,
      Provider<OrdersCache> ordersCacheProvider, Provider<ProgressStack> progressStackProvider,
      Provider<ContextStack<ActivityBase>> contextStackProvider) {
    this.getStripeCustomerProvider = getStripeCustomerProvider;
    this.createStripeSubscriptionProvider = createStripeSubscriptionProvider;
    this.storeCacheProvider = storeCacheProvider;
    this.businessProfileProvider = businessProfileProvider;
    this.ordersCacheProvider = ordersCacheProvider;
    this.progressStackProvider = progressStackProvider;
    this.contextStackProvider = contextStackProvider;
  }

  @Override
  public StripeSubscriptionsHelper get() {
    // Resolves the providers left to right in constructor parameter order on every call. Any side
    // effects of a provider's get() therefore happen in that order before the helper is built.
    return new StripeSubscriptionsHelper(getStripeCustomerProvider.get(), createStripeSubscriptionProvider.get(), storeCacheProvider.get(), businessProfileProvider.get(), ordersCacheProvider.get(), progressStackProvider.get(), contextStackProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It wraps the same seven providers and
   * resolves none of them until get() runs.
   */
  public static Factory<StripeSubscriptionsHelper> create(
      Provider<UCGetStripeCustomer> getStripeCustomerProvider,
      Provider<UCCreateStripeSubscription> createStripeSubscriptionProvider,
      Provider<StoreCache> storeCacheProvider, Provider<BusinessProfile> businessProfileProvider,
      Provider<OrdersCache> ordersCacheProvider, Provider<ProgressStack> progressStackProvider,
      Provider<ContextStack<ActivityBase>> contextStackProvider) {
    return new StripeSubscriptionsHelper_Factory(getStripeCustomerProvider, createStripeSubscriptionProvider, storeCacheProvider, businessProfileProvider, ordersCacheProvider, progressStackProvider, contextStackProvider);
  }
}
