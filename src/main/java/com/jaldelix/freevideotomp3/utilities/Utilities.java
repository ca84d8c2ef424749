package com.jaldelix.freevideotomp3.utilities;

/**
 * Helpers for the media player popups.
 */
public class Utilities {

    /**
     * Formats a time in milliseconds as the player shows it: "m:ss", or "h:mm:ss" from an hour
     * on. For example, 65000 gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String secondsText = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + secondsText;
        }
        return minutes + ":" + secondsText;
    }
}
