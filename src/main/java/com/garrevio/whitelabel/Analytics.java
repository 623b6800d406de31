package com.garrevio.whitelabel;

import android.util.Log;

/** Screen hits, written to the log. */
public final class Analytics {

    public void screenHit(String screenName) {
        Log.i("Analytics", "screen " + screenName);
    }
}
