// Stand-in for the OneSignal push SDK: its service cannot be had here; nothing registers.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum LOG_LEVEL { DEBUG, WARN }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}
