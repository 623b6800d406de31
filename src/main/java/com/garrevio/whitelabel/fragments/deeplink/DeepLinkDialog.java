package com.garrevio.whitelabel.fragments.deeplink;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.activities.ActivityBase;
import com.garrevio.whitelabel.di.DI;

/** Offers a campaign's deep link; "Don't show again" dismisses the campaign for good. */
public final class DeepLinkDialog {

    /** An activity that shows the dialog when a campaign asks for it. */
    public interface DialogRequestedListener {
        void onDeepLinkDialogRequested(DeepLink deepLink);
    }

    private DeepLinkDialog() {
    }

    public static MaterialDialog show(ActivityBase activity, DeepLink deepLink) {
        return new MaterialDialog.Builder(activity)
                .content(deepLink.displayMessage)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.deep_link_dialog_dont_show_again)
                .onNegative((dialog, which) -> {
                    Integer campaignId = deepLink.getCampaignId();
                    if (campaignId != null) DI.getAppComponent().get(DismissedCampaignProvider.class).dismiss(campaignId);
                })
                .show();
    }
}
