// Stand-in for the Facebook Audience Network SDK: its ad server cannot be had here.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
