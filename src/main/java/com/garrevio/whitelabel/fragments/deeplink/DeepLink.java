package com.garrevio.whitelabel.fragments.deeplink;

import android.net.Uri;

/** A campaign's deep link with the message that offers it and the location it was matched to. */
public final class DeepLink {
    public final String deepLink;
    public final String displayMessage;
    public final Double longitude;
    public final Double latitude;
    public final boolean fromLocation;

    public DeepLink(String deepLink, String displayMessage, Double longitude, Double latitude, boolean fromLocation) {
        this.deepLink = deepLink;
        this.displayMessage = displayMessage;
        this.longitude = longitude;
        this.latitude = latitude;
        this.fromLocation = fromLocation;
    }

    /** The campaign the link names in its id parameter, or null. */
    public Integer getCampaignId() {
        String id = Uri.parse(deepLink).getQueryParameter("id");
        return id != null ? Integer.valueOf(id) : null;
    }
}
