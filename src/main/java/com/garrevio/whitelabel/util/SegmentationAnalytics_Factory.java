/*
 * Builds SegmentationAnalytics instances for Dagger from three providers: the app, the user
 * details cache and the constants. The constructor and create() only store the providers, so no
 * dependency is resolved until get() is called.
 */
package com.garrevio.whitelabel.util;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SegmentationAnalytics_Factory implements Factory<SegmentationAnalytics> {
  private final Provider<WhitelabelApp> whitelabelAppProvider;

  private final Provider<UserDetailsCache> userDetailsCacheProvider;

  private final Provider<Constants> constantsProvider;

  public SegmentationAnalytics_Factory(Provider<WhitelabelApp> whitelabelAppProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider,
      Provider<Constants> constantsProvider) {
    this.whitelabelAppProvider = whitelabelAppProvider;
    this.userDetailsCacheProvider = userDetailsCacheProvider;
    this.constantsProvider = constantsProvider;
  }

  @Override
  public SegmentationAnalytics get() {
    // Each call resolves all three providers again and returns a new SegmentationAnalytics,
    // passing the values in the order its constructor expects.
    return new SegmentationAnalytics(whitelabelAppProvider.get(), userDetailsCacheProvider.get(), constantsProvider.get());
  }

  public static Factory<SegmentationAnalytics> create(Provider<WhitelabelApp> whitelabelAppProvider,
      Provider<UserDetailsCache> userDetailsCacheProvider, Provider<Constants> constantsProvider) {
    // Does the same as calling the constructor; it wraps the given providers without resolving
    // them.
    return new SegmentationAnalytics_Factory(whitelabelAppProvider, userDetailsCacheProvider, constantsProvider);
  }
}
