/*
 * Object graph of the app, built once in the package-private constructor and read through get and
 * inject. Each binding is a Provider stored in a map keyed by class. DoubleCheck providers create
 * their object on the first get() and return it afterwards, so nothing is made until asked for.
 * Providers refer to each other through local variables, so a binding must be declared before any
 * later one that uses it. The ContextStack, ProgressStack, caches and basket are single instances
 * shared by activities, use cases and view models.
 */
package com.garrevio.whitelabel.di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.StyleConstants;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.hostfragment.F1HostFragmentVM;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.hostfragment.F1HostFragmentVM_Factory;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype.F1OrderTypeFragmentVM;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype.F1OrderTypeFragmentVM_Factory;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.storefinder.F1ChooseStoreFragmentVM;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.storefinder.F1ChooseStoreFragmentVM_Factory;
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFragmentVM_Factory;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoresAdapter;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoresAdapter_Factory;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StorelistFlowFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StorelistFlowFragmentVM_Factory;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.fragments.checkout.address.CountryDataHelper;
import com.garrevio.whitelabel.fragments.deeplink.DismissedCampaignProvider;
import com.garrevio.whitelabel.logic.Api;
import com.garrevio.whitelabel.logic.Session;
import com.garrevio.whitelabel.logic.usecases.UCComingSoonSubmission;
import com.garrevio.whitelabel.logic.usecases.UCCreateStripeSubscription;
import com.garrevio.whitelabel.logic.usecases.UCGalleryGet;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.UCGetVersionUrl;
import com.garrevio.whitelabel.logic.usecases.UCRestoreSession;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.logic.usecases.appstyle.UCAppStyleCheckUpdate;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.items.UCItemGetCategories;
import com.garrevio.whitelabel.logic.usecases.orders.UCMyOrdersGet;
import com.garrevio.whitelabel.logic.usecases.orders.UCOrderVerifyPayment;
import com.garrevio.whitelabel.logic.usecases.stripe.UCGetStripeCustomer;
import com.garrevio.whitelabel.logic.usecases.stripe.UCUpdateStripeSource;
import com.garrevio.whitelabel.logic.usecases.subscription.UCCancelSubscription;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogout;
import com.garrevio.whitelabel.logic.usecases.user.UCUserPickBestStore;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSendPasswordResetCode;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.BasketUserDetailsCache;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.models.orders.OrdersCache;
import com.garrevio.whitelabel.models.user.MemberSummaryCache;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.GeocoderWrapper;
import com.garrevio.whitelabel.util.SegmentationAnalytics;
import com.garrevio.whitelabel.util.SegmentationAnalytics_Factory;
import com.garrevio.whitelabel.util.StripeSubscriptionsHelper;
import com.garrevio.whitelabel.util.StripeSubscriptionsHelper_Factory;
import com.garrevio.whitelabel.util.ViewModelFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's object graph, written in the form Dagger generates: one provider per type, singletons
 * through DoubleCheck, the generated factories for the types that have one.
 */
public final class AppComponent {
    /**
     * Keyed by raw class, so a generic type has one entry whatever its type argument, as
     * ContextStack does; binding a class again would replace its entry.
     */
    private final Map<Class<?>, Provider<?>> bindings = new HashMap<>();

