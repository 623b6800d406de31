/*
 * Sets a text view's text colour, when inflated, to the base colour of the AppStyle taken from the
 * DI component; this overrides any text colour the layout gives.
 */
package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garrevio.whitelabel.di.DI;

/** A text view in the app style's base colour. */
public class TextViewStyled extends AppCompatTextView {

    public TextViewStyled(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(DI.getAppComponent().get(com.garrevio.whitelabel.models.appstyle.AppStyle.class).colorBase);
    }
}
