// Stand-in for the Skydive (tmobi) SDK: its service cannot be had here; it does nothing.
package co.tmobi;

import android.content.Context;

public class Skydive {
    public static void start(Context context) {
    }
}
