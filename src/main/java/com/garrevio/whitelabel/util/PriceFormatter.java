package com.garrevio.whitelabel.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class PriceFormatter {

    private PriceFormatter() {
    }

    /** The amount as money, two decimals with the currency sign. */
    public static String format(double amount) {
        return NumberFormat.getCurrencyInstance(Locale.UK).format(amount);
    }
}
