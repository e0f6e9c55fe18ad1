// Stand-in for the Flutter engine's v1 FlutterApplication: a plain Application (no engine to start here).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
