/*
 * Names the stored-payment-cards screen; FragmentBase builds both its view and the activity title
 * from this title.
 */
package com.garrevio.whitelabel.fragments.paymentcards;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;

public final class StoredPaymentCardsFragment extends FragmentBase {

    @Override
    protected String getTitle() {
        return getString(R.string.account_fragment_button_stored_payment_cards);
    }
}
