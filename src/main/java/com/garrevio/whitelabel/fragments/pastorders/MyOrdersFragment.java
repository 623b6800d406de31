/*
 * Only the title is overridden, so FragmentBase's placeholder text view shows the my-orders
 * string.
 */
package com.garrevio.whitelabel.fragments.pastorders;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class MyOrdersFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_my_orders);
    }
}
