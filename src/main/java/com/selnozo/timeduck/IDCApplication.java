/*
 * On process start, switches the app configuration out of debug mode and then registers this
 * Application with the shared ApplicationHolder.
 */
package com.selnozo.timeduck;

import io.flutter.app.FlutterApplication;

import app.core.common.config.AppConfig;

import us.dormelia.applicationmanager.ApplicationHolder;

public final class IDCApplication extends FlutterApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setDebugMode(false);
        ApplicationHolder holder = ApplicationHolder.Companion.getOrCreate();
        // If no holder is returned, registration is skipped and startup continues.
        if (null != holder) {
            holder.setApplication(this);
        }

    }
}
