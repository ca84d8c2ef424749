/*
 * Cuts part of a song into a new AAC file with ffmpeg. onCreate shows the song's name and length
 * and wires the Trim button. The button checks the name and the start and end seconds, then
 * runTrimming builds one ffmpeg command and runs it on a background thread behind a progress
 * dialog that cannot be dismissed. The worker reads ffmpeg's return code from vk.log in the app's
 * files folder and stores it in status, and the UI thread shows it once the run ends.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.utilities.Utilities;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

/**
 * Cuts the song given as SONG_PATH from a start to an end time into an AAC .m4a file in one of
 * the Trimmed folders (ringtones, alarms, music or notifications) that TrimmedRigtonesActivity
 * lists.
 */
public class TrimActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvSongName;
    private EditText edtStart, edtEnd, edtName;
    private Spinner spKind;
    private Button btnTrim;
    private ProgressDialog progressBar;

    private String songPath;
    private String workFolder;
    /**
     * ffmpeg4android writes its log here inside workFolder; the return code shown after a run is
     * read from this file.
     */
    private String vkLogPath;
    /**
     * Written by the worker thread and read by the UI runnable it posts afterwards.
     */
    private String status;
    String appFolderName = "Free Video to Mp3 Converter/Trimmed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        initUIComponents();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Trim");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        songPath = getIntent().getStringExtra("SONG_PATH");
        workFolder = getApplicationContext().getFilesDir() + "/";
        vkLogPath = workFolder + "vk.log";

        // Name and length of the song, the length as the player shows it.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(songPath);
        // The duration comes back as milliseconds in text, e.g. "183000", which the title below
        // shows as "3:03".
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            Log.e("MetaRetriever", "release failed", e);
        }
        // Takes the file name after the last '/'; a path with no '/' gives lastIndexOf -1 and so
        // the whole path.
        String songName = songPath.substring(songPath.lastIndexOf('/') + 1);
        tvSongName.setText(songName + " (" + new Utilities().milliSecondsToTimer(Long.parseLong(duration)) + ")");

        btnTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = edtName.getText().toString().trim();
                final double start = parseSeconds(edtStart);
                final double end = parseSeconds(edtEnd);
                if (name.isEmpty()) {
                    Toast.makeText(TrimActivity.this, "Enter a file name", Toast.LENGTH_SHORT).show();
                } else if (!(end > start) || start < 0) {
                    Toast.makeText(TrimActivity.this, "The end must come after the start", Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner's text names the subfolder the file goes to.
                    runTrimming(spKind.getSelectedItem().toString(), name, start, end);
                }
            }
        });
    }

    private void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvSongName = (TextView) findViewById(R.id.tv_trim_song_name);
        edtStart = (EditText) findViewById(R.id.edt_trim_start);
        edtEnd = (EditText) findViewById(R.id.edt_trim_end);
        spKind = (Spinner) findViewById(R.id.sp_trim_kind);
        edtName = (EditText) findViewById(R.id.edt_trim_name);
        btnTrim = (Button) findViewById(R.id.btn_trim_song);
    }

    /**
     * An empty or unreadable field counts as -1, which the checks above refuse.
     */
    private static double parseSeconds(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void runTrimming(String kind, String name, double start, double end) {
        File folder = new File(Environment.getExternalStorageDirectory(), appFolderName + "/" + kind);
        // Creates Trimmed and the kind folder under it as needed; an existing folder is left as it
        // is.
        folder.mkdirs();
        // As in the other screens, a space inside an argument is written as %20.
        final String commandStr = "ffmpeg -ss " + start + " -i " + songPath.replace(" ", "%20") + " -t " + (end - start)
                + " -vn -c:a aac -b:a 128k " + new File(folder, name + ".m4a").getAbsolutePath().replace(" ", "%20");

        progressBar = new ProgressDialog(this);
        progressBar.setTitle("Trimming...");
        // Not cancelable, so the screen stays blocked until the worker's runnable dismisses the
        // dialog.
        progressBar.setCancelable(false);
        progressBar.show();

        new Thread() {
            public void run() {
                try {
                    new LoadJNI().run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                    status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
                } catch (CommandValidationException e) {
                    Log.e("ffmpeg4android", "vk run exeption.", e);
                    status = "Command Validation Failed";
                }
                // The dialog and the toast must be touched on the UI thread, so the result is
                // posted there after status is set.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        Toast.makeText(TrimActivity.this, status, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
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
}
