/*
 * Builds a new F1HostFragmentVM on each get() call from a members injector and ten providers, all
 * stored once by the constructor or by create. get() resolves three dependencies at once and wraps
 * the other seven in Lazy handles that resolve on first use. It passes all ten to the view-model
 * constructor in a fixed order, then runs the members injector on the finished object before
 * returning it. The factory keeps no state besides the providers, so two view models share a
 * dependency only if its provider caches it.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.hostfragment;

import android.content.SharedPreferences;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl;
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession;
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate;
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.models.business.BusinessProfile;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class F1HostFragmentVM_Factory implements Factory<F1HostFragmentVM> {
  /**
   * Completes the view model after construction by filling whatever it injects outside the
   * constructor; get() only hands it an object whose constructor has already returned.
   */
  private final MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector;

  /**
   * Each provider field is read only inside get(); whether a dependency is shared between view
   * models is decided by that provider's own scoping, not by this factory.
   */
  private final Provider<BusinessProfile> businessProfileProvider;

  private final Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider;

  private final Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider;

  private final Provider<UCRestoreSession> ucRestoreSessionProvider;

  private final Provider<UCItemGetCategories> ucItemGetCategoriesProvider;

  private final Provider<UCGalleryGet> ucGalleryGetProvider;

  private final Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider;

  private final Provider<UCGetVersionUrl> ucGetVersionUrlProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Stores the arguments as given with no null checks, so a null provider is not caught here and
   * fails only when get() first touches it.
   */
  public F1HostFragmentVM_Factory(
      MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider,
      Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider,
      Provider<UCRestoreSession> ucRestoreSessionProvider,
      Provider<UCItemGetCategories> ucItemGetCategoriesProvider,
      Provider<UCGalleryGet> ucGalleryGetProvider,
      Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider,
      Provider<UCGetVersionUrl> ucGetVersionUrlProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.f1HostFragmentVMMembersInjector = f1HostFragmentVMMembersInjector;
    this.businessProfileProvider = businessProfileProvider;
    this.ucGetBusinessProfileProvider = ucGetBusinessProfileProvider;
    this.ucAppStyleCheckUpdateProvider = ucAppStyleCheckUpdateProvider;
    this.ucRestoreSessionProvider = ucRestoreSessionProvider;
    this.ucItemGetCategoriesProvider = ucItemGetCategoriesProvider;
    this.ucGalleryGetProvider = ucGalleryGetProvider;
    this.ucUserRegisterFCMProvider = ucUserRegisterFCMProvider;
    this.ucGetVersionUrlProvider = ucGetVersionUrlProvider;
    this.analyticsProvider = analyticsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Returns a new instance per call. BusinessProfile and six use cases go through
   * DoubleCheck.lazy, so each is fetched only when the view model first calls get() on its Lazy
   * and is then reused by that Lazy; a failure there surfaces inside the view model.
   * UCGetBusinessProfile, Analytics and SharedPreferences are resolved now, so if one of their
   * providers throws, the exception leaves this method and no view model is returned.
   */
  @Override
  public F1HostFragmentVM get() {
    // Arguments are positional: their order must match the F1HostFragmentVM constructor, and each
    // must stay a Lazy or a plain value as that parameter's type requires.
    return MembersInjectors.injectMembers(
        f1HostFragmentVMMembersInjector,
        new F1HostFragmentVM(
            DoubleCheck.lazy(businessProfileProvider),
            ucGetBusinessProfileProvider.get(),
            DoubleCheck.lazy(ucAppStyleCheckUpdateProvider),
            DoubleCheck.lazy(ucRestoreSessionProvider),
            DoubleCheck.lazy(ucItemGetCategoriesProvider),
            DoubleCheck.lazy(ucGalleryGetProvider),
            DoubleCheck.lazy(ucUserRegisterFCMProvider),
            DoubleCheck.lazy(ucGetVersionUrlProvider),
            analyticsProvider.get(),
            sharedPreferencesProvider.get()));
  }

  /**
   * Static alternative to the constructor with the same parameters in the same order; it returns
   * the Factory interface type, so callers do not depend on this class.
   */
  public static Factory<F1HostFragmentVM> create(
      MembersInjector<F1HostFragmentVM> f1HostFragmentVMMembersInjector,
      Provider<BusinessProfile> businessProfileProvider,
      Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider,
      Provider<UCAppStyleCheckUpdate> ucAppStyleCheckUpdateProvider,
      Provider<UCRestoreSession> ucRestoreSessionProvider,
      Provider<UCItemGetCategories> ucItemGetCategoriesProvider,
      Provider<UCGalleryGet> ucGalleryGetProvider,
      Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider,
      Provider<UCGetVersionUrl> ucGetVersionUrlProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new F1HostFragmentVM_Factory(
        f1HostFragmentVMMembersInjector,
        businessProfileProvider,
        ucGetBusinessProfileProvider,
        ucAppStyleCheckUpdateProvider,
        ucRestoreSessionProvider,
        ucItemGetCategoriesProvider,
        ucGalleryGetProvider,
        ucUserRegisterFCMProvider,
        ucGetVersionUrlProvider,
        analyticsProvider,
        sharedPreferencesProvider);
  }
}
