/*
 * Checks that StartActivity, set up against a freshly started local backend, fills its order-type
 * container with one button per order type in the seeded order.
 */
package com.garrevio.whitelabel;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.LinearLayout;

import com.garrevio.whitelabel.activities.startactivity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before each test so every run begins with fresh seeded data; startBackend stops any
        // server an earlier test left on the port.
        TestSupport.startBackend();
    }

    /** J1: the launcher loads the business and its stores and lists their order types. */
    @Test
    public void launcherShowsTheOrderTypesTheStoresOffer() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The container fills asynchronously and may not exist yet, so the main looper is driven
        // until it holds at least one button.
        TestSupport.waitUntil(() -> {
            LinearLayout container = activity.findViewById(R.id.llOrderTypesContainer);
            return container != null && container.getChildCount() > 0;
        });
        LinearLayout container = activity.findViewById(R.id.llOrderTypesContainer);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            labels.append(((Button) container.getChildAt(i)).getText()).append('|');
        }
        // Each label is followed by '|', so the trailing separator is expected, and a missing or
        // extra button changes the string.
        assertEquals("Delivery|Collection|Order To Your Table|Order from Room|Book a Table|Order To Sunbed|", labels.toString());
    }
}
