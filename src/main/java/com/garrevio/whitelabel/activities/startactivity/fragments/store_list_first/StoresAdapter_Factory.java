/*
 * On each get() call, builds a StoresAdapter from a single AppStyle provider and then applies the
 * adapter's members injector. The constructor and create only store the two arguments.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first;

import com.garrevio.whitelabel.models.appstyle.AppStyle;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class StoresAdapter_Factory implements Factory<StoresAdapter> {
  private final MembersInjector<StoresAdapter> storesAdapterMembersInjector;

  private final Provider<AppStyle> appStyleProvider;

  public StoresAdapter_Factory(
      MembersInjector<StoresAdapter> storesAdapterMembersInjector,
      Provider<AppStyle> appStyleProvider) {
    this.storesAdapterMembersInjector = storesAdapterMembersInjector;
    this.appStyleProvider = appStyleProvider;
  }

  @Override
  public StoresAdapter get() {
    // The AppStyle is resolved on each call, and injectMembers returns the same adapter after its
    // injected members are set.
    return MembersInjectors.injectMembers(
        storesAdapterMembersInjector, new StoresAdapter(appStyleProvider.get()));
  }

  public static Factory<StoresAdapter> create(
      MembersInjector<StoresAdapter> storesAdapterMembersInjector,
      Provider<AppStyle> appStyleProvider) {
    return new StoresAdapter_Factory(storesAdapterMembersInjector, appStyleProvider);
  }
}
