/*
 * Shows the invite-friends title through FragmentBase's default view and adds no other behaviour.
 */
package com.garrevio.whitelabel.fragments.refer;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class ReferFriendInfoFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_invite_friends);
    }
}
