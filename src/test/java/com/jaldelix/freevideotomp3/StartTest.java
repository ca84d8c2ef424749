/*
 * Covers app start: the splash timer and its hand-off to MainActivity, the reminder settings the
 * splash stores, the start of the CheckRecentRun service, the rating popup sequence across
 * repeated launches, and the main screen's exit dialog, share chooser and permission toast. The
 * splash waits on wall-clock time, so those tests mix real sleeps with idle calls on the looper.
 */
package com.jaldelix.freevideotomp3;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.activity.MainActivity;
import com.jaldelix.freevideotomp3.activity.SplashActivity;
import com.jaldelix.freevideotomp3.notific.CheckRecentRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashLeavesForMainScreenOnlyAfterTimerAndAdAttempt() throws Exception {
        // Taken before setup, so the 3000 ms check counts from the splash's creation.
        long started = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The ad attempt has failed by now, but the 3 s are not over.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // Polls every 100 ms for up to 10 s until the splash starts its next screen.
        while (next == null && System.currentTimeMillis() - started < 10000) {
            Thread.sleep(100);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The hand-off must not come before the 3 s timer, even though the ad attempt finished
        // earlier.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftDuringTheWaitOpensNothing() throws Exception {
        // Pausing right after setup stands for the user leaving, and the 3500 ms sleep outlasts
        // the 3 s wait.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().get();
        Thread.sleep(3500);
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashStoresReminderSettingsAndStartsReminder() throws Exception {
        // Days is raised from 3 to 5, so reading 5 back shows that the splash stored the fetched
        // value.
        shippedTreeWith("\"days\": 3", "\"days\": 5");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        SharedPreferences prefs = splash.getSharedPreferences("PrefsFile", 0);
        assertEquals("Free Video to Mp3 Converter", prefs.getString("title", null));
        assertEquals("Turn your videos into songs again today.", prefs.getString("content", null));
        assertEquals("Convert a video to MP3", prefs.getString("ticker", null));
        assertEquals(5, prefs.getInt("days", 0));
        assertTrue(prefs.getBoolean("enabled", false));
        // lastRun is stamped with the launch time, within the last minute.
        assertTrue(prefs.getLong("lastRun", 0) > System.currentTimeMillis() - 60000);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckRecentRun.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void remotelyDisabledReminderIsStoredAndNotStarted() throws Exception {
        // The reminder's enable is an unquoted boolean, unlike the user-ad switch.
        shippedTreeWith("\"enable\": true", "\"enable\": false");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertFalse(splash.getSharedPreferences("PrefsFile", 0).getBoolean("enabled", true));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * The first launch shows no dialog, and the second shows the "Enjoying" question.
     */
    @Test
    public void ratingPopupShowsOnSecondLaunchOnlyAndYesAsksForStoreRating() {
        start(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());

        start(MainActivity.class, null);
        AlertDialog enjoying = latestAlert();
        assertEquals("Enjoying Free Video to Mp3 Converter?", message(enjoying));
        // Yes leads to the request for a store rating.
        enjoying.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog rating = latestAlert();
        assertEquals("How about a rating on the Store, then?", message(rating));

        // A third launch opens no new dialog, so the latest one is still the rating request.
        start(MainActivity.class, null);
        assertSame(rating, latestAlert());
    }

    @Test
    public void ratingPopupNotReallyAsksForFeedback() {
        start(MainActivity.class, null);
        start(MainActivity.class, null);
        // The negative button, Not really, asks for feedback instead.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Would you mind giving us some feedback?", message(latestAlert()));
    }

    @Test
    public void mainScreenAsksBeforeExitSharesAndTellsOfDeniedPermission() {
        MainActivity main = start(MainActivity.class, null);
        main.onBackPressed();
        idle();
        TextView title = (TextView) latestAlert().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Really Exit?", title.getText().toString());

        main.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Free Video to Mp3 Converter", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Free Video to Mp3 Converter", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Request code 23 with a denied read permission produces the toast.
        main.onRequestPermissionsResult(23, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }
}
