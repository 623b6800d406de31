/*
 * A screen that only overrides its title, taking it from the subscription-holidays account button
 * string and inheriting everything else from FragmentBase.
 */
package com.garrevio.whitelabel.fragments.subscription;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class SubscriptionHolidaysFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_my_subscription_holidays);
    }
}
