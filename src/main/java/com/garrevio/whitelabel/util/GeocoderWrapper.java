package com.garrevio.whitelabel.util;

/** Turns addresses into coordinates. */
public final class GeocoderWrapper {
}
