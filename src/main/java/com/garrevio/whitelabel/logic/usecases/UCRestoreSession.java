package com.garrevio.whitelabel.logic.usecases;

/** Restores a member's session. */
public final class UCRestoreSession {
}
