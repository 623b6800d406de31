/*
 * Static helpers for the current time and for the phone dialer. The check and the launch build the
 * same ACTION_DIAL intent, which opens the dialer with the number filled in without placing the
 * call.
 */
package com.garrevio.whitelabel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.joda.time.DateTime;

public final class Util {

    private Util() {
    }

    public static DateTime getCurrentTime() {
        return DateTime.now();
    }

    /** True when some app on the device can dial the number. */
    public static boolean canDialNumber(Context context, String number) {
        return dialIntent(number).resolveActivity(context.getPackageManager()) != null;
    }

    public static void dialNumber(Context context, String number) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        context.startActivity(dialIntent(number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent dialIntent(String number) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }
}
