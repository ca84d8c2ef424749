/*
 * Drives the merge feature under Robolectric. Songs are written into the music folder, rows are
 * checked in ChooseMp3Activity, and its floating button opens MergeActivity, whose merge action
 * runs the transcode; the tests then inspect the output file and its log. Helpers come through
 * AppTest (song, start, next, texts, idle, waitForToast, durationMillis). Each flow builds its
 * screens in the order the app needs: the chooser first, then the merge screen it starts. Other
 * tests use the song-path database directly, add a song to an existing list, enter from the main
 * screen, and cover the merged-files list with its player and tag editor.
 */
package com.jaldelix.freevideotomp3;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.activity.ChooseMp3Activity;
import com.jaldelix.freevideotomp3.activity.MainActivity;
import com.jaldelix.freevideotomp3.activity.MergeActivity;
import com.jaldelix.freevideotomp3.activity.MergedFilesActivity;
import com.jaldelix.freevideotomp3.activity.TrimMergeMetaDataActivity;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MergeTest extends AppTest {
    /**
     * Output path of every merge. The first two tests measure its length, and the merged-files
     * tests plant a file here so that the list has a row.
     */
    private static final File MERGED = new File(APP_FOLDER, "Merge/vb002Merge.mp3");

    /**
     * Songs of 1, 2 and 3 in song's second argument. The tests expect chooser rows 0, 1 and 2 to
     * be a, b and c and to read 00:01, 00:02 and 00:03.
     */
    private static void threeSongs() {
        song(new File(MUSIC, "a.mp3"), 1);
        song(new File(MUSIC, "b.mp3"), 2);
        song(new File(MUSIC, "c.mp3"), 3);
    }

    /** Checks these rows of the chooser and goes on to the merge screen. */
    private static MergeActivity choose(ChooseMp3Activity chooser, int... rows) {
        // The rows are looked up on the chooser each time, so this works both for a freshly
        // started chooser and for one reopened from the merge screen.
        ListView list = (ListView) chooser.findViewById(R.id.lv_mp3_list);
        for (int row : rows) {
            // getChildAt counts only the laid-out child views and returns null for an index past
            // them, so the row numbers given must already be on screen.
            list.getChildAt(row).findViewById(R.id.cb_add_song).performClick();
        }
        chooser.findViewById(R.id.fab).performClick();
        // The merge screen is reached only through the chooser's button, so the Intent it gets is
        // the one the chooser built from the checked rows.
        return next(chooser, MergeActivity.class);
    }

    private static ListView mergeList(MergeActivity merge) {
        return (ListView) merge.findViewById(R.id.lv_merge_mp3);
    }

    /**
     * Starts the merge from the action bar and waits for the success toast, so the output file and
     * log are finished before the caller reads them.
     */
    private static void merge(MergeActivity merge) throws InterruptedException {
        shadowOf(merge).clickMenuItem(R.id.ic_action_merge_song);
        waitForToast("Transcoding Finished OK");
    }

    /**
     * Builds a single-pointer event at list coordinates and hands it straight to the list, so a
     * drag can be replayed as down, move and up without a real touch.
     */
    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Download time and event time are both now, and meta state 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // MotionEvent.obtain takes from a shared pool, so each event is recycled once the list has
        // consumed it.
        event.recycle();
    }

    @Test
    public void mergesTheCheckedSongsIntoOneMp3() throws Exception {
        threeSongs();
        MergeActivity merge = choose(start(ChooseMp3Activity.class, null), 0, 1);
        // texts gives two strings per row: the file name, then the duration and title line. Two
        // checked songs therefore give four entries.
        assertEquals(Arrays.asList("a.mp3", "00:01 || Title : a", "b.mp3", "00:02 || Title : b"), texts(mergeList(merge)));
        merge(merge);
        // The merged length must equal the sum of the inputs within 100 ms. For example, inputs of
        // 1000 and 2000 ms accept an output between 2900 and 3100 ms.
        assertEquals(durationMillis(new File(MUSIC, "a.mp3")) + durationMillis(new File(MUSIC, "b.mp3")), durationMillis(MERGED), 100);
    }

    @Test
    public void draggedAndRemovedRowsChangeWhatIsMerged() throws Exception {
        threeSongs();
        MergeActivity merge = choose(start(ChooseMp3Activity.class, null), 0, 1, 2);
        ListView list = mergeList(merge);
        View handle = list.getChildAt(0).findViewById(R.id.imageViewGrab_merge);
        // x is the horizontal centre of the grab handle, and the same x is used for all three
        // events so the drag is purely vertical.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // Press on row 0's handle. The row's top plus the handle's centre inside that row gives
        // the point in list coordinates.
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + (handle.getTop() + handle.getBottom()) / 2f);
        // Move to the centre of row 1 and lift there, which should drop a.mp3 below b.mp3.
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f);
        // Lets the list's posted relayout run before the rows are read back.
        idle();
        // Only every second text is a file name, so indexes 0, 2 and 4 give the order of the three
        // rows.
        assertEquals(Arrays.asList("b.mp3", "a.mp3", "c.mp3"), Arrays.asList(texts(list).get(0), texts(list).get(2), texts(list).get(4)));

        // After the drag, row 2 is still c.mp3, so removing it leaves b then a.
        list.getChildAt(2).findViewById(R.id.imageViewItemRemove).performClick();
        idle();
        assertEquals(Arrays.asList("b.mp3", "00:02 || Title : b", "a.mp3", "00:01 || Title : a"), texts(list));

        merge(merge);
        // vk.log is read as the record of the merge command. Passing it as the assertion message
        // prints it whenever an order check fails.
        String log = new String(Files.readAllBytes(new File(APP_FOLDER, "Merge/vk.log").toPath()), StandardCharsets.UTF_8);
        // b.mp3 must be named before a.mp3, matching the dragged order rather than the order in
        // which the songs were checked.
        assertTrue(log, log.indexOf("from '/sdcard/Music/b.mp3'") < log.indexOf("from '/sdcard/Music/a.mp3'"));
        assertFalse(log, log.contains("c.mp3"));
        assertEquals(durationMillis(new File(MUSIC, "a.mp3")) + durationMillis(new File(MUSIC, "b.mp3")), durationMillis(MERGED), 100);
    }

    @Test
    public void checkedSongsStayCheckedWhenAnotherRowIsBound() {
        threeSongs();
        ChooseMp3Activity chooser = start(ChooseMp3Activity.class, null);
        ListView list = (ListView) chooser.findViewById(R.id.lv_mp3_list);
        // Row 0 is checked before another row is bound, which is the state a rebinding must not
        // lose.
        list.getChildAt(0).findViewById(R.id.cb_add_song).performClick();
        // As when a row scrolls into view.
        list.getAdapter().getView(2, null, list);
        // Row 1 is checked as well. The merge screen must then list a and b, which shows that
        // binding row 2 kept row 0's check.
        MergeActivity merge = choose(chooser, 1);
        assertEquals(Arrays.asList("a.mp3", "00:01 || Title : a", "b.mp3", "00:02 || Title : b"), texts(mergeList(merge)));
    }

    @Test
    public void songDatabaseOpenedByTheCallerStaysOpenForReadsAfterWrites() {
        // getInstance gives the shared helper. The test opens and closes it itself, and every read
        // below must still work on that same open connection after the writes.
        DatabaseAccess songs = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        songs.open();
        // The second argument is the song's position; b gets 1, which comes back below.
        songs.insertSongPath("/sdcard/Music/a.mp3", 0);
        songs.insertSongPath("/sdcard/Music/b.mp3", 1);
        songs.deleteSongPath("/sdcard/Music/a.mp3");
        assertEquals(Arrays.asList("/sdcard/Music/b.mp3"), songs.getAllSongPath());
        // Positions come back as strings, so b's position 1 reads as "1".
        assertEquals(Arrays.asList("1"), songs.getAllSongPosition());
        // deleteRecord clears all rows, after which the path list is empty rather than null.
        songs.deleteRecord();
        assertEquals(Collections.emptyList(), songs.getAllSongPath());
        songs.close();
    }

    @Test
    public void addedSongsJoinTheOnesListed() {
        threeSongs();
        MergeActivity merge = choose(start(ChooseMp3Activity.class, null), 0);
        shadowOf(merge).clickMenuItem(R.id.ic_action_add_song);
        ChooseMp3Activity chooser = next(merge, ChooseMp3Activity.class);
        // The chooser is told through NEW_SONG_PATH which path is already on the merge list.
        assertEquals(Arrays.asList("/sdcard/Music/a.mp3"), chooser.getIntent().getStringArrayListExtra("NEW_SONG_PATH"));
        // Checking c.mp3 returns a merge screen that lists a, then c, so the earlier song is kept
        // and the new one is appended.
        MergeActivity more = choose(chooser, 2);
        assertEquals(Arrays.asList("a.mp3", "00:01 || Title : a", "c.mp3", "00:03 || Title : c"), texts(mergeList(more)));
    }

    @Test
    public void mergeFromMainScreenListsTheConvertedSongAndAsksForASecond() throws Exception {
        // converted gives the main screen after a 2-second clip has been turned into clip.mp3.
        MainActivity main = converted(video(new File(MOVIES, "clip.mp4"), 2));
        main.findViewById(R.id.btn_marge).performClick();
        MergeActivity merge = next(main, MergeActivity.class);
        assertEquals(Arrays.asList("clip.mp3", "00:02 || Title : clip"), texts(mergeList(merge)));
        // A single listed song is refused with a toast instead of starting a merge.
        shadowOf(merge).clickMenuItem(R.id.ic_action_merge_song);
        assertEquals("Add new song first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergedFilesListPlaysAndKeepsTags() {
        MergedFilesActivity empty = start(MergedFilesActivity.class, null);
        // With no file in the merge folder, the list shows its empty text instead of rows.
        assertShows(empty.findViewById(R.id.tv_no_converted), "No Merged Files");

        // Planting a file at the merge output path is enough for the list to show it under its
        // file name.
        song(MERGED, 2);
        MergedFilesActivity list = start(MergedFilesActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.list_converted_mp3);
        assertEquals(Arrays.asList("vb002Merge.mp3"), texts(rows));
        // Clicking a row opens a popup. Its play icon then opens a second dialog, the player,
        // which becomes the latest dialog.
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_play).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        // A 2-second file is shown as 0:02.
        assertEquals("0:02", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());

        // The row is clicked again because the popup was replaced by the player.
        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_metadata).performClick();
        TrimMergeMetaDataActivity tags = next(list, TrimMergeMetaDataActivity.class);
        ((EditText) tags.findViewById(R.id.edt_trim_meta_data_title)).setText("Mix");
        tags.findViewById(R.id.btn_trim_meta_data_ok).performClick();
        // A new tag screen started without extras must read back "Mix", so pressing OK stored the
        // title where a fresh instance finds it.
        assertEquals("Mix", ((EditText) start(TrimMergeMetaDataActivity.class, null)
                .findViewById(R.id.edt_trim_meta_data_title)).getText().toString());
    }

    @Test
    public void mergedFilesPlayOneSongAtATimeTellUndecodableOnesAndLetGoOnLeaving() throws Exception {
        song(MERGED, 2);
        song(new File(MERGED.getParentFile(), "second.mp3"), 3);
        // partial.mp3 is 2048 zero bytes: it has an mp3 name but no decodable audio.
        Files.write(new File(MERGED.getParentFile(), "partial.mp3").toPath(), new byte[2048]);
        // setup() creates, starts and resumes the activity. The controller rather than the
        // activity is passed so that the helper can drive the later lifecycle steps itself.
        assertPlaysOneFileAtATime(Robolectric.buildActivity(MergedFilesActivity.class).setup(),
                "vb002Merge.mp3", "second.mp3", "partial.mp3");
    }
}
