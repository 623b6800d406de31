/*
 * Styles a button when it is inflated from a layout. The constructor takes the AppStyle from the
 * app's DI component, uses its base colour as the background and sets the label to its text
 * colour.
 */
package com.garrevio.whitelabel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.models.appstyle.AppStyle;

/** A button in the app style's colours. */
public class StyledButton extends AppCompatButton {

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppStyle appStyle = DI.getAppComponent().get(AppStyle.class);
        setBackgroundColor(appStyle.colorBase);
        setTextColor(appStyle.colorText);
    }
}
