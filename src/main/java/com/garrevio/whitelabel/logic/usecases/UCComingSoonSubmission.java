package com.garrevio.whitelabel.logic.usecases;

/** Sends a coming-soon sign-up. */
public final class UCComingSoonSubmission {
}
