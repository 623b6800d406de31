package com.garrevio.whitelabel.logic.usecases;

/** Looks up the store page of a newer app version. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCGetVersionUrl {
}
