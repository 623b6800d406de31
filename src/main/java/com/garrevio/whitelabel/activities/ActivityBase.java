/*
 * Base of every screen's activity, tying its lifecycle to the shared ContextStack and
 * ProgressStack from the app graph. onResume pushes the activity, which runs anything queued on
 * it, then asks the progress stack to redraw. onPause takes it off and hides its dialog.
 * showProgress keeps at most one non-cancelable progress dialog, and the showInfoDialog overloads
 * build MaterialDialogs.
 */
package com.garrevio.whitelabel.activities;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.contextstack.ContextStack;
import com.garrevio.whitelabel.contextstack.ExecutableAction;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Every screen's activity. While resumed it is on the ContextStack, so queued dialogs and actions
 * reach it, and it shows the ProgressStack's newest message.
 */
public abstract class ActivityBase extends AppCompatActivity {
    /**
     * Created on the first non-null message and reused until a null message dismisses it and
     * clears the field.
     */
    private ProgressDialog progressDialog;

    /**
     * The graph binds ContextStack by its raw class, so the typed result needs an unchecked cast;
     * every call returns the one DoubleCheck singleton.
     */
    @SuppressWarnings("unchecked")
    private ContextStack<ActivityBase> contextStack() {
        return DI.getAppComponent().get(ContextStack.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushing comes before the refresh so that, when the posted refresh runs, this activity is
        // the top context and draws the current progress message.
        contextStack().push(this);
        DI.getAppComponent().get(ProgressStack.class).refresh();
    }

    @Override
    protected void onPause() {
        // Removed first so later refreshes reach another activity; the dialog is hidden here, and
        // the next resumed activity shows the message again through its own refresh.
        contextStack().remove(this);
        showProgress(null);
        super.onPause();
    }

    /** Shows the message in a progress dialog, or hides the dialog when it is null. */
    public void showProgress(String message) {
        if (message == null) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Example: showProgress("A") creates and shows the dialog, showProgress("B") only swaps
        // the text, and nothing is shown while the activity is finishing.
        if (!progressDialog.isShowing() && !isFinishing()) progressDialog.show();
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /** An info dialog for a queued DialogAction; closing it, by any means, finishes the action. */
    public Dialog showInfoDialog(String title, String message, ExecutableAction action, Action1<MaterialDialog> onPositive) {
        // Unlike the Action0 overload, onPositive is called without a null check, so it must be
        // given; the dismiss listener runs after OK as well.
        return new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> onPositive.call(dialog))
                .dismissListener(d -> action.finish())
                .show();
    }

    public Dialog showInfoDialog(@StringRes int title, @StringRes int message, Action0 onPositive) {
        return showInfoDialog(getString(title), getString(message), onPositive);
    }

    public Dialog showInfoDialog(String title, String message, Action0 onPositive) {
        return new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> {
                    // A null onPositive makes OK only close the dialog.
                    if (onPositive != null) onPositive.call();
                })
                .show();
    }
}
