package com.bribebex.batterylife;

import android.app.Application;
import android.util.Log;

/**
 * The application. sendTrackerScreen is a stand-in for the analytics service, which is not
 * rebuilt here: it only logs the screen name.
 */
public class App extends Application {
    private static App sApp;

    public static App getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    public void sendTrackerScreen(String screen) {
        Log.d("App", "screen: " + screen);
    }
}
