/*
 * Keeps dismissed campaign ids as strings in one preference set; dismiss adds an id to it, and
 * getDismissedCampaignIds reads the set back as integers.
 */
package com.garrevio.whitelabel.fragments.deeplink;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The campaigns the user asked not to be shown again, kept in the app's SharedPreferences. */
public final class DismissedCampaignProvider {
    private static final String KEY = "dismissedCampaignIds";
    private final SharedPreferences preferences;

    public DismissedCampaignProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Integer[] getDismissedCampaignIds() {
        Set<String> ids = preferences.getStringSet(KEY, new HashSet<>());
        return ids.stream().map(Integer::valueOf).toArray(Integer[]::new);
    }

    public void dismiss(int campaignId) {
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // adding; a repeated id leaves the set as it was.
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY, new HashSet<>()));
        ids.add(String.valueOf(campaignId));
        preferences.edit().putStringSet(KEY, ids).apply();
    }
}
