/*
 * Lists the entries of the Trimmed folder on external storage and opens the category screen for
 * whichever entry is tapped. onCreate builds the folder path when storage is mounted, creates the
 * folder if it is absent, and reads its entries into parallel path and name arrays. A copy of the
 * names backs the adapter. A tap passes the tapped name as FOLDER_NAME to TrimmedRigtonesActivity.
 * The MediaPlayer built in onCreate is released in onDestroy.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.adapter.ConvertedMp3FileAdapter;
import com.jaldelix.freevideotomp3.adapter.TrimmedFolderAdapter;
import com.jaldelix.freevideotomp3.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrimmedFilesActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listView;
    private TextView textView;
    private File file;
    private File[] listFile;
    private String[] FilePathStrings;
    private String[] FileNameStrings;
    /**
     * Both lists stay null unless the folder has at least one entry, and onCreate treats null as
     * the signal to keep the empty-state label visible.
     */
    private List<String> pathList;
    private List<String> nameList;
    private Dialog dialog;
    private ImageView ivMetaData;
    private ImageView ivPlay;
    private ImageView ivPopUpClose;
    private MediaPlayer mediaPlayer;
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
    private double timeElapsed = 0, finalTime = 0;
    private int forwardTime = 2000, backwardTime = 2000;
    private TextView tvNoVideoDownloaded;
    private Utilities utils;
    private TrimmedFolderAdapter trimmedFolderAdapter;
    private int filePosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converted_mp3_file);
        toolbar = (Toolbar) findViewById(R.id.toolbar_converted_mp3);
        listView = (ListView) findViewById(R.id.list_converted_mp3);
        textView = (TextView) findViewById(R.id.tv_no_converted);
        // Both screens share this layout, so the empty-state text is set here in code.
        textView.setText("No Trimmed Files");
        dialog = new Dialog(this);
        // requestFeature has to run before the dialog gets any content, so the title bar is
        // removed at creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Trimmed Files");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mediaPlayer = new MediaPlayer();
        utils = new Utilities();

        // When storage is not mounted, file stays null, the listing below is skipped and the "No
        // Trimmed Files" label stays visible.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Here we set the folder of trimmed files.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Free Video to Mp3 Converter/Trimmed/");
            // mkdirs returns false when the folder already exists. Its result is not checked; the
            // isDirectory test below decides whether to list.
            file.mkdirs();
        }
        if (file != null && file.isDirectory()) {
            // No filter is applied, so plain files and subfolders both appear. listFiles returns
            // null on an I/O error.
            listFile = file.listFiles();
            // Create a String array for FilePathStrings
            if (listFile != null) {
                FilePathStrings = new String[listFile.length];
                // Create a String array for FileNameStrings
                FileNameStrings = new String[listFile.length];

                // An empty folder skips the loop and leaves pathList null. With subfolders
                // ringtones and alarms, nameList becomes [ringtones, alarms], in whatever order
                // listFiles returned them.
                for (int i = 0; i < listFile.length; i++) {
                    // Get the path of the file
                    Log.e("PATH:::", listFile[i].getAbsolutePath());
                    FilePathStrings[i] = listFile[i].getAbsolutePath();
                    // Get the name of the file
                    FileNameStrings[i] = listFile[i].getName();
                    // Arrays.asList gives fixed-size views backed by the arrays. Rewrapping on
                    // every pass still ends with views of the full arrays.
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
            // The adapter gets the name copy, and a click position indexes into that same list.
            trimmedFolderAdapter = new TrimmedFolderAdapter(this, nameMainList);
            listView.setAdapter(trimmedFolderAdapter);
            trimmedFolderAdapter.setOnItemClickListener(new ConvertedMp3FileAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    Intent intent = new Intent(TrimmedFilesActivity.this, TrimmedRigtonesActivity.class);
                    // Only the bare name is sent. The next screen matches it case-insensitively
                    // against four category names, and any other name leaves that screen empty.
                    intent.putExtra("FOLDER_NAME", nameMainList.get(position));
                    startActivity(intent);

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate when the activity is destroyed.
        mediaPlayer.release();
    }
}
