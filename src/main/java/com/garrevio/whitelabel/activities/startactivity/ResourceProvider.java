package com.garrevio.whitelabel.activities.startactivity;

import android.content.Context;
import android.content.res.Resources;

/** Gives view models the app's resources without a context. */
public final class ResourceProvider {
    private final Context context;

    public ResourceProvider(Context context) {
        this.context = context;
    }

    public Resources getResource() {
        return context.getResources();
    }
}
