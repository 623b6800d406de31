/*
 * Hands the application to DI.init at process start, before any activity is created, so later
 * lookups through DI.getAppComponent() have a graph to read.
 */
package com.garrevio.whitelabel;

import android.app.Application;

import com.garrevio.whitelabel.di.DI;

public class WhitelabelApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DI.init(this);
    }
}
