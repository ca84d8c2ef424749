/*
 * Lists the .m4a files in one category subfolder of Trimmed, chosen by the FOLDER_NAME extra, and
 * offers play or metadata editing for a tapped file. The play button swaps in a freshly created
 * MediaPlayer, opens the player dialog and calls togglePlayPause. That call starts
 * updateSeekBarTime, which reposts itself on durationHandler every 100 ms to move the seek bar and
 * time label. The mediaPlayer, playPause, timeElapsed and finalTime fields are shared by the click
 * handlers and that loop. showMediaPlayerPopup must run before togglePlayPause because it binds
 * the views the loop writes to. onDestroy stops the loop and then releases the player.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Dialog;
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

public class TrimmedRigtonesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listView;
    private TextView textView;
    private File file;
    private File[] listFile;
    /**
     * Indexed the same way as the adapter's names, so a click position picks the matching path.
     */
    private String[] FilePathStrings;
    private String[] FileNameStrings;
    private List<String> pathList;
    private List<String> nameList;
    private Dialog dialog;
    private ImageView ivMetaData;
    private ImageView ivPlay;
    private ImageView ivPopUpClose;
    private MediaPlayer mediaPlayer;
    /**
     * true once togglePlayPause has started playback. It is cleared by a second toggle, by a
     * completed track, or when a new file is loaded.
     */
    private boolean playPause = false;

    // for playing media files
    private TextView songTotalDurationLabel;
    private TextView songCurrentDurationLabel;
    private SeekBar songProgressBar;
    private ImageView btnSongPlay;
    private ImageView btnForwardTime;
    private ImageView btnBackwardTime;
    private Dialog mediaPlayerDialog;

    private Handler durationHandler = new Handler();
    /**
     * Both hold milliseconds. timeElapsed is refreshed from the player every 100 ms while the loop
     * runs.
     */
    private double timeElapsed = 0, finalTime = 0;
    /**
     * The skip step for the forward and back buttons, in milliseconds.
     */
    private int forwardTime = 2000, backwardTime = 2000;
    private TextView tvNoVideoDownloaded;
    private Utilities utils;
    private ConvertedMp3FileAdapter convertedMp3FileAdapter;
    private String folderName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_mp3_file);
        toolbar = (Toolbar) findViewById(R.id.toolbar_converted_mp3);
        listView = (ListView) findViewById(R.id.list_converted_mp3);
        textView = (TextView) findViewById(R.id.tv_no_converted);
        textView.setText("No Files");
        dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Without extras, folderName stays null, no folder is chosen and the "No Files" label
        // stays visible.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folderName = extras.getString("FOLDER_NAME");
        }

        mediaPlayer = new MediaPlayer();
        utils = new Utilities();

        // Only ringtones, alarms, music and notifications map to a folder; any other name leaves
        // file null.
        if (folderName != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Here we set the folder of the chosen category.
            if (folderName.equalsIgnoreCase("ringtones")) {
                getSupportActionBar().setTitle("Trimmed Ringtones");

                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Free Video to Mp3 Converter/Trimmed/ringtones/");
                file.mkdirs();

            } else if (folderName.equalsIgnoreCase("alarms")) {
                getSupportActionBar().setTitle("Trimmed Alarms");
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Free Video to Mp3 Converter/Trimmed/alarms/");
                file.mkdirs();

            } else if (folderName.equalsIgnoreCase("music")) {
                getSupportActionBar().setTitle("Trimmed Music");
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Free Video to Mp3 Converter/Trimmed/music/");
                file.mkdirs();

            } else if (folderName.equalsIgnoreCase("notifications")) {
                getSupportActionBar().setTitle("Trimmed Notifications");
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Free Video to Mp3 Converter/Trimmed/notifications/");
                file.mkdirs();
            }
        }


        if (file != null && file.isDirectory()) {

            // The test is a substring match, so "tone.m4a" passes and so would "tone.m4a.bak";
            // "tone.mp3" does not.
            listFile = file.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(".m4a");
                }
            });
            // Create a String array for FilePathStrings

            if (listFile != null) {
                FilePathStrings = new String[listFile.length];
                // Create a String array for FileNameStrings
                FileNameStrings = new String[listFile.length];

                // With no matching files the loop never runs, pathList stays null and the empty
                // label remains.
                for (int i = 0; i < listFile.length; i++) {
                    // Get the path of the file
                    Log.e("PATH:::", listFile[i].getAbsolutePath());
                    FilePathStrings[i] = listFile[i].getAbsolutePath();
                    // Get the name of the file
                    FileNameStrings[i] = listFile[i].getName();
                    pathList = Arrays.asList(FilePathStrings);
                    nameList = Arrays.asList(FileNameStrings);
                }
            }
        }

        // There we get the filePaths and fileName.
        final ArrayList<String> pathMainList = new ArrayList<>();
        final ArrayList<String> nameMainList = new ArrayList<>();

        if (pathList != null) {
            textView.setVisibility(View.GONE);
            pathMainList.addAll(pathList);
            nameMainList.addAll(nameList);
            convertedMp3FileAdapter = new ConvertedMp3FileAdapter(this, nameMainList);
            listView.setAdapter(convertedMp3FileAdapter);

            convertedMp3FileAdapter.setOnItemClickListener(new ConvertedMp3FileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, final int position) {
                    // While the action popup is showing, further taps are ignored.
                    if (!dialog.isShowing()) {
                        // A fresh view is inflated on each tap, but the same dialog object is
                        // reused.
                        View dialogView = getLayoutInflater().inflate(R.layout.custom_download_popup, null);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialog.setContentView(dialogView);
                        // Not cancelable, so only the close, play or metadata buttons dismiss the
                        // popup.
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();


                        ivMetaData = (ImageView) dialogView.findViewById(R.id.iv_popup_metadata);
                        ivPlay = (ImageView) dialogView.findViewById(R.id.iv_popup_play);
                        ivPopUpClose = (ImageView) dialogView.findViewById(R.id.iv_popup_close);

                        ivPopUpClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // play button at popup menu
                        // plays the selected file in the media player popup
                        ivPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // position is captured from the click and looks up the path in
                                // FilePathStrings.
                                File file = new File(FilePathStrings[position]);
                                // Integer division means a file under 1024 bytes, say 900, gives
                                // 0. No player is created for it and the toast is shown; a missing
                                // file also has length 0.
                                long sizeKb = file.length() / 1024;
                                // create() returns a prepared player, so getDuration is valid
                                // right away, or null for a file it cannot open.
                                MediaPlayer player = sizeKb != 0
                                        ? MediaPlayer.create(TrimmedRigtonesActivity.this, Uri.parse(FilePathStrings[position])) : null;
                                if (player != null) {
                                    // The earlier player is let go, so only the new one plays.
                                    mediaPlayer.release();
                                    mediaPlayer = player;
                                    playPause = false;

                                    // Builds a new dialog and rebinds the label, seek bar and
                                    // button fields that the next lines and togglePlayPause use,
                                    // so it must come first.
                                    showMediaPlayerPopup();
                                    finalTime = mediaPlayer.getDuration();

                                    long time = mediaPlayer.getDuration();
                                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(time));
                                    // The bar's range is in milliseconds, so a 30,500 ms track
                                    // gives max 30500 and progress can be set straight from the
                                    // position.
                                    songProgressBar.setMax((int) finalTime);
                                    songProgressBar.setClickable(false);
                                    // playPause was reset above, so this starts playback.
                                    togglePlayPause();
                                } else {
                                    Toast.makeText(TrimmedRigtonesActivity.this, "Can't Play Song.", Toast.LENGTH_SHORT).show();
                                }
                            }

                        });


                        ivMetaData.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The trimmed file's path is sent under the VIDEO_FILE_PATH key.
                                Intent intent = new Intent(TrimmedRigtonesActivity.this, TrimMergeMetaDataActivity.class);
                                intent.putExtra("VIDEO_FILE_PATH", FilePathStrings[position]);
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
     * Each call builds a new dialog and points the view fields at its widgets. Outside taps do not
     * close it, but the back key still can, since setCancelable is left at its default.
     */
    public void showMediaPlayerPopup() {
        mediaPlayerDialog = new Dialog(TrimmedRigtonesActivity.this);
        mediaPlayerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_media_player_popup, null, false);
        songTotalDurationLabel = (TextView) view.findViewById(R.id.songTotalDurationLabel);
        songCurrentDurationLabel = (TextView) view.findViewById(R.id.songCurrentDurationLabel);
        songProgressBar = (SeekBar) view.findViewById(R.id.songProgressBar);
        btnBackwardTime = (ImageView) view.findViewById(R.id.btnBackwardTime);
        btnSongPlay = (ImageView) view.findViewById(R.id.btnSongPlay);
        btnForwardTime = (ImageView) view.findViewById(R.id.btnForwardTime);


        btnSongPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        btnForwardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A skip happens only if it stays within the track. At 29,000 ms of 30,500, adding
                // 2000 gives 31,000, so nothing happens.
                if ((timeElapsed + forwardTime) <= finalTime) {
                    timeElapsed = timeElapsed + forwardTime;
                    // seek to the exact second of the track
                    mediaPlayer.seekTo((int) timeElapsed);
                }
            }
        });

        btnBackwardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strictly greater than zero: at 2000 ms the result 0 fails, so nothing happens,
                // and at 3500 ms it seeks to 1500.
                if ((timeElapsed - backwardTime) > 0) {
                    timeElapsed = timeElapsed - backwardTime;
                    // seek to the exact second of the track
                    mediaPlayer.seekTo((int) timeElapsed);
                }
            }
        });

        mediaPlayerDialog.setCanceledOnTouchOutside(false);
        mediaPlayerDialog.setContentView(view);
        mediaPlayerDialog.show();
    }

    /**
     * Flips between playing and paused on the current player, keeping the icon and playPause in
     * step.
     */
    private void togglePlayPause() {
        if (!playPause) {
            btnSongPlay.setImageResource(R.drawable.ic_pause_btn);
            mediaPlayer.start();
            // Reads the real position at once, so a resumed track's bar jumps to where playback is
            // rather than waiting 100 ms.
            timeElapsed = mediaPlayer.getCurrentPosition();
            songProgressBar.setProgress((int) timeElapsed);
            // Starts the 100 ms refresh loop that moves the seek bar and the current-time label;
            // one loop runs however often play is tapped.
            durationHandler.removeCallbacks(updateSeekBarTime);
            durationHandler.postDelayed(updateSeekBarTime, 100);
            playPause = true;
        } else {
            // The refresh loop keeps running after a pause, reading the same paused position each
            // tick.
            btnSongPlay.setImageResource(R.drawable.ic_play_btn);
            // After a track completes the player is no longer playing, so only the icon and flag
            // change here.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    /**
     * This reposts itself every 100 ms until onDestroy removes it. It reads the mediaPlayer field
     * each time, so it follows whichever player was created last.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        // Each tick reads the position into timeElapsed, which is also the base the skip buttons
        // add to or subtract from.
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            //set seekbar progress
            songProgressBar.setProgress((int) timeElapsed);

            long songCurrentDuration = mediaPlayer.getCurrentPosition();
            //Displaying time completed playing
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(songCurrentDuration));

            //reset the play button when playback ends
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Resets the icon and flag so the next tap on play calls start again.
                    btnSongPlay.setImageResource(R.drawable.ic_play_btn);
                    playPause = false;
                }
            });

            //repeat again in 100 milliseconds
            durationHandler.postDelayed(this, 100);
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Playback is stopped before finishing, so the track does not keep playing after
                // the screen closes.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is removed before release so no later tick calls getCurrentPosition on a
        // released player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaPlayer.release();
    }
}
