/*
 * A screen that only supplies its title from the subscriptions_title string, inheriting everything
 * else from FragmentBase.
 */
package com.garrevio.whitelabel.fragments.subscriptions;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class SubscriptionsFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.subscriptions_title);
    }
}
