/*
 * The app's start: keeps the application context and connects the settings to the framework.
 */
package io.github.welbetix.updatesmanagerextendedmod;

import android.app.Application;
import android.content.Context;

public class UpdatesManagerApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FrameworkBridge.initialize(this);
    }
}
