package com.garrevio.whitelabel.logic.usecases.orders;

/** Loads the member's past orders. Injected into the account screen; nothing calls it yet. */
public final class UCMyOrdersGet {
}
