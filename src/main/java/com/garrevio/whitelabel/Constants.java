package com.garrevio.whitelabel;

import android.content.Context;

/** The app's fixed settings; the backend's address and the business id come from resources. */
public final class Constants {
    public final String STRIPE_RETURN_URL = "whitelabel://stripe-return";

    private final String base;
    private final int businessId;

    public Constants(Context context) {
        base = context.getString(R.string.base_url);
        businessId = context.getResources().getInteger(R.integer.business_id);
    }

    public String getBase() {
        return base;
    }

    public int getBusinessId() {
        return businessId;
    }

    public int getAppVersion() {
        return 2030600;
    }
}
