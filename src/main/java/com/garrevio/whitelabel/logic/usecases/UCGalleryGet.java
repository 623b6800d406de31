package com.garrevio.whitelabel.logic.usecases;

/** Loads the business's gallery. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class UCGalleryGet {
}
