// Stand-in for ffmpeg4android, which cannot be had here: thrown for a command that is not ffmpeg's.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
