package com.garrevio.whitelabel.logic.usecases.appstyle;

/** Checks for a newer app style. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCAppStyleCheckUpdate {
}
