/*
 * Brand colours as ARGB ints, preset from parsed hex strings and white text, open for overwriting.
 */
package com.garrevio.whitelabel.models.appstyle;

import android.graphics.Color;

/** The business's colours. */
public final class AppStyle {
    public int colorBase = Color.parseColor("#2E7D32");
    public int colorBaseLighter = Color.parseColor("#43A047");
    public int colorText = Color.WHITE;
}
