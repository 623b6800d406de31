/*
 * Latitude and longitude pair as doubles; Keep preserves the class through shrinking.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Keep;

@Keep
public final class JLocation {
    public double lat;
    public double lng;
}
