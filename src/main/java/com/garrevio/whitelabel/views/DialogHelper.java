/*
 * Builds and shows a MaterialDialog with a title, a message, up to two buttons and the deprecated
 * ButtonCallback, returning the shown dialog.
 */
package com.garrevio.whitelabel.views;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.activities.ActivityBase;

public final class DialogHelper {

    private DialogHelper() {
    }

    /** A dialog with a positive and a negative button; a null label leaves its button out. */
    @SuppressWarnings("deprecation")
    public static MaterialDialog showInfoDialogWithTwoButtons(ActivityBase activity, String title, String message,
                                                              String positive, String negative, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .callback(callback);
        if (positive != null) builder.positiveText(positive);
        if (negative != null) builder.negativeText(negative);
        // show() builds and displays the dialog in one step; the returned object lets the caller
        // dismiss it.
        return builder.show();
    }
}
