package com.garrevio.whitelabel.logic.usecases;

/** Restores a member's session. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCRestoreSession {
}
