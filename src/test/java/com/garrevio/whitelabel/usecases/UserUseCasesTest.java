/*
 * Runs the location, push-token and password-reset use cases against the backend server with the
 * launcher started, so each dialog they raise is seen by showing(). Tests check what the use cases
 * cache in the user details, store cache and dismissed campaigns. They also check the requests and
 * sessions the backend recorded, and the dialog texts. Several tests run calls in sequence, where
 * a later call depends on state an earlier one left.
 */
package com.garrevio.whitelabel.usecases;

import static com.garrevio.whitelabel.usecases.UcSupport.get;
import static com.garrevio.whitelabel.usecases.UcSupport.run;
import static com.garrevio.whitelabel.usecases.UcSupport.showing;
import static com.garrevio.whitelabel.usecases.UcSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.stubs.backend.BackendServer;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.TestSupport;
import com.garrevio.whitelabel.fragments.deeplink.DismissedCampaignProvider;
import com.garrevio.whitelabel.logic.usecases.user.UCUserRegisterFCM;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSendPasswordResetCode;
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** J6, J7, J8 against the backend stand-in, with the launcher showing their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UserUseCasesTest {
    private BackendServer backend;
    private UserDetailsCache user;
    private StoreCache storeCache;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
        // The launcher starts before any use case runs, because their dialogs only show once an
        // activity has resumed.
        UcSupport.startActivity();
        user = get(UserDetailsCache.class);
        storeCache = get(StoreCache.class);
    }

    private boolean setLocation(UCUserSetLocation.Request request) {
        // Returns the use case's Boolean; run gives null only when the error path fired.
        return run(get(UCUserSetLocation.class), request);
    }

    private List<Integer> storeIdsByDistance() {
        return storeCache.getStoresByDistance().stream().map(s -> s.storeId).collect(Collectors.toList());
    }

    /** J6: a postcode caches the location and stores by distance; its area's campaign is offered till dismissed. */
    @Test
    public void postcodeCachesStoresAndOffersTheAreasCampaign() {
        // This postcode resolves to latitude 51.5246 and longitude -0.0786 and orders the stores
        // 1, 2, 3, 4 by distance. Of the two stores checked, only store 1 has the user inside its
        // delivery radius.
        assertTrue(setLocation(UCUserSetLocation.createRequest("E1 6AN", true)));
        assertEquals(List.of(51.5246, -0.0786), List.of(user.latitude, user.longitude));
        assertEquals("E1 6AN", user.postcodeForSearching);
        assertEquals(List.of(1, 2, 3, 4), storeIdsByDistance());
        assertTrue(storeCache.getStore(1).isUserInStoreDeliveryRadius());
        assertFalse(storeCache.getStore(4).isUserInStoreDeliveryRadius());

        assertEquals(List.of("Free delivery from Shoreditch this week!"), showing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertArrayEquals(new Integer[]{7}, get(DismissedCampaignProvider.class).getDismissedCampaignIds());
        assertTrue(setLocation(UCUserSetLocation.createRequest("E1 6AN", true)));
        assertEquals(List.of(), showing());
    }

    /** J6: coordinates, longitude first, give the stores nearest that point. */
    @Test
    public void coordinatesCacheThePointAndItsNearestStores() {
        // Longitude comes first: (-0.124, 51.5117) caches latitude 51.5117 and longitude -0.124,
        // and reorders the stores to 2, 1, 4, 3.
        assertTrue(setLocation(UCUserSetLocation.createRequest(-0.124, 51.5117)));
        assertEquals(List.of(51.5117, -0.124), List.of(user.latitude, user.longitude));
        assertEquals(List.of(2, 1, 4, 3), storeIdsByDistance());
        assertEquals(List.of(), showing());
    }

    /** J6: an unknown postcode and one out of range drop the location data and show their dialogs. */
    @Test
    public void failedLocationsClearStoreDataAndShowTheirDialogs() {
        // A valid postcode first fills the location data, so the failing one can be seen to clear
        // it and blank the search postcode.
        assertTrue(setLocation(UCUserSetLocation.createRequest("E1 6AN")));
        assertFalse(setLocation(UCUserSetLocation.createRequest("ZZ9 9ZZ")));
        assertFalse(storeCache.hasStoresUserLocationData());
        assertEquals("", user.postcodeForSearching);
        // A postcode outside the range gives the destination dialog. Both error dialogs stay
        // shown, in the order they were raised.
        assertFalse(setLocation(UCUserSetLocation.createRequest("EH1 1YZ")));
        assertEquals(List.of(text(R.string.dialog_error_invalid_postcode_body_UK), text(R.string.startup_error_destination_body_UK)), showing());
    }

    /** J7: the accepted token is cached, kept for the session and sent by J6 as registerId. */
    @Test
    public void acceptedPushTokenIsSentWithTheNextLocation() {
        assertTrue(run(get(UCUserRegisterFCM.class), "fcm-token-7"));
        assertEquals("fcm-token-7", user.getFcmToken());
        // The session token the app saved keys the backend's session record, which must now hold
        // the token as registerId.
        String session = get(SharedPreferences.class).getString("sessionToken", null);
        assertEquals("fcm-token-7", BackendServer.str(backend.sessions.get(session), "registerId"));
        assertTrue(setLocation(UCUserSetLocation.createRequest("E1 6AN")));
        // The last recorded request is the location call, and it carries the cached token as
        // registerId.
        JsonObject sent = backend.requests.get(backend.requests.size() - 1);
        assertEquals("fcm-token-7", BackendServer.str(sent, "registerId"));
    }

    /** A backend that no longer serves this app version gets no result, only the update dialog. */
    @Test
    public void tooOldAppGetsTheUpdateDialog() {
        // No app version can reach Integer.MAX_VALUE, so the backend refuses the call and no token
        // is cached.
        backend.minAppVersion = Integer.MAX_VALUE;
        assertFalse(run(get(UCUserRegisterFCM.class), "fcm-token-7"));
        assertNull(user.getFcmToken());
        assertEquals(List.of(text(R.string.dialog_update_required_body)), showing());
    }

    /** J8: with a fresh nonce, a known username is cached, an unknown one gets the dialog. */
    @Test
    public void resetCodeForKnownAndUnknownUsernames() {
        // A known username is cached as the user's email, and the backend now holds a reset code
        // for it.
        assertTrue(run(get(UCUserSendPasswordResetCode.class), "alex@example.com"));
        assertEquals("alex@example.com", user.getEmail());
        assertTrue(backend.resetCodes.containsKey("alex@example.com"));
        assertEquals(List.of(), showing());

        assertFalse(run(get(UCUserSendPasswordResetCode.class), "nobody@example.com"));
        // An unknown username leaves the cached email unchanged and shows the unknown-email dialog
        // instead.
        assertEquals("alex@example.com", user.getEmail());
        assertEquals(List.of(text(R.string.forgot_password_email_unknown_body)), showing());
    }
}
