// Stand-in for the Flurry analytics SDK: its service cannot be had here; nothing is sent.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
