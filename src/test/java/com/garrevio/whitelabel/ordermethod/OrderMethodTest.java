/*
 * Drives the order-method buttons of StartActivity against the local backend and checks what each
 * leads to: which store the backend session selects, whether MainActivity starts and how often,
 * the basket wipe, error handling, the table-store picker and the booking page. Each test starts a
 * fresh backend and may edit its stores first. It then builds the activity and taps a button by
 * its label. Results come from the activity's shadow, the backend's recorded sessions and
 * requests, and the DI singletons.
 */
package com.garrevio.whitelabel.ordermethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.activities.startactivity.fragments.order_method.OrderMethodFlowFragment;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.categories.ItemCache;
import com.garrevio.whitelabel.views.SimpleWebViewDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J3 and J4: the order-method buttons, through StartActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderMethodTest {
    private BackendServer backend;
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
    }

    /** Leaves the backend with this one seeded store and returns it for changes. */
    private JsonObject onlyStore(int storeId) {
        // The seeded list is replaced by one holding only this store; it is the same object placed
        // in backend.data, so a test's edits reach the backend.
        JsonObject store = backend.store(storeId);
        JsonArray stores = new JsonArray();
        stores.add(store);
        backend.data.add("stores", stores);
        return store;
    }

    private void startAndTap(String label) {
        start();
        tap(label);
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // pause and resume.
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
    }

    private void tap(String label) {
        // The buttons appear only once the business and stores have loaded.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.llOrderTypesContainer) != null
                && ((LinearLayout) activity.findViewById(R.id.llOrderTypesContainer)).getChildCount() > 0);
        LinearLayout container = activity.findViewById(R.id.llOrderTypesContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            Button button = (Button) container.getChildAt(i);
            // There is no break, so every button with the label is clicked.
            if (button.getText().toString().equals(label)) button.performClick();
        }
        // Runs the click's posted work before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForMainActivity() {
        // peek waits without consuming; get then removes the intent, so a later peek sees only a
        // second start.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    private JsonObject selectedOnBackend() {
        // The app's stored session token decides which backend session holds the selected store.
        String token = prefs().getString("sessionToken", null);
        return backend.sessions.get(token).getAsJsonObject("selectedStore");
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("whitelabel", Context.MODE_PRIVATE);
    }

    private OrderMethodFlowFragment orderMethodFragment() {
        // Found among the activity's fragments by type; the test fails if the page is not there.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderMethodFlowFragment) return (OrderMethodFlowFragment) f;
        }
        throw new AssertionError("no order-method page");
    }

    @Test
    public void singleCollectingStoreIsSelectedAndMainActivityOpens() {
        onlyStore(1);
        startAndTap("Collection");
        waitForMainActivity();
        assertEquals(1, selectedOnBackend().get("storeId").getAsInt());
    }

    /** Back from another app, a tap opens one MainActivity, not one per resume. */
    @Test
    public void pageResumedAgainOpensMainActivityOnce() {
        onlyStore(1);
        start();
        // A pause and resume before the tap, as after returning from another app.
        controller.pause().resume();
        tap("Collection");
        waitForMainActivity();
        // With the one MainActivity intent consumed, no second start is queued.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void deliveryGoesToTheStoreListWhereATapOpensMainActivity() {
        startAndTap("Delivery");
        // Page 1 of the start pager is the store list.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.startPager)).getCurrentItem());
        RecyclerView rows = activity.findViewById(R.id.rvStores);
        TestSupport.waitUntil(() -> rows.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        // Each row is a TextView holding a store's name.
        for (int i = 0; i < rows.getChildCount(); i++) names.append(((TextView) rows.getChildAt(i)).getText()).append('|');
        // Only store 1 delivers and is open: 2 and 3 don't deliver, 4 is on holiday.
        assertEquals("Shoreditch|", names.toString());
        // back from another app the list is set again; a tap before its next layout is ignored
        controller.pause().resume();
        rows.getChildAt(0).performClick();
        // Idling lets the list lay out again, so the second click is the one that selects.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        waitForMainActivity();
        assertEquals(1, selectedOnBackend().get("storeId").getAsInt());
        // The selected store is also flagged for delivery.
        assertTrue(selectedOnBackend().get("forDelivery").getAsBoolean());
    }

    /** The member's seeded basket holds an item of menu group 1. */
    @Test
    public void basketOfAnotherMenuGroupIsWipedBeforeMainActivity() {
        // The only store is moved to menu group 2, so it no longer matches the basket's item.
        onlyStore(1).addProperty("menuGroupId", 2);
        prefs().edit().putString("sessionToken", "member-session-1").commit();
        boolean[] loaded = {false};
        // Loads the member's basket into the app before the start page opens; ok is the boolean
        // the request reports.
        DI.getAppComponent().get(UCBasketGet.class).requestAsync(null).subscribe(ok -> loaded[0] = ok, false, () -> { });
        TestSupport.waitUntil(() -> loaded[0]);
        // An entry is added to ItemCache so the test can see that cache cleared as well.
        DI.getAppComponent().get(ItemCache.class).items.add(new JsonObject());
        startAndTap("Collection");
        waitForMainActivity();
        // The basket is emptied both in the app and in the backend session.
        assertEquals(0, DI.getAppComponent().get(Basket.class).basketItemsArray.length);
        assertTrue(DI.getAppComponent().get(ItemCache.class).items.isEmpty());
        assertEquals(0, backend.sessions.get("member-session-1").getAsJsonObject("basket").getAsJsonArray("items").size());
    }

    @Test
    public void refusedLocationPostsTheErrorAndOpensNothing() {
        // With this postcode the location step is refused.
        onlyStore(1).addProperty("postCode", "ZZ9 9ZZ");
        startAndTap("Collection");
        OrderMethodFlowFragment fragment = orderMethodFragment();
        // The error is given to the view model's progress message, while the shared ProgressStack
        // stays empty.
        TestSupport.waitUntil(() -> fragment.getViewModel().getViewState().getValue().getShowProgressMessage() != null);
        assertEquals("Error occurred, please try again.", fragment.getViewModel().getViewState().getValue().getShowProgressMessage());
        assertNull(DI.getAppComponent().get(ProgressStack.class).getMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // No store is selected on the backend after the refusal.
        assertFalse(backend.requests.stream().anyMatch(r -> r.get("_endpoint").getAsString().equals("changeSelectedStore")));
    }

    /** A failed location request clears the progress; the network error dialog tells the user. */
    @Test
    public void failedLocationClearsTheProgress() {
        onlyStore(1);
        // The setUserLocation handler throws, so the app's location request fails.
        backend.handle("setUserLocation", body -> {
            throw new IllegalStateException("down");
        });
        startAndTap("Collection");
        TestSupport.waitUntil(() -> DI.getAppComponent().get(ProgressStack.class).getMessage() == null);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void tablePickSelectsTheStoreForTableServiceAndOpensMainActivity() {
        startAndTap("Order To Your Table");
        // The store picker is an AlertDialog held by a DialogFragment tagged storePicker.
        ListView list = ((AlertDialog) ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("storePicker")).getDialog()).getListView();
        // Only one store offers table service.
        assertEquals(1, list.getCount());
        assertEquals("Covent Garden", list.getItemAtPosition(0));
        // A null view at position 0 picks the first listed store.
        list.performItemClick(null, 0, 0);
        waitForMainActivity();
        assertEquals(2, selectedOnBackend().get("storeId").getAsInt());
        assertTrue(selectedOnBackend().get("tableService").getAsBoolean());
    }

    @Test
    public void bookingButtonShowsItsPageUntilThePageReportsCompletion() {
        startAndTap("Book a Table");
        // The booking page is a SimpleWebViewDialog in the page fragment's child fragment manager.
        SimpleWebViewDialog dialog = (SimpleWebViewDialog) orderMethodFragment().getChildFragmentManager()
                .findFragmentByTag("simpleWebViewDialog");
        View decor = dialog.requireDialog().getWindow().getDecorView();
        // The web view must have loaded the backend's booking page with an android platform
        // parameter.
        assertEquals("http://localhost:18080/booking?platform=android", shadowOf(find(decor, WebView.class)).getLastLoadedUrl());
        assertEquals("Book a Table", ((TextView) decor.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // onComplete is called as the page would call it on completion; after idling, the dialog
        // must be dismissed and detached.
        dialog.onComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    /**
     * Depth-first search for the first view of the type; returns null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
