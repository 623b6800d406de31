package com.garrevio.whitelabel.logic.usecases.store;

import androidx.annotation.Keep;

/** What a store offers at the user's location. */
@Keep
public final class JStoreUserLocationData {
    public int storeId;
    /** Kilometres from the user. */
    public double distance;
    public boolean canDeliver;
}
