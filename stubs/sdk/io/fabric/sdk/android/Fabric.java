// Stand-in for Fabric, which starts the Crashlytics kit: its service cannot be had here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
