package com.garrevio.whitelabel.logic.usecases;

/** Loads the business's gallery. */
public final class UCGalleryGet {
}
