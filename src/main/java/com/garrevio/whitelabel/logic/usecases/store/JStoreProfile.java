package com.garrevio.whitelabel.logic.usecases.store;

import androidx.annotation.Keep;

import com.garrevio.whitelabel.models.business.Store;

/** A store's profile as setUserLocation sends it: the whole store. */
@Keep
public final class JStoreProfile extends Store {
}
