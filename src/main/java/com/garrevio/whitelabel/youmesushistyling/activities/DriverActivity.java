/*
 * Shows the driver's shift screen: redirect starts it from any ActivityBase with an explicit
 * intent, and onCreate, after the base setup, only sets the title to the start-driver-shift
 * string.
 */
package com.garrevio.whitelabel.youmesushistyling.activities;

import android.content.Intent;
import android.os.Bundle;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;

/** The driver's shift screen. */
public class DriverActivity extends ActivityBase {

    public static void redirect(ActivityBase activity) {
        activity.startActivity(new Intent(activity, DriverActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_fragment_button_start_driver_shift);
    }
}
