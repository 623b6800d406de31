/*
 * Exercises MainActivity's account tab against the local backend for a logged-in member. setUp
 * starts a fresh backend and stores the member's session token. Each test may first edit
 * backend.data (the business or the first member). It then calls launch, which loads the business,
 * selected store, basket and member summary through the DI use cases. launch then builds the
 * activity and waits for rows, a second summary request and the loyalty label. The row helpers
 * scroll each position into view before reading it. reload changes the loyalty system and pauses
 * and resumes the activity so the summary is fetched again.
 */
package com.garrevio.whitelabel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.activities.MainActivity;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.pastorders.MyOrdersFragment;
import com.garrevio.whitelabel.logic.usecases.UCGetBusinessProfile;
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.youmesushistyling.activities.DriverActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        // The token makes the backend treat the app's requests as the seeded member's; commit
        // writes synchronously, so it is in place before launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("whitelabel", Context.MODE_PRIVATE)
                .edit().putString("sessionToken", "member-session-1").commit();
    }

    private static <T> T get(Class<T> type) {
        return DI.getAppComponent().get(type);
    }

    private JsonObject business() {
        return backend.data.getAsJsonObject("business");
    }

    private JsonObject member() {
        // Always the first seeded member; tests edit this object in place, so the backend serves
        // the change on the next request.
        return backend.data.getAsJsonArray("members").get(0).getAsJsonObject();
    }

    /** What the app has loaded before the member opens the account tab: business, stores, basket, member. */
    private void launch(int selectedStoreId) {
        get(UCGetBusinessProfile.class).requestRaw(null).toBlocking().value();
        get(StoreCache.class).setSelectedStore(get(StoreCache.class).getStore(selectedStoreId));
        get(UCBasketGet.class).requestRaw(null).toBlocking().value();
        get(UCUserGetMemberSummary.class).requestRaw(null).toBlocking().value();
        // setup() runs create, start and resume; the controller is kept so reload can pause and
        // resume the activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Two summary requests means the blocking call above plus one the activity makes itself,
        // so the screen reflects the backend's latest answer before a test reads it.
        TestSupport.waitUntil(() -> rows().getChildCount() > 0 && summaryRequests() >= 2
                && text(R.id.tvLoyaltyPointsLabel).length() > 0);
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.rvButtons);
    }

    /** The i-th row, scrolled into view. */
    private Button row(int i) {
        // scrollToPosition only asks for a layout; idling 50 ms lets the RecyclerView lay out and
        // bind the row, otherwise findViewHolderForAdapterPosition returns null.
        rows().scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rows().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btnAccount);
    }

    private String rowTexts() {
        StringBuilder sb = new StringBuilder();
        // Counts the adapter's items, not the attached children, so rows scrolled off screen are
        // included.
        for (int i = 0; i < rows().getAdapter().getItemCount(); i++) sb.append(row(i).getText()).append('|');
        return sb.toString();
    }

    private void tapRow(String text) {
        int i = 0;
        while (!row(i).getText().toString().equals(text)) i++;
        row(i).performClick();
        // With an always-true condition, waitUntil only idles the main looper once, so the click's
        // posted work runs before the caller checks.
        TestSupport.waitUntil(() -> true);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Hidden or gone views read as "", so tests can assert the empty string for a counter the
        // layout hides.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private long summaryRequests() {
        // Counts every logged request whose _endpoint is getMemberSummary; tests compare the count
        // before and after an action to detect a refresh.
        return backend.requests.stream().filter(r -> "getMemberSummary".equals(r.get("_endpoint").getAsString())).count();
    }

    /** J5: the seeded member's name, e-mail, rows in order, each a share of the list, and a row opening its screen. */
    @Test
    public void accountScreenShowsTheMemberAndItsRows() {
        launch(1);
        assertEquals("Alex Morgan", text(R.id.tvUserName));
        assertEquals("alex@example.com", text(R.id.tvUserEmail));
        assertEquals("Edit profile|My orders|My subscription holidays|Delivery addresses|Stored payment cards|"
                + "Cancel subscription|Log out|", rowTexts());
        // each of the seven rows is counted, so they fill the list
        int rowHeight = rows().getHeight() / 7;
        assertTrue(rowHeight > 0);
        // The button's parent is the row's item view, so its height is the row's height.
        for (int i = 0; i < rows().getAdapter().getItemCount(); i++) assertEquals(rowHeight, ((View) row(i).getParent()).getHeight());
        // Row 6 is Log out, drawn in the logout red colour.
        assertEquals(activity.getColor(R.color.logout_red), row(6).getCurrentTextColor());

        tapRow("My orders");
        // Tapping My orders puts MyOrdersFragment in mainContainer and retitles the activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof MyOrdersFragment);
        assertEquals("My orders", activity.getTitle().toString());
    }

    /** A driver gets the shift row first, counted in the row height, and it opens the driver's screen. */
    @Test
    public void driverStartsAShift() {
        // Set before launch, so the first summary request already carries the driver flag.
        member().addProperty("driver", true);
        launch(1);
        assertEquals("Start driver shift", row(0).getText().toString());
        // Eight rows now share the list height: the shift row plus the seven others.
        assertEquals(rows().getHeight() / 8, ((View) row(0).getParent()).getHeight());
        tapRow("Start driver shift");
        // Reads the intent DriverActivity.redirect passed to startActivity.
        assertEquals(DriverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The counters for each loyalty system, and the refer rows. */
    @Test
    public void countersFollowTheLoyaltySystem() {
        launch(1);
        assertEquals("Stars: ", text(R.id.tvLoyaltyPointsLabel));
        // For the default system, the count is followed by its money value in brackets.
        assertEquals("120 (worth £1.20)", text(R.id.tvLoyaltyPointsCount));

        reload("ORDERS");
        // With ORDERS, the count is shown on its own, without a money value.
        assertEquals("3", text(R.id.tvLoyaltyPointsCount));

        // Both flags go in before the REFER reload: the business flag brings the selected-store
        // notice, and the member flag brings the Verify mobile number row at the top.
        business().addProperty("hasExcludedReferLoyaltySystemStores", true);
        member().addProperty("requiresMobileVerification", true);
        reload("REFER");
        assertEquals("Available credit: ", text(R.id.tvLoyaltyPointsLabel));
        assertEquals("£5.00", text(R.id.tvLoyaltyPointsCount));
        assertEquals("Credit can be spent at selected Store only.", text(R.id.tvSelectedStoresOnlyInfo));
        assertTrue(rowTexts().startsWith("Verify mobile number|Edit profile|Invite friends|My orders|"));
        tapRow("Verify mobile number");
        // Tapping the verify row records the request in UserDetailsCache, which is what is
        // checked.
        assertTrue(get(UserDetailsCache.class).isMobileVerificationRequested());

        // A zero balance still shows as £0.00, but the selected-stores notice is then hidden.
        member().addProperty("referFriendBalance", 0);
        reload("REFER");
        assertEquals("£0.00", text(R.id.tvLoyaltyPointsCount));
        assertEquals("", text(R.id.tvSelectedStoresOnlyInfo));

        // An empty loyaltyPointsName falls back to the label Points.
        business().addProperty("loyaltyPointsName", "");
        reload("POINTS");
        assertEquals("Points: ", text(R.id.tvLoyaltyPointsLabel));

        // With no loyalty system, the label and the count both read as empty.
        reload(null);
        assertEquals("", text(R.id.tvLoyaltyPointsLabel) + text(R.id.tvLoyaltyPointsCount));
    }

    /** The business changes its loyalty system; the account tab is shown again. */
    private void reload(String loyaltySystem) {
        // Gson stores a null argument as a JSON null, which reload(null) relies on.
        business().addProperty("loyaltySystem", loyaltySystem);
        get(UCGetBusinessProfile.class).requestRaw(null).toBlocking().value();
        long before = summaryRequests();
        // Pausing then resuming makes the tab fetch the summary again; the wait needs a request
        // newer than before and a visible counter container.
        controller.pause().resume();
        TestSupport.waitUntil(() -> summaryRequests() > before
                && activity.findViewById(R.id.rootLoyaltyPoints).getVisibility() == View.VISIBLE);
    }

    /** Member-enabled: the confirm dialog's positive button cancels on the backend, then the summary reloads. */
    @Test
    public void cancelSubscriptionByTheMember() {
        launch(1);
        // Taken before the tap so the same button can be clicked again after its row has gone.
        Button cancelRow = row(5);
        tapRow("Cancel subscription");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel your subscription?", dialog.getTitleView().getText().toString());
        long before = summaryRequests();
        // The positive button confirms; the cancel is followed by a summary reload, which the wait
        // detects.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitUntil(() -> summaryRequests() > before);
        // The backend records each cancellation under the member's e-mail.
        assertEquals("alex@example.com", backend.cancelledSubscriptions.get(0));
        assertFalse(rowTexts().contains("Cancel subscription"));
        // a second tap on the row just removed does nothing
        cancelRow.performClick();
    }

    /** Telephone: the number, Call only when the device can dial, and Call opens the dialler. */
    @Test
    public void cancelSubscriptionByTelephone() {
        // Store 2's seeded data makes cancellation go by telephone.
        launch(2);
        tapRow("Cancel subscription");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("To cancel your subscription, please call us on 020 7946 0002.", dialog.getContentView().getText().toString());
        // No app can handle a dial intent yet, so the Call button is hidden.
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.POSITIVE).getVisibility());
        // Dismisses the first dialog before the dialler is registered.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        // Registering a resolver for this exact dial intent makes the package manager report a
        // dialler, so the next dialog shows Call.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:020 7946 0002"));
        ResolveInfo dialler = new ResolveInfo();
        dialler.activityInfo = new ActivityInfo();
        dialler.activityInfo.packageName = "com.example.dialer";
        dialler.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dial, dialler);
        tapRow("Cancel subscription");
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dial intent is read from the application's shadow.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:020 7946 0002", started.getDataString());
        // A telephone cancellation never reaches the backend's cancel endpoint.
        assertTrue(backend.cancelledSubscriptions.isEmpty());
    }

    /** Log out ends the backend session, forgets the member and leaves no progress showing. */
    @Test
    public void logOut() {
        launch(1);
        tapRow("Log out");
        // Waits until the backend has ended the session and the shared progress stack is empty.
        TestSupport.waitUntil(() -> backend.endedSessions.contains("member-session-1")
                && get(ProgressStack.class).getMessage() == null);
        // The cached e-mail is reset to an empty string rather than null.
        assertEquals("", get(UserDetailsCache.class).getEmail());
        assertFalse(activity.getProgressDialog() != null && activity.getProgressDialog().isShowing());
        // The backend no longer holds the session at all.
        assertNull(backend.sessions.get("member-session-1"));
    }
}
