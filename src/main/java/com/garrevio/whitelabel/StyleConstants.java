package com.garrevio.whitelabel;

import com.garrevio.whitelabel.models.appstyle.AppStyle;

import javax.inject.Provider;

/** Colours of the app's style, read when asked for. */
public final class StyleConstants {
    public final Provider<Integer> COLOR_BASE_LIGHTER;

    public StyleConstants(AppStyle appStyle) {
        COLOR_BASE_LIGHTER = () -> appStyle.colorBaseLighter;
    }
}
