package com.garrevio.whitelabel.logic.usecases.newuserpopup;

import androidx.annotation.Keep;

/** A campaign the backend matched to the user's location. */
public final class UCGetLocationMatchingCampaign {

    @Keep
    public static final class Result {
        public int campaignId;
        public String displayMessage;
        public String deepLink;
    }
}
