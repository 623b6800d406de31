package com.garrevio.whitelabel.util;

/** Turns addresses into coordinates. Injected into the flow-1 screens; nothing in this app calls it yet. */
public final class GeocoderWrapper {
}