    /**
     * Only providers are created here; no bound object is built until its first get.
     */
    AppComponent(WhitelabelApp app) {
        // The application already exists, so this provider only returns it, without DoubleCheck.
        Provider<WhitelabelApp> appProvider = bind(WhitelabelApp.class, () -> app);
        // One private preferences file, shared by Session, UserDetailsCache,
        // DismissedCampaignProvider and the host view model.
        Provider<SharedPreferences> preferencesProvider = bind(SharedPreferences.class,
                DoubleCheck.provider(() -> app.getSharedPreferences("whitelabel", Context.MODE_PRIVATE)));
        // Reads the base URL and business id from resources on its first get.
        Provider<Constants> constantsProvider = bind(Constants.class, DoubleCheck.provider(() -> new Constants(app)));
        Provider<AppStyle> appStyleProvider = bind(AppStyle.class, DoubleCheck.provider(AppStyle::new));
        bind(StyleConstants.class, DoubleCheck.provider(() -> new StyleConstants(appStyleProvider.get())));
        Provider<Analytics> analyticsProvider = bind(Analytics.class, DoubleCheck.provider(Analytics::new));
        // Not put in the map, so it is reachable only through UseCaseDependencies. That receives
        // it wrapped in a Lazy, and the Session is made on that Lazy's first get.
        Provider<Session> sessionProvider = DoubleCheck.provider(() -> new Session(preferencesProvider.get()));
        // Not in the map either. The Retrofit service is built, with the resource base URL, Gson
        // conversion and RxJava call adapters, the first time the dependency bundle is made.
        Provider<Api> apiProvider = DoubleCheck.provider(() -> new Retrofit.Builder()
                .baseUrl(constantsProvider.get().getBase())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class));
        // Raw-class key, which is why ActivityBase needs an unchecked cast to get it back typed.
        Provider<ContextStack<ActivityBase>> contextStackProvider = bind(ContextStack.class, DoubleCheck.provider(ContextStack::new));
        // Takes the same ContextStack instance the activities push themselves onto, so a refresh
        // finds the activity that is showing.
        Provider<ProgressStack> progressStackProvider = bind(ProgressStack.class,
                DoubleCheck.provider(() -> new ProgressStack(app.getResources(), contextStackProvider.get())));
        // One bundle shared by every use case built with dependencies.get(); it is given the same
        // ContextStack the activities use.
        Provider<UseCaseDependencies> dependencies = DoubleCheck.provider(() -> new UseCaseDependencies(
                apiProvider.get(), constantsProvider.get(), DoubleCheck.lazy(sessionProvider), contextStackProvider.get()));

        // The caches and basket below are singletons: a use case and a view model given the same
        // type, such as UCBasketClear and StorelistFlowFragmentVM with Basket, work on one object.
        Provider<BusinessProfile> businessProfileProvider = bind(BusinessProfile.class, DoubleCheck.provider(BusinessProfile::new));
        Provider<StoreCache> storeCacheProvider = bind(StoreCache.class, DoubleCheck.provider(StoreCache::new));
        Provider<UserDetailsCache> userDetailsCacheProvider = bind(UserDetailsCache.class,
                DoubleCheck.provider(() -> new UserDetailsCache(preferencesProvider.get())));
        Provider<Basket> basketProvider = bind(Basket.class, DoubleCheck.provider(Basket::new));
        Provider<BasketUserDetailsCache> basketUserDetailsCacheProvider = bind(BasketUserDetailsCache.class, DoubleCheck.provider(BasketUserDetailsCache::new));
        Provider<OrdersCache> ordersCacheProvider = bind(OrdersCache.class, DoubleCheck.provider(OrdersCache::new));
        Provider<ItemCache> itemCacheProvider = bind(ItemCache.class, DoubleCheck.provider(ItemCache::new));
        Provider<MemberSummaryCache> memberSummaryCacheProvider = bind(MemberSummaryCache.class, DoubleCheck.provider(MemberSummaryCache::new));
        Provider<StoreHelper> storeHelperProvider = bind(StoreHelper.class, DoubleCheck.provider(StoreHelper::new));
        bind(DismissedCampaignProvider.class, DoubleCheck.provider(() -> new DismissedCampaignProvider(preferencesProvider.get())));
        bind(CountryDataHelper.class, DoubleCheck.provider(() -> new CountryDataHelper(app)));
        // Built on the application, so a view model holding it keeps no activity.
        Provider<ResourceProvider> resourceProvider = bind(ResourceProvider.class, DoubleCheck.provider(() -> new ResourceProvider(app)));
        Provider<GeocoderWrapper> geocoderWrapperProvider = bind(GeocoderWrapper.class, DoubleCheck.provider(GeocoderWrapper::new));

