// Stand-in for the phone the app runs on (Robolectric is the host): external storage at /sdcard,
// the media store over its files, storage permission granted, and media durations read from the
// real files with Debian's ffprobe.
package phone;

import android.Manifest;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    public static final File SDCARD = new File("/sdcard");
    private static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<>();

    private Phone() {
    }

    /** Sets the phone up for the app; Robolectric resets it before each test. */
    public static void start() {
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            int duration = durationMillis(pathOf(dataSource));
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
        // A call in the wrong state puts the player in its error state, as on a phone.
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            PLAYERS.add(shadow);
        });
    }

    /** How many of the app's media players are playing now. */
    public static long playing() {
        return PLAYERS.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    /** How many of the app's media players still hold the phone's player: made and not released. */
    public static long unreleased() {
        return PLAYERS.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count();
    }

    /** The length of a media file in milliseconds, or -1 when it is none; relative paths start at "/". */
    public static int durationMillis(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).directory(new File("/")).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return process.waitFor() == 0 ? (int) Math.round(Double.parseDouble(out) * 1000) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static String pathOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
