// Stand-in for the Facebook Audience Network SDK: its ad server cannot be had here.
package com.facebook.ads;

public interface Ad {
}