        // Gets the same BusinessProfile and StoreCache singletons that the view models read.
        Provider<UCGetBusinessProfile> ucGetBusinessProfileProvider = bind(UCGetBusinessProfile.class, DoubleCheck.provider(() ->
                new UCGetBusinessProfile(dependencies.get(), businessProfileProvider.get(), storeCacheProvider.get())));
        Provider<UCUserSetLocation> ucUserSetLocationProvider = bind(UCUserSetLocation.class, DoubleCheck.provider(() -> new UCUserSetLocation(dependencies.get())));
        // Shares the StoreCache with the store list view model, which reads its order method.
        Provider<UCUserChangeSelectedStore> ucUserChangeSelectedStoreProvider = bind(UCUserChangeSelectedStore.class, DoubleCheck.provider(() ->
                new UCUserChangeSelectedStore(dependencies.get(), storeCacheProvider.get())));
        Provider<UCBasketGet> ucBasketGetProvider = bind(UCBasketGet.class, DoubleCheck.provider(() ->
                new UCBasketGet(dependencies.get(), basketProvider.get(), basketUserDetailsCacheProvider.get(), ordersCacheProvider.get())));
        Provider<UCBasketClear> ucBasketClearProvider = bind(UCBasketClear.class, DoubleCheck.provider(() -> new UCBasketClear(dependencies.get(), basketProvider.get())));
        Provider<UCUserRegisterFCM> ucUserRegisterFCMProvider = bind(UCUserRegisterFCM.class, DoubleCheck.provider(() -> new UCUserRegisterFCM(dependencies.get())));
        bind(UCUserSendPasswordResetCode.class, DoubleCheck.provider(() -> new UCUserSendPasswordResetCode(dependencies.get())));
        Provider<UCUserPickBestStore> ucUserPickBestStoreProvider = bind(UCUserPickBestStore.class, DoubleCheck.provider(() -> new UCUserPickBestStore(dependencies.get())));
        bind(UCUserGetMemberSummary.class, DoubleCheck.provider(() ->
                new UCUserGetMemberSummary(dependencies.get(), memberSummaryCacheProvider.get(), userDetailsCacheProvider.get())));
        bind(UCUserLogout.class, DoubleCheck.provider(() -> new UCUserLogout(dependencies.get(), userDetailsCacheProvider.get())));
        bind(UCCancelSubscription.class, DoubleCheck.provider(() -> new UCCancelSubscription(dependencies.get())));
        bind(UCOrderVerifyPayment.class, DoubleCheck.provider(() -> new UCOrderVerifyPayment(dependencies.get())));
        bind(UCUpdateStripeSource.class, DoubleCheck.provider(() -> new UCUpdateStripeSource(dependencies.get())));
        Provider<UCGetStripeCustomer> ucGetStripeCustomerProvider = bind(UCGetStripeCustomer.class, DoubleCheck.provider(() -> new UCGetStripeCustomer(dependencies.get())));
        Provider<UCCreateStripeSubscription> ucCreateStripeSubscriptionProvider = bind(UCCreateStripeSubscription.class,
                DoubleCheck.provider(() -> new UCCreateStripeSubscription(dependencies.get())));
        // Built with no dependencies, unlike the use cases above.
        bind(UCMyOrdersGet.class, DoubleCheck.provider(UCMyOrdersGet::new));
        // Unbound; only the store finder's factory receives it.
        Provider<UCComingSoonSubmission> ucComingSoonSubmissionProvider = DoubleCheck.provider(UCComingSoonSubmission::new);

        // Passed to its factory as is, not through DoubleCheck, together with the shared progress
        // and context stacks.
        bind(StripeSubscriptionsHelper.class, StripeSubscriptionsHelper_Factory.create(ucGetStripeCustomerProvider, ucCreateStripeSubscriptionProvider,
                storeCacheProvider, businessProfileProvider, ordersCacheProvider, progressStackProvider, contextStackProvider));
        bind(SegmentationAnalytics.class, SegmentationAnalytics_Factory.create(appProvider, userDetailsCacheProvider, constantsProvider));
        // MembersInjectors.noOp() gives the created adapter no field-injection step; the adapter
        // gets AppStyle through its constructor.
        bind(StoresAdapter.class, StoresAdapter_Factory.create(MembersInjectors.noOp(), appStyleProvider));

