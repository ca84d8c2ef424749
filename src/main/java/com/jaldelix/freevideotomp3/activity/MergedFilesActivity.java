/*
 * Lists the .mp3 files found in one folder on external storage, named by folderName, and lets the
 * user play or tag each one. onCreate builds parallel arrays of paths and names, and the adapter
 * shows the names, so a list position also indexes FilePathStrings. Tapping an item opens an
 * action popup; Play replaces the shared MediaPlayer, opens a second dialog through
 * showMediaPlayerPopup, and only then calls togglePlayPause, which needs that dialog's views.
 * While playback runs, the updateSeekBarTime runnable re-reads the position every 100 ms into
 * timeElapsed. The skip buttons read timeElapsed, and the completion listener resets playPause.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.adapter.ConvertedMp3FileAdapter;
import com.jaldelix.freevideotomp3.utilities.Utilities;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MergedFilesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MediaPlayer mediaPlayer;
    private Utilities utils;
    private Dialog dialog, mediaPlayerDialog;
    private ImageView ivMetaData, ivPlay, ivPopUpClose;

    /**
     * Fixed-size list views over FilePathStrings and FileNameStrings. They stay null unless at
     * least one matching file was found, and onCreate uses that null to decide whether to show the
     * empty-list text.
     */
    private List<String> pathList;
    private List<String> nameList;
    private String[] FilePathStrings;
    private String[] FileNameStrings;
    private File[] listFile;
    /**
     * Stays null when external storage is not mounted, which skips the listing and leaves the
     * empty text showing.
     */
    File file;

    ListView listView;
    ConvertedMp3FileAdapter convertedMp3FileAdapter;
    TextView textView;

    private ImageView btnForwardTime, btnBackwardTime, btnSongPlay;
    private SeekBar songProgressBar;
    private TextView songTotalDurationLabel, songCurrentDurationLabel;
    /**
     * True after togglePlayPause has started playback. It is cleared by pausing, by the completion
     * listener, or when a new file is loaded.
     */
    private boolean playPause = false;

    /**
     * Runs updateSeekBarTime on the thread that built the activity, so the runnable can touch
     * views directly.
     */
    private Handler durationHandler = new Handler();
    /**
     * Both values are in milliseconds: timeElapsed comes from getCurrentPosition and finalTime
     * from getDuration. finalTime is the upper bound for the forward skip.
     */
    private double timeElapsed = 0;
    private double finalTime = 0;
    /**
     * Each skip moves the position by 2000 ms, or 2 seconds.
     */
    private int forwardTime = 2000;
    private int backwardTime = 2000;

    /**
     * What this list shows; ConvertedMp3FileActivity lists the converted files with the same code.
     */
    protected String folderName = "Free Video to Mp3 Converter/Merge";
    protected String listTitle = "Merged Files";
    protected String emptyListText = "No Merged Files";
    protected Class<?> metaDataActivity = TrimMergeMetaDataActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_mp3_file);
        toolbar = (Toolbar) findViewById(R.id.toolbar_converted_mp3);
        listView = (ListView)findViewById(R.id.list_converted_mp3);
        textView = (TextView)findViewById(R.id.tv_no_converted);
        // Set before the listing, so the text is correct whenever it stays visible.
        textView.setText(emptyListText);

        // One dialog is reused for every tap. requestFeature has to run before any content is set
        // on it, so it runs once here.
        dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(listTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        mediaPlayer = new MediaPlayer();
        utils = new Utilities();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            file =new File(Environment.getExternalStorageDirectory()
                    + File.separator + folderName);
            // Creates the folder when it is missing; a new folder then lists as an empty array.
            file.mkdirs();
        }
        if(file != null && file.isDirectory()){
            listFile = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    // Matches ".mp3" anywhere in the name, not only at the end, so "song.mp3.part"
                    // is accepted too.
                    return s.contains(".mp3");
                }
            });
            // listFiles returns null if the directory cannot be read, and that case is treated
            // like finding no files.
            if (listFile!=null){
                FilePathStrings = new String[listFile.length];
                FileNameStrings = new String[listFile.length];
                for (int i = 0; i < listFile.length; i++){
                    Log.e("PATH:::", listFile[i].getAbsolutePath());
                    FilePathStrings[i] = listFile[i].getAbsolutePath();
                    FileNameStrings[i] = listFile[i].getName();
                    // Reassigned on every pass to the same arrays. The effect is that both lists
                    // are set only when the loop body runs at least once; with zero files they
                    // stay null.
                    pathList = Arrays.asList(FilePathStrings);
                    nameList = Arrays.asList(FileNameStrings);
                }
            }
        }

        // Copies into growable lists that the adapter owns. The order is unchanged, so position
        // still matches FilePathStrings.
        final ArrayList<String> pathMainList = new ArrayList<>();
        final ArrayList<String> nameMainList = new ArrayList<>();
        if (pathList != null){
            textView.setVisibility(View.GONE);
            pathMainList.addAll(pathList);
            nameMainList.addAll(nameList);
            convertedMp3FileAdapter = new ConvertedMp3FileAdapter(this,nameMainList);
            listView.setAdapter(convertedMp3FileAdapter);
            convertedMp3FileAdapter.setOnItemClickListener(new ConvertedMp3FileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // Guards against a second tap inflating a new layout into the popup while it
                    // is already open.
                    if (!dialog.isShowing()){
                        View dialogView = getLayoutInflater().inflate(R.layout.custom_download_popup, null);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialog.setContentView(dialogView);
                        // The popup cannot be cancelled, so only its close, play or metadata
                        // buttons dismiss it.
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        ivMetaData = (ImageView)dialogView.findViewById(R.id.iv_popup_metadata);
                        ivPlay = (ImageView)dialogView.findViewById(R.id.iv_popup_play);
                        ivPopUpClose = (ImageView)dialogView.findViewById(R.id.iv_popup_close);

                        ivPopUpClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        ivPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                File checkEmptyFile = new File(FilePathStrings[position]);
                                // Sizes are floored to whole KB, so any file under 1024 bytes
                                // counts as empty. For example, 1023 / 1024 = 0 shows the toast,
                                // as does a file that the player cannot open (create gives null).
                                MediaPlayer player = checkEmptyFile.length()/1024 != 0
                                        ? MediaPlayer.create(MergedFilesActivity.this, Uri.parse(FilePathStrings[position])) : null;
                                if (player != null) {
                                    // The earlier player is let go, so only the new one plays.
                                    mediaPlayer.release();
                                    mediaPlayer = player;
                                    playPause = false;
                                    // Must run before the lines below, because it assigns
                                    // songTotalDurationLabel, songProgressBar and btnSongPlay.
                                    showMediaPlayerPopup();
                                    finalTime = mediaPlayer.getDuration();
                                    long totalDuration = mediaPlayer.getDuration();
                                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                                    // The seek bar range equals the track length in ms. For
                                    // example, a 3-minute file gives a maximum of 180000.
                                    songProgressBar.setMax((int) finalTime);
                                    songProgressBar.setClickable(false);
                                    // playPause was reset above, so this starts playback.
                                    togglePlayPause();
                                }
                                else {
                                    Toast.makeText(MergedFilesActivity.this, "Can't Play Song.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ivMetaData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MergedFilesActivity.this, metaDataActivity);
                                // The chosen file's path is passed under the "VIDEO_FILE_PATH"
                                // key, which MetaDataActivity also reads.
                                intent.putExtra("VIDEO_FILE_PATH", FilePathStrings[position] );
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Builds a new player dialog on each call and rebinds the view fields to it, so later updates
     * go to the newest dialog's views.
     */
    public void showMediaPlayerPopup(){
        mediaPlayerDialog = new Dialog(MergedFilesActivity.this);
        mediaPlayerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.custom_media_player_popup,null, false);

        songTotalDurationLabel = (TextView)customView.findViewById(R.id.songTotalDurationLabel);
        songCurrentDurationLabel = (TextView)customView.findViewById(R.id.songCurrentDurationLabel);
        songProgressBar = (SeekBar)customView.findViewById(R.id.songProgressBar);
        btnBackwardTime = (ImageView)customView.findViewById(R.id.btnBackwardTime);
        btnSongPlay = (ImageView)customView.findViewById(R.id.btnSongPlay);
        btnForwardTime = (ImageView)customView.findViewById(R.id.btnForwardTime);

        btnSongPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });
        btnForwardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips only if the jump stays within the track. With a 60000 ms track at 59000
                // ms, 61000 exceeds 60000 and nothing happens.
                if ((timeElapsed + forwardTime) <= finalTime){
                    timeElapsed = timeElapsed + forwardTime;
                    mediaPlayer.seekTo((int)timeElapsed);
                }
            }
        });
        btnBackwardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result must be strictly above zero. At 2000 ms, 2000 - 2000 = 0, so no jump
                // happens, and at 1500 ms there is no jump either.
                if ((timeElapsed - backwardTime) > 0){
                    timeElapsed = timeElapsed - backwardTime;
                    mediaPlayer.seekTo((int)timeElapsed);
                }
            }
        });
        // Touching outside the dialog does not close it.
        mediaPlayerDialog.setCanceledOnTouchOutside(false);
        mediaPlayerDialog.setContentView(customView);
        mediaPlayerDialog.show();
    }
    /**
     * Switches between playing and paused, driven by playPause rather than by the player's own
     * state. It reads btnSongPlay and songProgressBar, so it may only run after
     * showMediaPlayerPopup.
     */
    private void togglePlayPause(){
        if (playPause==false){
            btnSongPlay.setImageResource(R.drawable.ic_pause_btn);
            mediaPlayer.start();
            timeElapsed = mediaPlayer.getCurrentPosition();
            songProgressBar.setProgress((int)timeElapsed);
            // Starts the 100 ms progress loop; one loop runs however often play is tapped.
            durationHandler.removeCallbacks(updateSeekBarTime);
            durationHandler.postDelayed(updateSeekBarTime, 100);
            playPause = true;
        }else {
            btnSongPlay.setImageResource(R.drawable.ic_play_btn);
            if (mediaPlayer.isPlaying()) {
                // Pauses only while the player is playing, because after completion the flag can
                // still be true.
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }
    /**
     * Refreshes the seek bar and the elapsed-time label from the player every 100 ms, then reposts
     * itself until onDestroy removes it.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();
            songProgressBar.setProgress((int)timeElapsed);
            long songCurrentDuration = mediaPlayer.getCurrentPosition();
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(songCurrentDuration));
            // Registered again on every tick for whichever player is current. On completion it
            // resets the icon and flag, so the next tap on play starts the track again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btnSongPlay.setImageResource(R.drawable.ic_play_btn);
                    playPause = false;
                }
            });
            durationHandler.postDelayed(this, 100);
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:
            // Stops playback before finishing so audio does not keep going after this screen
            // closes.
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the activity; the player is then stopped if it is still
        // playing.
        super.onBackPressed();
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable is removed before release, so no further tick reads the position of a
        // released player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
    }

}
