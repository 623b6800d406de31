package com.garrevio.whitelabel.logic.usecases;

/** Looks up the store page of a newer app version. */
public final class UCGetVersionUrl {
}
