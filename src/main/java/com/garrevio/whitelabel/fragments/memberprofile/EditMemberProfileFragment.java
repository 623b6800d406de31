/*
 * Gives FragmentBase's shared view the edit-member-profile title, which onCreateView shows and
 * also sets on the activity.
 */
package com.garrevio.whitelabel.fragments.memberprofile;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class EditMemberProfileFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_edit_member_profile);
    }
}
