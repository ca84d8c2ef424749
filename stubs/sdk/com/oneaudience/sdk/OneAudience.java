// Stand-in for the OneAudience marketing SDK: its service cannot be had here; it does nothing.
package com.oneaudience.sdk;

import android.content.Context;

public class OneAudience {
    public static void init(Context context, String appKey) {
    }
}
