package com.garrevio.whitelabel.logic.usecases.appstyle;

/** Checks for a newer app style. */
public final class UCAppStyleCheckUpdate {
}
