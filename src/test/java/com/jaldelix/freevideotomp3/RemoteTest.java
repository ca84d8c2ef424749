/*
 * Checks behaviour that follows remotely fetched settings and stored reminder settings: the
 * CheckRecentRun service, the more-apps list, the ringtone link and ad banner, and the two popups
 * on the main screen. Most tests load a settings tree with shippedTree, with shippedTreeWith,
 * which is given the tree's own text and a replacement that the assertions then see, or with
 * remoteTree, which is given a whole tree. They then start screens and inspect what the screens
 * show or launch. SCREENS is shared by two tests, which loop over it to check that each screen
 * keeps its ringtone link hidden.
 */
package com.jaldelix.freevideotomp3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.activity.ChooseMp3Activity;
import com.jaldelix.freevideotomp3.activity.ChooseTrimMp3Activity;
import com.jaldelix.freevideotomp3.activity.MainActivity;
import com.jaldelix.freevideotomp3.activity.MergeActivity;
import com.jaldelix.freevideotomp3.activity.MetaDataActivity;
import com.jaldelix.freevideotomp3.activity.MoreAppActivity;
import com.jaldelix.freevideotomp3.activity.SplashActivity;
import com.jaldelix.freevideotomp3.activity.TrimMergeMetaDataActivity;
import com.jaldelix.freevideotomp3.notific.CheckRecentRun;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteTest extends AppTest {
    /**
     * One day in milliseconds. The long suffix makes the whole product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void reminderNotifiesOnlyWhenAppUnusedForTheStoredDaysAndAlwaysSetsAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();

        // Reminder set to fire after 2 unused days, with the last run 1 day ago. Since 1 < 2, no
        // notification is expected.
        app.getSharedPreferences("PrefsFile", 0).edit().putString("title", "Come back").putString("content", "Convert a video")
                .putInt("days", 2).putBoolean("enabled", true).putLong("lastRun", now - DAY).commit();
        // Only creating the service is needed; the assertions that follow show that the check and
        // the alarm both happen at that point.
        Robolectric.buildService(CheckRecentRun.class).create();
        assertEquals(0, shadowOf(notifications).size());
        // The next alarm is at least the stored 2 days ahead: now + 2 * DAY.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime >= now + 2 * DAY);

        // Now 3 days have passed, which is over the limit, but the switch is off, so there is
        // still no notification. The old alarm is cleared so that the next check sees a newly set
        // one.
        app.getSharedPreferences("PrefsFile", 0).edit().putBoolean("enabled", false).putLong("lastRun", now - 3 * DAY).commit();
        shadowOf(alarms).getScheduledAlarms().clear();
        Robolectric.buildService(CheckRecentRun.class).create();
        assertEquals(0, shadowOf(notifications).size());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // With the switch back on and the 3-day gap, a notification is posted that carries the
        // stored title and content.
        app.getSharedPreferences("PrefsFile", 0).edit().putBoolean("enabled", true).commit();
        Robolectric.buildService(CheckRecentRun.class).create();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Convert a video", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void moreAppsListsTheRemoteAppsAndOpensTheirLinks() throws Exception {
        // The list entry's name is replaced, so the row texts show which name the screen took from
        // the tree.
        shippedTreeWith("Video Cutter", "Video Joiner");
        MoreAppActivity moreApps = start(MoreAppActivity.class, null);
        // The progress bar is hidden once the remote list has loaded.
        assertEquals(View.GONE, moreApps.findViewById(R.id.progressBar).getVisibility());
        ListView list = (ListView) moreApps.findViewById(R.id.lv_more_app);
        List<String> rows = texts(list);
        // Two strings per row: name, then description. Row 1 carries the replaced name yet opens
        // the cutter's store page below, so the name and the link come from separate fields.
        assertEquals(Arrays.asList("Ringtone Maker", "Cut songs into ringtones", "Video Joiner", "Trim and join videos",
                "Audio Recorder", "Record voice notes in high quality"), rows);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.cutter", open.getDataString());
    }

    @Test
    public void moreAppsOfflineShowsNoConnectionDialog() throws Exception {
        shippedTreeWith("Video Cutter", "Video Joiner");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MoreAppActivity moreApps = start(MoreAppActivity.class, null);
        assertEquals("No Internet Connection available.", message(latestAlert()));
        // Nothing is loaded, so the progress bar stays visible behind the dialog.
        assertEquals(View.VISIBLE, moreApps.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void ringtoneLinkAndBannerFollowTheRemoteSwitches() throws Exception {
        // The shipped tree has the ringtone switch on, so the link is shown.
        shippedTree();
        MainActivity main = start(MainActivity.class, null);
        View link = main.findViewById(R.id.tv_get_ringtone);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("http://app.toneshub.com/"));
        // A banner is asked for, but none loads, so its wrapper stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.adViewWrapper).getVisibility());

        // Turning istoneshub off hides the link on a newly started main screen.
        shippedTreeWith("\"istoneshub\": true", "\"istoneshub\": false");
        assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.tv_get_ringtone).getVisibility());
    }

    /** Each screen that reads the remote switches, with what it is started with and its ringtone link. */
    private static final Object[][] SCREENS = {
            {MainActivity.class, null, R.id.tv_get_ringtone},
            {ChooseMp3Activity.class, null, R.id.tv_get_ringtone},
            {ChooseTrimMp3Activity.class, null, R.id.tv_get_ringtone_choose_trim},
            {MergeActivity.class, new Intent().putExtra("ACTIVITY", "2").putStringArrayListExtra("SONG_PATH_ARRAY_LIST",
                    new ArrayList<>(Arrays.asList("/sdcard/Music/a.mp3"))), R.id.tv_get_ringtone},
            {MetaDataActivity.class, null, R.id.tv_get_ringtone},
            {TrimMergeMetaDataActivity.class, null, R.id.tv_get_ringtone_trim_meta_data},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void missingRemoteSwitchesLeaveAdsAndRingtoneLinkOff() throws Exception {
        // Creates the a.mp3 that the MergeActivity entry of SCREENS names in its Intent.
        song(new File(MUSIC, "a.mp3"), 1);
        // Both switches are present only as empty objects, and the user-ad switches are off, so
        // each screen must fall back to hiding its link.
        remoteTree("{'admob': {}, 'isToneshub': {}, 'userad': {'enable': 'false', 'picturePopup': 'false'},"
                + " 'notific': {'title': 'Back', 'content': 'Convert', 'ticker': 'Convert', 'days': 3, 'enable': false}}");
        // The splash runs first, as on a real launch, before each screen is opened on its own.
        start(SplashActivity.class, null);
        for (Object[] screen : SCREENS) {
            Activity shown = start((Class<? extends Activity>) screen[0], (Intent) screen[1]);
            // The class name is the message, so a failure names the screen whose link was shown.
            assertEquals(shown.getClass().getSimpleName(), View.GONE, shown.findViewById((Integer) screen[2]).getVisibility());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screensClosedBeforeTheRemoteValuesComeHearNone() throws Exception {
        song(new File(MUSIC, "a.mp3"), 1);
        // This tree has the switches on, so any screen that still applied it after closing would
        // show its link.
        shippedTree();
        for (Object[] screen : SCREENS) {
            // Each screen is created and destroyed before idle lets the pending remote callbacks
            // run.
            ActivityController<? extends Activity> closed =
                    Robolectric.buildActivity((Class<? extends Activity>) screen[0], (Intent) screen[1]).create().destroy();
            idle();
            assertEquals(closed.get().getClass().getSimpleName(), View.GONE,
                    closed.get().findViewById((Integer) screen[2]).getVisibility());
        }
        // More apps is closed the same way; its list never fills, so the progress bar stays
        // visible.
        ActivityController<MoreAppActivity> moreApps = Robolectric.buildActivity(MoreAppActivity.class).create().destroy();
        idle();
        assertEquals(View.VISIBLE, moreApps.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void picturePopupOpensStoreForTheLinkedPackage() throws Exception {
        // Turning picturePopup on makes the main screen open an image dialog when it starts.
        shippedTreeWith("\"picturePopup\": \"false\"", "\"picturePopup\": \"true\"");
        MainActivity main = start(MainActivity.class, null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.container_download_btn).performClick();
        // The download button opens a market: address for the package linked in the tree.
        assertEquals("market://details?id=com.example.ringtones", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void alertPopupShowsRemoteTitleMessageAndButtons() throws Exception {
        // The quoted "false" matches the user-ad switch, which the tree stores as a string; the
        // reminder's enable is an unquoted boolean.
        shippedTreeWith("\"enable\": \"false\"", "\"enable\": \"true\"");
        MainActivity main = start(MainActivity.class, null);
        AlertDialog alert = latestAlert();
        assertEquals("Try our ringtone maker",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Make ringtones from any song.", message(alert));
        assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button leads, after the looper runs, to the linked app's store page.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.ringtones",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
