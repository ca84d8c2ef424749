// Stand-in for ffmpeg4android's helpers, which cannot be had here. No licence ships and none is
// made: isLicenseValid always reports that there is no valid licence.
package com.netcompss.ffmpeg4android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imitates the helper calls the app makes around an ffmpeg run: a command becomes an argument
 * array, the outcome text comes from the last exit code in the log (a log whose last "ffmpeg exit
 * code: " is 0 reads as finished OK, one with no code as failed), and an asset is copied only when
 * its target file is absent.
 */
public class GeneralUtils {
    static final String TAG = "ffmpeg4android";
    public static final String EXIT_CODE = "ffmpeg exit code: ";
    private static final String LICENSE_FILE = "ffmpeglicense.lic";
    private static final String DEMO_VIDEO = "in.mp4";
    private static final int PERMISSIONS_REQUEST_CODE = 4242;

    /** Splits a command at its spaces; a %20 inside an argument stands for a space. */
    public static String[] utilConvertToComplex(String command) {
        String[] args = command.trim().split(" +");
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].replace("%20", " ");
        }
        return args;
    }

    public static String getReturnCodeFromLog(String logPath) {
        Matcher matcher = Pattern.compile(Pattern.quote(EXIT_CODE) + "(-?\\d+)").matcher(readLog(logPath));
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return "0".equals(code) ? "Transcoding Finished OK" : "Transcoding Status: Failed";
    }

    static String readLog(String logPath) {
        try {
            return new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void copyFileToFolder(String filePath, String folderPath) {
        File file = new File(filePath);
        try {
            Files.copy(file.toPath(), new File(folderPath, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w(TAG, "copy of " + filePath + " to " + folderPath + " failed", e);
        }
    }

    public static void checkForPermissionsMAndAbove(Activity activity, boolean forceRequest) {
        if (Build.VERSION.SDK_INT >= 23
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
        copyAssetIfNeeded(activity, LICENSE_FILE, new File(workFolder));
    }

    public static void copyDemoVideoFromAssetsToSDIfNeeded(Activity activity, String folder) {
        File dir = new File(folder);
        dir.mkdirs();
        copyAssetIfNeeded(activity, DEMO_VIDEO, dir);
    }

    private static void copyAssetIfNeeded(Context context, String asset, File dir) {
        File target = new File(dir, asset);
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.i(TAG, asset + " is not in the assets");
        }
    }

    /** No licence can be checked here: -1 when the file is missing, -2 when it cannot be verified. */
    public static int isLicenseValid(Context context, String workFolder) {
        return new File(workFolder, LICENSE_FILE).exists() ? -2 : -1;
    }
}
