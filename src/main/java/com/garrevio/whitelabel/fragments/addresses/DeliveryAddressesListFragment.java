/*
 * Gives FragmentBase's default title-only view the delivery-addresses title; the same string is
 * also set on the activity.
 */
package com.garrevio.whitelabel.fragments.addresses;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class DeliveryAddressesListFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_delivery_addresses);
    }
}
