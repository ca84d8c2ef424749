/*
 * Exercises trimming. The tests pick a song in ChooseTrimMp3Activity, fill TrimActivity's start,
 * end, kind and name fields, and press the trim button. They then check the validation toasts, the
 * file written under the Trimmed folder, the entry from the main screen, and the trimmed-files
 * lists, which are grouped by kind folder and have a player and a tag screen. The trim helper sets
 * all four inputs before each click, so every call is a complete submission.
 */
package com.jaldelix.freevideotomp3;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.activity.ChooseTrimMp3Activity;
import com.jaldelix.freevideotomp3.activity.MainActivity;
import com.jaldelix.freevideotomp3.activity.TrimActivity;
import com.jaldelix.freevideotomp3.activity.TrimMergeMetaDataActivity;
import com.jaldelix.freevideotomp3.activity.TrimmedFilesActivity;
import com.jaldelix.freevideotomp3.activity.TrimmedRigtonesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrimTest extends AppTest {
    /**
     * Outputs land in one folder per kind, such as ringtones and alarms.
     */
    private static final File TRIMMED = new File(APP_FOLDER, "Trimmed");

    /**
     * start and end are typed as seconds, and kind is the spinner index, with 0 writing into
     * ringtones.
     */
    private static void trim(TrimActivity trim, String start, String end, int kind, String name) {
        ((EditText) trim.findViewById(R.id.edt_trim_start)).setText(start);
        ((EditText) trim.findViewById(R.id.edt_trim_end)).setText(end);
        ((Spinner) trim.findViewById(R.id.sp_trim_kind)).setSelection(kind);
        ((EditText) trim.findViewById(R.id.edt_trim_name)).setText(name);
        trim.findViewById(R.id.btn_trim_song).performClick();
        // Lets the looper run the click's work before the caller checks toasts or files.
        idle();
    }

    @Test
    public void trimsTheChosenSongIntoARingtone() throws Exception {
        song(new File(MUSIC, "long.mp3"), 5);
        ChooseTrimMp3Activity chooser = start(ChooseTrimMp3Activity.class, null);
        ((ListView) chooser.findViewById(R.id.lv_mp3_list_choose_trim)).getChildAt(0).performClick();
        TrimActivity trim = next(chooser, TrimActivity.class);
        // The song's name is followed by its length: 5 s is shown as 0:05.
        assertShows(trim.findViewById(R.id.tv_trim_song_name), "long.mp3 (0:05)");
        trim(trim, "1", "3", 0, "tone");
        waitForToast("Transcoding Finished OK");
        // 3 − 1 = 2 s, so the ringtone must measure 2000 ms within 100, written as tone.m4a.
        assertEquals(2000, durationMillis(new File(TRIMMED, "ringtones/tone.m4a")), 100);
    }

    @Test
    public void emptyNameOrEndNotAfterStartIsToldAndNothingRuns() {
        song(new File(MUSIC, "song.mp3"), 3);
        TrimActivity trim = start(TrimActivity.class, new Intent().putExtra("SONG_PATH", "/sdcard/Music/song.mp3"));
        // A name of only a space counts as empty.
        trim(trim, "1", "2", 0, " ");
        assertEquals("Enter a file name", ShadowToast.getTextOfLatestToast());
        // An end equal to the start is rejected: 2 is not after 2.
        trim(trim, "2", "2", 1, "alarm");
        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        // Neither attempt created even the Trimmed folder.
        assertFalse(TRIMMED.exists());
    }

    @Test
    public void trimFromMainScreenOpensOnTheConvertedMp3() throws Exception {
        MainActivity main = converted(video(new File(MOVIES, "clip.mp4"), 2));
        main.findViewById(R.id.btn_trim).performClick();
        TrimActivity trim = next(main, TrimActivity.class);
        // TrimActivity gets the converted mp3's path in SONG_PATH.
        assertEquals("sdcard/Free Video to Mp3 Converter/clip.mp3", trim.getIntent().getStringExtra("SONG_PATH"));
        assertShows(trim.findViewById(R.id.tv_trim_song_name), "clip.mp3 (0:02)");
    }

    @Test
    public void trimmedFilesListKindsThenTheirFilesWhichPlayAndOpenTags() {
        song(new File(TRIMMED, "ringtones/tone.m4a"), 2);
        // An empty alarms folder still lists as a kind.
        new File(TRIMMED, "alarms").mkdirs();
        TrimmedFilesActivity kinds = start(TrimmedFilesActivity.class, null);
        ListView kindRows = (ListView) kinds.findViewById(R.id.list_converted_mp3);
        List<String> names = texts(kindRows);
        // The order of the kinds is not fixed, so only membership and a count of two are checked.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("ringtones", "alarms")) && names.size() == 2);
        // The click is aimed at whichever row holds ringtones.
        kindRows.getChildAt(names.indexOf("ringtones")).performClick();

        TrimmedRigtonesActivity ringtones = next(kinds, TrimmedRigtonesActivity.class);
        assertEquals("Trimmed Ringtones", ringtones.getSupportActionBar().getTitle().toString());
        ListView rows = (ListView) ringtones.findViewById(R.id.list_converted_mp3);
        assertEquals(Arrays.asList("tone.m4a"), texts(rows));
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_play).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("0:02", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        // The row is clicked again because the player replaced the popup.
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_metadata).performClick();
        next(ringtones, TrimMergeMetaDataActivity.class);

        // FOLDER_NAME chooses the kind, and the empty alarms folder shows the "No Files" text.
        TrimmedRigtonesActivity alarms = start(TrimmedRigtonesActivity.class, new Intent().putExtra("FOLDER_NAME", "alarms"));
        assertShows(alarms.findViewById(R.id.tv_no_converted), "No Files");
    }

    @Test
    public void trimmedFilesPlayOneAtATimeTellUndecodableOnesAndLetGoOnLeaving() throws Exception {
        song(new File(TRIMMED, "alarms/wake.m4a"), 2);
        song(new File(TRIMMED, "alarms/late.m4a"), 3);
        // partial.m4a is 2048 zero bytes that carry no playable audio.
        Files.write(new File(TRIMMED, "alarms/partial.m4a").toPath(), new byte[2048]);
        assertPlaysOneFileAtATime(Robolectric.buildActivity(TrimmedRigtonesActivity.class,
                new Intent().putExtra("FOLDER_NAME", "alarms")).setup(), "wake.m4a", "late.m4a", "partial.m4a");
    }
}
