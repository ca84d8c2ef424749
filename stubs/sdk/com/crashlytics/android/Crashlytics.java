// Stand-in for the Crashlytics crash-reporting kit: its service cannot be had here.
package com.crashlytics.android;

public class Crashlytics {
}
