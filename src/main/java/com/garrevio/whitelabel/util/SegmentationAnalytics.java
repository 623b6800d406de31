/*
 * An analytics helper built from the application object, the user details cache and the app
 * constants, all passed to its one constructor.
 */
package com.garrevio.whitelabel.util;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.models.user.UserDetailsCache;

/** Sorts users into analytics segments. */
public final class SegmentationAnalytics {

    public SegmentationAnalytics(WhitelabelApp app, UserDetailsCache userDetailsCache, Constants constants) {
    }
}
