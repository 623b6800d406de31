package com.garrevio.whitelabel.logic.usecases.items;

/** Loads the menu categories. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCItemGetCategories {
}
