package com.garrevio.whitelabel.logic.usecases;

/** Sends a coming-soon sign-up. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCComingSoonSubmission {
}
