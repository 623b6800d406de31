package com.garrevio.whitelabel.logic.usecases.orders;

/** Loads the member's past orders. */
public final class UCMyOrdersGet {
}
