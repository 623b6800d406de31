/*
 * Drives a full start-up under Robolectric with native graphics on a fixed-size screen, pausing on
 * each page until it has drawn content. waitForChildren polls through TestSupport until a view
 * group is shown with children. It then gives the main looper one more second so queued layout
 * work settles. save then draws the window's decor view into a bitmap. Before MainActivity is
 * built, a session token is written and the member summary is loaded so the account screen opens
 * as for a logged-in member.
 */
package com.garrevio.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.activities.startactivity.StartActivity;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.stubs.stripe.StripeBackendEndpoints;
import com.garrevio.stubs.stripe.StripeStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The README's start command, not part of the test suite: launches the app under Robolectric
 * against the backend and Stripe stand-ins, goes from the order-method page to the store list and to the
 * member's account screen, and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void run() throws IOException {
        // Both servers are running and registered before any activity is built, since setup()
        // already makes the activity start loading.
        StripeBackendEndpoints.register(TestSupport.startBackend(), StripeStandIn.start());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LinearLayout orderTypes = waitForChildren(start, R.id.llOrderTypesContainer);
        save(start, "start");

        // Child 0 is the first order type; with the seeded data StartTest shows it is Delivery,
        // which moves the pager to the store list.
        orderTypes.getChildAt(0).performClick();
        waitForChildren(start, R.id.rvStores);
        save(start, "store-list");

        RuntimeEnvironment.getApplication().getSharedPreferences("whitelabel", Context.MODE_PRIVATE)
                .edit().putString("sessionToken", "member-session-1").commit();
        // As after a log in: the member's details are cached before the account screen opens.
        AtomicBoolean loggedIn = new AtomicBoolean();
        // loggedIn::set receives the boolean the request reports, so the wait below ends only on
        // success; a failure keeps it false until waitUntil gives up after ten seconds.
        DI.getAppComponent().get(UCUserGetMemberSummary.class).requestAsync(null).subscribe(loggedIn::set, true, () -> { });
        TestSupport.waitUntil(loggedIn::get);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForChildren(main, R.id.rvButtons);
        save(main, "account");
    }

    private static <T extends android.view.ViewGroup> T waitForChildren(Activity activity, int id) {
        TestSupport.waitUntil(() -> {
            android.view.ViewGroup group = activity.findViewById(id);
            return group != null && group.isShown() && group.getChildCount() > 0;
        });
        // The extra second of looper time lets posted work such as layout and row binding finish
        // after the first child appears, so the screenshot shows a complete page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Looked up again because the lambda above can only return a boolean.
        return activity.findViewById(id);
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, set by the 411x891 dp qualifier; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; if the folder can't be made, the FileOutputStream below
        // throws an IOException.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // The quality argument has no effect on lossless PNG; try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
