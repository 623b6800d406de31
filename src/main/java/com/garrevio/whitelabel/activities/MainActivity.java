/*
 * Hosts the ordering screens in one container: the account tab on a fresh start, then whatever
 * openScreen swaps in, each added to the back stack. The fragment on show gets the first chance at
 * a back press, and deep-link dialogs open on this activity.
 */
package com.garrevio.whitelabel.activities;

import android.os.Bundle;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.fragments.FragmentBase;
import com.garrevio.whitelabel.fragments.account.AccountFragment;
import com.garrevio.whitelabel.fragments.deeplink.DeepLink;
import com.garrevio.whitelabel.fragments.deeplink.DeepLinkDialog;

/** The ordering screens' host: it opens on the account tab and opens the screens its fragments ask for. */
public class MainActivity extends ActivityBase implements DeepLinkDialog.DialogRequestedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On re-creation the fragment manager restores the container, so adding the first tab
        // again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainContainer, AccountFragment.getInstance(0))
                    .commit();
        }
    }

    public void openScreen(Class<? extends FragmentBase> screen) {
        // The screen class needs a public no-argument constructor; a reflective failure is
        // rethrown unchecked.
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainContainer, screen.newInstance())
                    .addToBackStack(screen.getSimpleName())
                    .commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Whatever sits in the container must be a FragmentBase; its onBackPressed returning true
        // consumes the press.
        FragmentBase current = (FragmentBase) getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if (current == null || !current.onBackPressed()) super.onBackPressed();
    }

    @Override
    public void onDeepLinkDialogRequested(DeepLink deepLink) {
        DeepLinkDialog.show(this, deepLink);
    }
}
