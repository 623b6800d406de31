/*
 * Keeps the backend session token under one preferences key; use cases read it into requests and
 * replace it when a response carries one.
 */
package com.garrevio.whitelabel.logic;

import android.content.SharedPreferences;

/** The backend session token, kept in the app's SharedPreferences. */
public final class Session {
    private static final String KEY = "sessionToken";
    private final SharedPreferences preferences;

    public Session(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Null when no token is stored.
     */
    public String getSessionToken() {
        return preferences.getString(KEY, null);
    }

    /**
     * apply() writes to disk in the background.
     */
    public void setSessionToken(String sessionToken) {
        preferences.edit().putString(KEY, sessionToken).apply();
    }
}
