/*
 * Checks that the app's DI graph can build its objects. The graph's ViewModelFactory must create
 * each listed view model. The order-method view model must see stores put into the shared
 * StoreCache. Each StoresAdapter lookup must give a new instance, and two helpers must resolve to
 * non-null objects.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModel;

import com.garrevio.whitelabel.activities.brewdog_flow.fragments.hostfragment.F1HostFragmentVM;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype.F1OrderTypeFragmentVM;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.storefinder.F1ChooseStoreFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StoresAdapter;
import com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first.StorelistFlowFragmentVM;
import com.garrevio.whitelabel.di.AppComponent;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.util.SegmentationAnalytics;
import com.garrevio.whitelabel.util.StripeSubscriptionsHelper;
import com.garrevio.whitelabel.util.ViewModelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ObjectGraphTest {

    /** J12: the generated factories build their objects inside the app's graph. */
    @Test
    public void factoriesBuildTheirObjectsFromTheGraph() {
        AppComponent component = DI.getAppComponent();
        ViewModelFactory factory = component.get(ViewModelFactory.class);
        for (Class<? extends ViewModel> type : Arrays.<Class<? extends ViewModel>>asList(
                StorelistFlowFragmentVM.class, F1HostFragmentVM.class, F1OrderTypeFragmentVM.class, F1ChooseStoreFragmentVM.class)) {
            // isInstance is false for null as well as for a wrong type, so a factory returning
            // null also fails here.
            assertTrue(type.isInstance(factory.create(type)));
        }

        // One store with collections is cached through the graph's StoreCache; the view model the
        // factory builds afterwards must return that very object, which shows the factory and the
        // component share one cache.
        Store store = new Store();
        store.hasCollections = true;
        component.get(StoreCache.class).setStores(Collections.singletonList(store));
        assertSame(store, factory.create(OrderMethodFragmentVM.class).isOnlyOneStoreDoingCollection());

        // Two lookups must give two different objects, so StoresAdapter must not be scoped as a
        // single instance.
        assertNotSame(component.get(StoresAdapter.class), component.get(StoresAdapter.class));
        assertTrue(component.get(StripeSubscriptionsHelper.class) != null && component.get(SegmentationAnalytics.class) != null);
    }
}
