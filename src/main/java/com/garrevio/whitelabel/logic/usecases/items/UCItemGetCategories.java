package com.garrevio.whitelabel.logic.usecases.items;

/** Loads the menu categories. */
public final class UCItemGetCategories {
}
