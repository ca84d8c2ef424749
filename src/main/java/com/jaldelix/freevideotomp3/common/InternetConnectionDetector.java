/*
 * Reports whether the device has a network that is both available and connected, using the
 * platform ConnectivityManager. getInstance stores the application context in a static field that
 * isInternetConnected reads later, so getInstance should be called before any check. Every call
 * returns the same shared object and replaces the stored context.
 */
package com.jaldelix.freevideotomp3.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionDetector {

    private static InternetConnectionDetector instance = new InternetConnectionDetector();
    static Context context;
    ConnectivityManager connectivityManager;
    boolean connected = false;
    public InternetConnectionDetector() {
    }

    public static InternetConnectionDetector getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isInternetConnected() {

        try {

            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
        }
        // If any step throws, this returns the result of the last successful check, or false if
        // there has been none.
        return connected;
    }
}
