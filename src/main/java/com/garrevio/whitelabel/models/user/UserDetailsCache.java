/*
 * Reads and writes the member's details, flags and device choices as keys in the given
 * SharedPreferences, so they outlive the process. Latitude, longitude and the search postcode stay
 * only in fields. The member summary call fills the member keys and logout removes them. Getters
 * fall back to an empty string, false or null when a key is absent.
 */
package com.garrevio.whitelabel.models.user;

import android.content.SharedPreferences;

import com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype.F1OrderType;

/** The user's details and choices, kept in the app's SharedPreferences; the location lives in memory. */
public final class UserDetailsCache {
    /**
     * Boxed so that null means no location is known; hasUserLocation needs both set.
     */
    public Double latitude;
    public Double longitude;
    public String postcodeForSearching;

    private final SharedPreferences preferences;

    public UserDetailsCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Keeps the member's details the backend sent. */
    public void setMemberDetails(String firstName, String lastName, String email, boolean driver, boolean requiresMobileVerification) {
        // One editor writes all five keys; apply() updates the in-memory values at once and writes
        // to disk in the background.
        preferences.edit()
                .putString("firstName", firstName)
                .putString("lastName", lastName)
                .putString("email", email)
                .putBoolean("driverLoggedIn", driver)
                .putBoolean("requiresMobileVerification", requiresMobileVerification)
                .apply();
    }

    /** Forgets the member's details, as after a log out. */
    public void clearMemberDetails() {
        // Also removes mobileVerificationRequested, so after a log out the name getters return an
        // empty string and every member flag reads false.
        preferences.edit().remove("firstName").remove("lastName").remove("email")
                .remove("driverLoggedIn").remove("requiresMobileVerification").remove("mobileVerificationRequested").apply();
    }

    public String getFirstName() {
        return preferences.getString("firstName", "");
    }

    public String getLastName() {
        return preferences.getString("lastName", "");
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    /**
     * Overwrites only the email, leaving the other member keys as they are.
     */
    public void setEmail(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public boolean isDriverLoggedIn() {
        return preferences.getBoolean("driverLoggedIn", false);
    }

    public boolean requiresMobileVerification() {
        return preferences.getBoolean("requiresMobileVerification", false);
    }

    /** Notes that the user asked to verify the mobile number. */
    public void requestMobileVerification() {
        // Stays true until clearMemberDetails removes it; no method here sets it back to false.
        preferences.edit().putBoolean("mobileVerificationRequested", true).apply();
    }

    public boolean isMobileVerificationRequested() {
        return preferences.getBoolean("mobileVerificationRequested", false);
    }

    public boolean areWeInFlow1() {
        return preferences.getBoolean("flow1", false);
    }

    public F1OrderType getOrderType() {
        String orderType = preferences.getString("f1OrderType", null);
        // Null when nothing is stored. A stored text that names no F1OrderType constant makes
        // valueOf throw IllegalArgumentException.
        return orderType != null ? F1OrderType.valueOf(orderType) : null;
    }

    public String getFcmToken() {
        // Null, not empty, when no token has been stored.
        return preferences.getString("fcmToken", null);
    }

    public void setFcmToken(String fcmToken) {
        preferences.edit().putString("fcmToken", fcmToken).apply();
    }

    public boolean hasPreviouslyOrdered() {
        return preferences.getBoolean("previouslyOrdered", false);
    }

    public void setLastSearchedPostCode(String postCode) {
        preferences.edit().putString("lastSearchedPostCode", postCode).apply();
    }

    public boolean hasNotificationTriggeredStartUp() {
        return preferences.getBoolean("notificationTriggeredStartUp", false);
    }

    public void setNotificationTriggeredStartUp(boolean triggered) {
        // Persisted, so the value survives a process restart until it is set false.
        preferences.edit().putBoolean("notificationTriggeredStartUp", triggered).apply();
    }

    public boolean hasUserLocation() {
        return latitude != null && longitude != null;
    }
}
