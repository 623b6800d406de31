/*
 * Checks the order-type labels that the order-method view model offers. They are built from a
 * business profile loaded once per test through the use case. setUp starts the backend and renames
 * store 3's first booking widget to "Reserve". It then waits for the profile and takes the view
 * model, store cache and profile from the same DI component, so a test can change a cached store
 * or the business id and see the effect on the next labels call. Each labels call requests the
 * ordering types, drains the main looper and joins the display strings from the view state.
 */
package com.garrevio.whitelabel.ordermethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFragmentVM;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderTypeHelper;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.logic.usecases.store.SubStoreOrderMethod;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.util.ViewModelFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 for one selected store, and the per-business rules, with the stores the backend sent. */
@RunWith(RobolectricTestRunner.class)
public class OrderTypesTest {
    private OrderMethodFragmentVM viewModel;
    private StoreCache storeCache;
    private BusinessProfile businessProfile;

    @Before
    public void setUp() {
        BackendServer backend = TestSupport.startBackend();
        // The backend data is edited before the profile request, so the loaded widget carries the
        // button name "Reserve" that every expectation below checks.
        backend.store(3).getAsJsonArray("bookingWidgets").get(0).getAsJsonObject().addProperty("buttonName", "Reserve");
        // A one-element array lets the lambda set the flag. It only turns true on a successful
        // result, so a failed load leaves waitUntil waiting.
        boolean[] loaded = {false};
        DI.getAppComponent().get(UCGetBusinessProfile.class).requestAsync(null).subscribe(ok -> loaded[0] = ok, false, () -> { });
        TestSupport.waitUntil(() -> loaded[0]);
        // Taken after the load has finished, so later calls read the loaded profile and stores.
        viewModel = DI.getAppComponent().get(ViewModelFactory.class).create(OrderMethodFragmentVM.class);
        storeCache = DI.getAppComponent().get(StoreCache.class);
        businessProfile = DI.getAppComponent().get(BusinessProfile.class);
    }

    private String labels(int storeId) {
        // Id 0 stands for no selected store and passes null, which asks for the business-wide
        // types used in businessRules.
        Store store = storeId == 0 ? null : storeCache.getStore(storeId);
        viewModel.getAllAvailableOrderingTypes(store);
        // The view state may be updated through the main looper, so it is drained before getValue
        // is read; otherwise the previous list could still be there.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder labels = new StringBuilder();
        for (OrderTypeHelper type : viewModel.getViewState().getValue().getOrderTypes()) {
            // Each label is followed by '|', so two types give "Collection|Reserve|" and an empty
            // list gives "".
            labels.append(type.getDisplayString()).append('|');
        }
        return labels.toString();
    }

    @Test
    public void selectedStoreOffersItsOwnMethodsSubStoresWidgetsAndCustomPlace() {
        // Delivery is offered only when the selected store delivers.
        assertEquals("Order from Room|Order to your room|Order to your sunbed|Reserve|Order To Sunbed|", labels(3));
        // An empty widget list means every store's widgets.
        assertEquals("Collection|Order To Your Table|Reserve|", labels(2));
        // This changes the cached store directly and the next labels call reads it again. The
        // pause removes "Order to your room" and "Order to your sunbed" while the other three
        // labels stay in their order.
        storeCache.getStore(3).orderPause = true;
        assertEquals("Order from Room|Reserve|Order To Sunbed|", labels(3));
        // Checks that the lowercase string "customplace" maps to the custom-place sub-store
        // method.
        assertEquals(SubStoreOrderMethod.CUSTOM_PLACE, SubStoreOrderMethod.Companion.getFromString("customplace"));
    }

    @Test
    public void businessRules() {
        // The business id decides which rules apply. The expectations per store id show which
        // types remain under it, e.g. store 4 keeps only "Reserve".
        businessProfile.businessId = 181;
        assertEquals("Collection|Order To Your Table|Reserve|", labels(2));
        assertEquals("Delivery|Collection|Reserve|", labels(1));
        assertEquals("Reserve|", labels(4));
        // Replacing store 1's location data with an empty object removes Delivery, leaving
        // Collection and Reserve.
        storeCache.getStore(1).setStoreUserLocationData(new JStoreUserLocationData());
        assertEquals("Collection|Reserve|", labels(1));
        businessProfile.businessId = 1051;
        // Store id 0 gives the labels for the business as a whole. Under 1051 Takeaway is listed
        // where 1103 lists Collection, and 1103 names the booking widget "Book a Table".
        assertEquals("Delivery|Takeaway|Order To Your Table|Order from Room|Reserve|Order To Sunbed|", labels(0));
        businessProfile.businessId = 1103;
        assertEquals("Delivery|Collection|Order To Your Table|Order from Room|Book a Table|Order To Sunbed|", labels(0));
    }
}