        // Keyed by view model class and handed to ViewModelFactory. It is not in bindings, so get
        // cannot reach a view model directly.
        Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModels = new HashMap<>();
        viewModels.put(OrderMethodFragmentVM.class, OrderMethodFragmentVM_Factory.create(MembersInjectors.noOp(), businessProfileProvider,
                storeHelperProvider, storeCacheProvider, userDetailsCacheProvider, ucUserSetLocationProvider, ucUserChangeSelectedStoreProvider,
                basketProvider, ucBasketClearProvider, itemCacheProvider, ucBasketGetProvider, progressStackProvider, resourceProvider));
        // Provider order follows StorelistFlowFragmentVM's constructor parameters, with
        // BusinessProfile last.
        viewModels.put(StorelistFlowFragmentVM.class, StorelistFlowFragmentVM_Factory.create(MembersInjectors.noOp(), storeCacheProvider,
                storeHelperProvider, userDetailsCacheProvider, ucUserSetLocationProvider, ucUserChangeSelectedStoreProvider, basketProvider,
                ucBasketClearProvider, itemCacheProvider, businessProfileProvider));
        // The four use cases created inline here are singletons of this entry only; they are not
        // bound, so nothing else in the graph shares them.
        viewModels.put(F1HostFragmentVM.class, F1HostFragmentVM_Factory.create(MembersInjectors.noOp(), businessProfileProvider,
                ucGetBusinessProfileProvider, DoubleCheck.provider(UCAppStyleCheckUpdate::new), DoubleCheck.provider(UCRestoreSession::new),
                DoubleCheck.provider(UCItemGetCategories::new), DoubleCheck.provider(UCGalleryGet::new), ucUserRegisterFCMProvider,
                DoubleCheck.provider(UCGetVersionUrl::new), analyticsProvider, preferencesProvider));
        viewModels.put(F1OrderTypeFragmentVM.class, F1OrderTypeFragmentVM_Factory.create(MembersInjectors.noOp(), geocoderWrapperProvider,
                analyticsProvider, storeCacheProvider, ucUserSetLocationProvider, userDetailsCacheProvider, businessProfileProvider,
                storeHelperProvider, ucBasketGetProvider, basketProvider, ucBasketClearProvider, itemCacheProvider));
        viewModels.put(F1ChooseStoreFragmentVM.class, F1ChooseStoreFragmentVM_Factory.create(MembersInjectors.noOp(), analyticsProvider,
                businessProfileProvider, ucUserSetLocationProvider, basketProvider, ucUserPickBestStoreProvider, itemCacheProvider,
                ucBasketClearProvider, ucComingSoonSubmissionProvider, ucUserChangeSelectedStoreProvider, storeCacheProvider,
                storeHelperProvider, geocoderWrapperProvider, userDetailsCacheProvider));
        // The map is complete before this provider first runs, since no get can happen until the
        // constructor has returned.
        bind(ViewModelFactory.class, DoubleCheck.provider(() -> new ViewModelFactory(viewModels)));
    }

    /**
     * Returns the provider it stored, so the local variable and the map entry are one object and
     * share one memoized instance.
     */
    private <T> Provider<T> bind(Class<?> type, Provider<T> provider) {
        bindings.put(type, provider);
        return provider;
    }

    /** The object the graph holds for the type. */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type) {
        // An unbound class gives a null map entry and so a NullPointerException here, whereas
        // inject reports the same case as IllegalStateException.
        return (T) bindings.get(type).get();
    }

    /** Fills each @Inject field of the target and of its superclasses, as Dagger's members injectors do. */
    public void inject(Object target) {
        // Walks from the runtime class up to, not including, Object, so @Inject fields declared in
        // a base class are filled too; interfaces are not visited.
        for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Inject.class)) continue;
                // Looked up by the field's declared type exactly. A field typed as a supertype of
                // a bound class, or as Provider<Foo>, finds no entry, since generic arguments are
                // not part of the key.
                Provider<?> provider = bindings.get(field.getType());
                if (provider == null) throw new IllegalStateException("No binding for " + field);
                try {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    // Each field gets provider.get(); a DoubleCheck binding gives its singleton.
                    field.set(target, provider.get());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
