// Stand-in for Google Mobile Ads (AdMob): its ad server cannot be had here.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /** No ad ever loads here: the listener hears a network error. Callers run it on the main thread. */
    static void fail(AdListener listener) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
