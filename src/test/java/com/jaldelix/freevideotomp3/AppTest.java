package com.jaldelix.freevideotomp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.jaldelix.freevideotomp3.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test needs: the phone stand-in, media files made with ffmpeg, and ways to wait for
 * the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File APP_FOLDER = new File(Phone.SDCARD, "Free Video to Mp3 Converter");
    protected static final File MOVIES = new File(Phone.SDCARD, "Movies");
    protected static final File MUSIC = new File(Phone.SDCARD, "Music");
    protected static final File PICTURES = new File(Phone.SDCARD, "Pictures");
    private static final String[] TEST_FOLDERS = {APP_FOLDER.getName(), "Movies", "Music", "Pictures"};
    private Set<Thread> threadsBefore;

    @Before
    public void startPhone() throws IOException {
        threadsBefore = Thread.getAllStackTraces().keySet();
        clean();
        System.clearProperty(Firebase.DATABASE_FILE);
        Phone.start();
    }

    @After
    public void clean() throws IOException {
        for (String folder : TEST_FOLDERS) {
            File dir = new File(Phone.SDCARD, folder);
            if (dir.exists()) {
                Files.walk(dir.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** Lets the app's own threads (timers, ffmpeg runs and their progress) end, so no later test hears them. */
    @After
    public void waitForAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getClass().getName().startsWith("com.jaldelix.")) {
                thread.join(5000);
            }
        }
    }

    /** Serves this JSON as the remote Firebase tree. */
    protected static void remoteTree(String json) throws IOException {
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty(Firebase.DATABASE_FILE, file.getAbsolutePath());
    }

    protected static void shippedTree() {
        System.setProperty(Firebase.DATABASE_FILE, new File("stubs/firebase.json").getAbsolutePath());
    }

    /** Serves the tree that stubs/ ships, with one text in it replaced. */
    protected static void shippedTreeWith(String text, String replacement) throws IOException {
        String shipped = new String(Files.readAllBytes(new File("stubs/firebase.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, shipped.contains(text));
        remoteTree(shipped.replace(text, replacement));
    }

    /** A video of the given length with a tone as its sound. */
    protected static File video(File out, int seconds) {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-f", "lavfi", "-i", "color=c=blue:s=64x64:d=" + seconds, "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    protected static File song(File out, int seconds) {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds);
    }

    protected static File picture(File out) {
        return ffmpeg(out, "-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1");
    }

    private static File ffmpeg(File out, String... args) {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        try {
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In a list of files: the second file played after Back closed the first one's player is the
     * only one playing, a file that the player cannot open is told, and leaving the screen lets the
     * player and its progress updates go.
     */
    protected static void assertPlaysOneFileAtATime(ActivityController<? extends Activity> screen, String first,
                                                    String second, String undecodable) {
        ListView rows = (ListView) screen.get().findViewById(R.id.list_converted_mp3);
        play(rows, first);
        ShadowDialog.getLatestDialog().cancel();
        play(rows, second);
        assertEquals(1, Phone.playing());
        assertEquals(1, Phone.unreleased());

        play(rows, undecodable);
        assertEquals("Can't Play Song.", ShadowToast.getTextOfLatestToast());
        screen.destroy();
        assertEquals(0, Phone.playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Taps the row with this name in a file list, then Play in its popup. */
    private static void play(ListView rows, String name) {
        rows.getChildAt(texts(rows).indexOf(name)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_play).performClick();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that `from` asked for, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** What the chooser hands the main screen for this video. */
    protected static Intent chosen(File video) {
        return new Intent().putExtra("VIDEO_FILE_PATH", video.getPath()).putExtra("IS_CHOOSE_FILE", true);
    }

    /** The main screen with this video chosen and converted to MP3. */
    protected static MainActivity converted(File video) throws InterruptedException {
        MainActivity main = start(MainActivity.class, chosen(video));
        main.findViewById(R.id.btn_convert).performClick();
        waitForToast("Transcoding Finished OK");
        return main;
    }

    /** Lets the main thread run until the toast shows, while ffmpeg works on its own thread. */
    protected static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 600 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(100);
            idle();
        }
        if (!ShadowToast.showedToast(text)) {
            fail("No toast \"" + text + "\"; last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the visible views, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    protected static void assertShows(View view, String text) {
        assertTrue(text + " not in " + texts(view), texts(view).contains(text));
    }

    protected static int durationMillis(File file) {
        return Phone.durationMillis(file.getPath());
    }

    /** One value ffprobe reads from the file's format, such as bit_rate. */
    protected static String probe(File file, String entry) throws IOException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=" + entry,
                "-of", "csv=p=0", file.getPath()).start();
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
