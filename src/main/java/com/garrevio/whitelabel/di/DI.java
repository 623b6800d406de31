package com.garrevio.whitelabel.di;

import com.garrevio.whitelabel.WhitelabelApp;

/** Holds the app's object graph, built when the app starts. */
public final class DI {
    private static AppComponent appComponent;

    private DI() {
    }

    public static void init(WhitelabelApp app) {
        appComponent = new AppComponent(app);
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}
