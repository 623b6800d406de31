/*
 * Puts one AccountButton into a reused row: the constructor fixes the row's height once, and bind
 * restyles the button each time the row shows another item.
 */
package com.garrevio.whitelabel.fragments.account;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.R;

/** A row of the account screen, sized to its share of the list's height. */
public final class AccountButtonVH extends RecyclerView.ViewHolder {
    private final Button button;

    public AccountButtonVH(View itemView, int height, Resources resources, Constants constants) {
        super(itemView);
        this.button = itemView.findViewById(R.id.btnAccount);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Writing the params back with setLayoutParams makes the view lay out again; changing the
        // height field alone would not.
        params.height = height;
        itemView.setLayoutParams(params);
    }

    public void bind(AccountButton accountButton) {
        button.setText(accountButton.getText());
        // Text, colour and weight are all set on every bind, so a reused row never keeps the
        // colour or boldness of the item it showed before.
        button.setTextColor(accountButton.getColor() != null ? accountButton.getColor() : ContextCompat.getColor(button.getContext(), R.color.account_button_text));
        button.setTypeface(null, accountButton.isBold() ? Typeface.BOLD : Typeface.NORMAL);
    }
}
