/*
 * Application subclass whose onCreate runs once per process before any activity: it starts
 * Crashlytics through Fabric, initialises OneSignal push with debug logging, and initialises
 * Flurry analytics with its logging turned off.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class OneSignalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN);
        OneSignal.startInit(this).init();

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded when the SDKs above start.
        MultiDex.install(this);
    }
}
