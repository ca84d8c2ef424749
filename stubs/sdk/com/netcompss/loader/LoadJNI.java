// Stand-in for ffmpeg4android's loader, which cannot be had here: it runs Debian's ffmpeg with
// the command's arguments and writes what ffmpeg prints, then its exit code, to vk.log.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

public class LoadJNI {
    private volatile Process process;

    public void run(String[] args, String workFolder, Context context) throws CommandValidationException {
        if (args.length < 2 || !args[0].equals("ffmpeg")) {
            throw new CommandValidationException("Not an ffmpeg command: " + Arrays.toString(args));
        }
        File log = new File(workFolder, "vk.log");
        int exitCode;
        try {
            List<String> command = Arrays.asList(args);
            // An app's process runs in "/", so a relative path such as sdcard/... resolves as on a phone.
            process = new ProcessBuilder(command).directory(new File("/")).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).redirectOutput(log).start();
            exitCode = process.waitFor();
        } catch (IOException e) {
            exitCode = -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            exitCode = -1;
        }
        try (Writer writer = new FileWriter(log, true)) {
            writer.write("\n" + GeneralUtils.EXIT_CODE + exitCode + "\n");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + log, e);
        }
    }

    /** Stops the run in progress. */
    public void fExit(Context context) {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
