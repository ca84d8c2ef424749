// Stand-in for ffmpeg4android, which cannot be had here: reads the progress from the vk.log
// that the ffmpeg run writes.
package com.netcompss.ffmpeg4android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final String logPath;
    private double durationSeconds;

    public ProgressCalculator(String logPath) {
        this.logPath = logPath;
    }

    /** The percentage done: 0 until ffmpeg reports a time, 100 once the run has ended. */
    public int calcProgress() {
        String log = GeneralUtils.readLog(logPath);
        if (log.contains(GeneralUtils.EXIT_CODE)) {
            return 100;
        }
        if (durationSeconds == 0) {
            Matcher duration = DURATION.matcher(log);
            if (duration.find()) {
                durationSeconds = seconds(duration);
            }
        }
        double time = 0;
        Matcher matcher = TIME.matcher(log);
        while (matcher.find()) {
            time = seconds(matcher);
        }
        if (durationSeconds == 0 || time == 0) {
            return 0;
        }
        return (int) Math.min(99, Math.max(1, time * 100 / durationSeconds));
    }

    public void initCalcParamsForNextInter() {
        durationSeconds = 0;
    }

    private static double seconds(Matcher matcher) {
        return Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
    }
}
