/*
 * Drives the converter's screens end to end under Robolectric, with real media made by ffmpeg
 * through AppTest's helpers. The tests cover choosing a video, converting it to MP3 at a chosen
 * bitrate or to AAC, and playing the result. They also cover refusing a repeat conversion, telling
 * of a missing or broken video, saving and restoring tags, picking a cover picture, and the
 * converted-files list. Each test builds its own files, and AppTest clears the test folders before
 * and after each test.
 */
package com.jaldelix.freevideotomp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.activity.ChooseVideoActivity;
import com.jaldelix.freevideotomp3.activity.ConvertedMp3FileActivity;
import com.jaldelix.freevideotomp3.activity.MainActivity;
import com.jaldelix.freevideotomp3.activity.MetaDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConvertTest extends AppTest {

    /**
     * Runs the main looper after the click so that work the click posted has happened before the
     * test checks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The resource id the play button's drawable was made from, so the icon can be compared with
     * R.drawable ids.
     */
    private static int playButtonImage(Dialog player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnSongPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chooseVideoListsVideosAndBringsTheChosenOneToMainScreen() throws Exception {
        video(new File(MOVIES, "My Clip.mp4"), 3);
        video(new File(MOVIES, "other.mp4"), 1);
        // 1,050,000 zero bytes, enough for a list row that shows as "1.05mb" without being a real
        // video.
        Files.write(new File(MOVIES, "wide.mp4").toPath(), new byte[1050000]);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_choose_file);
        ChooseVideoActivity chooser = next(main, ChooseVideoActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.lv_video_list);
        // Each row gives two texts, the name and then the type and size, so index 5 is the third
        // row's details.
        assertEquals("My Clip.mp4", texts(list).get(0));
        assertTrue(texts(list).get(1), texts(list).get(1).matches("mp4 \\| 0\\.\\d+mb"));
        assertEquals("other.mp4", texts(list).get(2));
        assertEquals("mp4 | 1.05mb", texts(list).get(5));

        shadowOf(list).performItemClick(0);
        Intent back = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The path keeps its space; the chooser hands it over unchanged.
        assertEquals("/sdcard/Movies/My Clip.mp4", back.getStringExtra("VIDEO_FILE_PATH"));
        assertTrue(back.getBooleanExtra("IS_CHOOSE_FILE", false));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void convertsToMp3AtChosenBitrateThenPlaysAndRefusesToConvertAgain() throws Exception {
        MainActivity main = start(MainActivity.class, chosen(video(new File(MOVIES, "My Clip.mp4"), 3)));
        click(main, R.id.btn_play);
        assertEquals("Please Convert File.", ShadowToast.getTextOfLatestToast());
        ((Spinner) main.findViewById(R.id.sp_bit_rate)).setSelection(4);
        idle();
        click(main, R.id.btn_convert);
        waitForToast("Transcoding Finished OK");

        File mp3 = new File(APP_FOLDER, "My Clip.mp3");
        // Allows 100 ms either way around the clip's 3000 ms.
        assertEquals(3000, durationMillis(mp3), 100);
        assertEquals(64, Integer.parseInt(probe(mp3, "bit_rate")) / 1000);

        click(main, R.id.btn_play);
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("0:03", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        // The pause icon shows while the song plays; a tap on the button pauses it and shows the
        // play icon.
        assertEquals(R.drawable.ic_pause_btn, playButtonImage(player));
        player.findViewById(R.id.btnSongPlay).performClick();
        assertEquals(R.drawable.ic_play_btn, playButtonImage(player));

        click(main, R.id.btn_convert);
        // A second convert to the same file is refused while the MP3 exists.
        assertEquals("There is already a exists file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingAgainPlaysOnlyTheNewPlayerAndResumeKeepsAPause() throws Exception {
        // Built with a controller instead of start() so the test can pause and resume the screen
        // later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                chosen(video(new File(MOVIES, "clip.mp4"), 3))).setup();
        MainActivity main = screen.get();
        click(main, R.id.btn_convert);
        waitForToast("Transcoding Finished OK");
        click(main, R.id.btn_play);
        // Back closes the player popup; the song plays on.
        ShadowDialog.getLatestDialog().cancel();
        click(main, R.id.btn_play);
        // Exactly one player plays and one is left unreleased, so the first player was released
        // when the second began.
        assertEquals(1, Phone.playing());
        assertEquals(1, Phone.unreleased());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnSongPlay).performClick();
        // After a pause in the player, pausing and resuming the screen must not start the song
        // again.
        screen.pause().resume();
        assertEquals(0, Phone.playing());
    }

    @Test
    public void copiesAacWhenChosen() throws Exception {
        MainActivity main = start(MainActivity.class, chosen(video(new File(MOVIES, "clip.mp4"), 2)));
        ((Spinner) main.findViewById(R.id.sp_output_type)).setSelection(1);
        idle();
        click(main, R.id.btn_convert);
        waitForToast("Transcoding Finished OK");
        assertEquals(2000, durationMillis(new File(APP_FOLDER, "clip.aac")), 100);
        assertFalse(new File(APP_FOLDER, "clip.mp3").exists());
    }

    @Test
    public void convertWithoutVideoOrWithBrokenVideoIsTold() throws Exception {
        // A null intent means no video was chosen.
        click(start(MainActivity.class, null), R.id.btn_convert);
        assertEquals("Choose Video File", ShadowToast.getTextOfLatestToast());

        File broken = new File(MOVIES, "broken.mp4");
        MOVIES.mkdirs();
        // Plain text under a video name, so the ffmpeg run fails and the failure toast is
        // expected.
        Files.write(broken.toPath(), "not a video".getBytes());
        click(start(MainActivity.class, chosen(broken)), R.id.btn_convert);
        waitForToast("Transcoding Status: Failed");
    }

    @Test
    public void tagsAreSavedOnOkShownAgainAndKeptOnCancel() {
        int[] fields = {R.id.edt_meta_data_title, R.id.edt_meta_data_album, R.id.edt_meta_data_artist,
                R.id.edt_meta_data_genre, R.id.edt_meta_data_year};
        String[] values = {"Song", "Album", "Artist", "Pop", "2017"};
        MetaDataActivity tags = start(MetaDataActivity.class, null);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) tags.findViewById(fields[i])).setText(values[i]);
        }
        click(tags, R.id.btn_meta_data_ok);
        assertTrue(tags.isFinishing());

        // A fresh screen with no intent shows the values saved by OK, so they outlive the first
        // screen.
        tags = start(MetaDataActivity.class, null);
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((EditText) tags.findViewById(fields[i])).getText().toString());
        }
        ((EditText) tags.findViewById(R.id.edt_meta_data_title)).setText("Other");
        click(tags, R.id.btn_meta_data_cancel);
        // Cancel drops the edit to "Other" and leaves the saved title.
        assertEquals("Song", ((EditText) start(MetaDataActivity.class, null).findViewById(R.id.edt_meta_data_title)).getText().toString());
    }

    @Test
    public void pickedPictureReplacesThumbnailAndNoPickIsTold() {
        picture(new File(PICTURES, "cover.png"));
        MetaDataActivity tags = start(MetaDataActivity.class, null);
        ImageView thumb = (ImageView) tags.findViewById(R.id.iv_video_thumb);
        // Started without a video, the screen has no thumbnail until a picture is picked.
        assertNull(thumb.getDrawable());
        click(tags, R.id.btn_choose_file);
        Intent pick = shadowOf(tags).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A media-store image URI with id 1 comes back as the picked item.
        Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        shadowOf(tags).receiveResult(pick, Activity.RESULT_OK, picked);
        assertNotNull(thumb.getDrawable());
        // A canceled pick with no data is told with a toast.
        shadowOf(tags).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void convertedFilesListPlaysAndOpensTags() {
        ConvertedMp3FileActivity empty = start(ConvertedMp3FileActivity.class, null);
        // The title and the empty-list text come from ConvertedMp3FileActivity's initializer
        // block.
        assertEquals("Converted Mp3", empty.getSupportActionBar().getTitle().toString());
        assertShows(empty.findViewById(R.id.tv_no_converted), "No Converted Files");

        song(new File(APP_FOLDER, "a.mp3"), 2);
        ConvertedMp3FileActivity list = start(ConvertedMp3FileActivity.class, null);
        ListView rows = (ListView) list.findViewById(R.id.list_converted_mp3);
        assertEquals("[a.mp3]", texts(rows).toString());
        rows.getChildAt(0).performClick();
        // A row tap opens the popup; its Play opens the player dialog, which is now the latest
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_play).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("0:02", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals(R.drawable.ic_pause_btn, playButtonImage(player));

        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_popup_metadata).performClick();
        MetaDataActivity tags = next(list, MetaDataActivity.class);
        // The tags screen gets the file's full path as VIDEO_FILE_PATH.
        assertEquals(new File(APP_FOLDER, "a.mp3").getPath(), tags.getIntent().getStringExtra("VIDEO_FILE_PATH"));
    }
}
