/*
 * Lets the user order a set of audio files and joins them into one MP3 with the bundled ffmpeg
 * library. onCreate reads the file paths from the intent extras. It reads each file's duration and
 * adds a draggable row to songsList through setSong or newAddSongSet. The merge menu action turns
 * newAddSongPath into "-i" inputs in mergeSongPath before runTranscoding starts two threads: one
 * runs ffmpeg's concat filter, and one polls vk.log to move the dialog and notification forward.
 * Two Firebase listeners decide whether the ad and the ringtone link show, and onDestroy removes
 * them.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.adapter.mp3MergeAdapter;
import com.jaldelix.freevideotomp3.custom.CustomListView;
import com.jaldelix.freevideotomp3.custom.Data;
import com.jaldelix.freevideotomp3.utilities.Utilities;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps two lists side by side: songsList holds the rows shown, and newAddSongPath holds the file
 * paths the merge command is built from. In list mode, both lists are swapped and trimmed at the
 * same index so they stay aligned.
 */
public class MergeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CustomListView lvMp3MergeList;
    private mp3MergeAdapter mAdapter;
    /**
     * songName and songTitle are also scratch fields: the loop in onCreate sets them before each
     * newAddSongMetaRetriever call, which reads them back from the fields.
     */
    String songPath, songName, songDuration, songTitle;
    private Utilities utils;
    ArrayList<Data> songsList;
    private Context mContext;
    private Activity mActivity;
    String strActivity;
    /**
     * Replaced in onCreate by the SONG_PATH_ARRAY_LIST extra, which is null when that extra is
     * absent; the merge action checks for null before use.
     */
    ArrayList<String> newAddSongPath = new ArrayList();
    private TextView tvGetRingtone;

    GeneralUtils generalUtils;
    /**
     * A new instance is created for each merge run on the worker thread; the handler's cancel
     * branch calls fExit on whichever instance is current.
     */
    LoadJNI vk;
    String workFolder;
    String demoVideoFolder;
    String demoVideoPath;
    /**
     * Log the transcoder writes in private storage; ProgressCalculator reads it for progress and
     * getReturnCodeFromLog reads it for the final status.
     */
    String vkLogPath;
    String commandStr;
    public ProgressDialog progressBar;
    /* Declare progress notification fields */
    NotificationManager mNotifyManager;
    Notification.Builder mBuilder;

    /**
     * One fixed id, so each notify call replaces the previous progress notification instead of
     * adding a new one.
     */
    private static int NOTIFICATION_ID = 0;
    /**
     * Both message codes dismiss the dialog; only this one also stops the native run.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;

    /**
     * Written on the worker thread during a run and read right after it to choose the status text.
     */
    private boolean commandValidationFailedFlag = false;
    /**
     * Relative to external storage; spaces in it are encoded as %20 before it goes into the ffmpeg
     * command.
     */
    String appFolderName = "Free Video to Mp3 Converter/Merge";

    // Dismisses the progress dialog; on a cancel message also stops the transcoder
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("ffmpeg4android", "Handler got message");
            // progressBar stays null until runTranscoding first runs, so a message before that
            // does nothing.
            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    vk.fExit(getApplicationContext());
                }
            }
        }
    };

    private Firebase myFirebaseRef;
    private ValueEventListener adMobListener, toneshubListener;
    private RelativeLayout adViewWrapper;

    String status;
    String aacFilepath;
    String songPlayUrl;
    String mp3Filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        mActivity = this;
        mContext = this;



        initUIComponents();

        utils = new Utilities();
        this.songsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            // finally change the color
            window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
        }

        /**
         * Firebase logic for AdMob handling .......
         */
        // Create a reference to a Firebase location
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase("https://your-firebase-app.firebaseio.com/");
        // The listener receives the current value once and then each later change, until onDestroy
        // removes it.
        adMobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Boolean startInti = snapshot.child("startInti").getValue(Boolean.class);
                // The "startInti" flag under "admob" decides whether an ad is requested at all; a
                // missing flag counts as false.
                if (Boolean.TRUE.equals(startInti)) {
                    // An ad load is requested on every change that carries a true flag; the
                    // wrapper becomes visible only when a load succeeds.
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adViewWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        /**
         * Firebase logic for Toneshub app link handling .......
         */
        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Reads the "istoneshub" child under the "isToneshub" node; a false or missing
                // value leaves the link as it is, because this code only ever makes it visible.
                Boolean isToneshub = snapshot.child("istoneshub").getValue(Boolean.class);
                if (Boolean.TRUE.equals(isToneshub)) {
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        // The ACTIVITY extra chooses the mode: "1" means one file given by SONG_PATH with its name
        // and title passed in, and "2" means a list of paths.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            songName = bundle.getString("SONG_NAME");
            songTitle = bundle.getString("SONG_TITLE");
            songPath = bundle.getString("SONG_PATH");
            strActivity = bundle.getString("ACTIVITY");

            newAddSongPath = getIntent().getStringArrayListExtra("SONG_PATH_ARRAY_LIST");
        }
        if (strActivity.equalsIgnoreCase("1")) {
            metaRetriever(songPath);
        } else if (strActivity.equalsIgnoreCase("2")) {
            // An empty list adds no rows and only shows the toast.
            if (newAddSongPath.size() != 0) {
                for (int i = 0; i < newAddSongPath.size(); i++) {
                    // Name and title come from the path: "/sdcard/Music/my song.mp3" gives the
                    // name "my song.mp3" and the title "my song".
                    songName = newAddSongPath.get(i).substring(newAddSongPath.get(i).lastIndexOf('/') + 1);
                    songTitle = songName.substring(0, songName.lastIndexOf('.'));
                    newAddSongMetaRetriever(newAddSongPath.get(i));
                }
            } else {
                Toast.makeText(mActivity, "Please Reselect File.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, "Please Reselect File.", Toast.LENGTH_SHORT).show();
        }


        GeneralUtils.checkForPermissionsMAndAbove(mActivity, false);
        // Output and log-copy folder, for example the external storage root followed by "/Free
        // Video to Mp3 Converter/Merge/".
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + "/";
        Log.i("ffmpeg4android", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(getApplicationContext()));
        // Private working folder for the license file and vk.log; it ends in "/" so file names can
        // be appended directly.
        workFolder = getApplicationContext().getFilesDir() + "/";
        vkLogPath = workFolder + "vk.log";

        // The license is copied into workFolder before isLicenseValid checks that folder, so this
        // order must be kept.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        int rc = GeneralUtils.isLicenseValid(getApplicationContext(), workFolder);
        // The license result is only logged here and does not block a later merge.
        Log.i("ffmpeg4android", "License check RC: " + rc);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tvGetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.toneshub.com/?cid=YOUR_TONESHUB_CID"));
                startActivity(browserIntent);
            }
        });
    }


    /******
     * Initialize xml id
     ******/
    private void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvMp3MergeList = (CustomListView) findViewById(R.id.lv_merge_mp3);
        adViewWrapper = (RelativeLayout) findViewById(R.id.adViewWrapper);
        tvGetRingtone = (TextView) findViewById(R.id.tv_get_ringtone);

    }

    /**
     * Turns the file's duration in milliseconds into the text shown on the row. Example: 185000 ms
     * gives minutes 185000/60000 = "3" and seconds (185000%60000)/1000 = 5, a single digit, so the
     * text is "03:05". The int 0 joined with a String concatenates as text and does not add.
     */
    private void metaRetriever(String songPath) {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(songPath);


        String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long dur = Long.parseLong(duration);
        String seconds = String.valueOf((dur % 60000) / 1000);
        String minutes = String.valueOf(dur / 60000);

        if (seconds.length() == 1) {

            System.out.println("SONG_DURATION::::::" + 0 + minutes + ":" + 0 + seconds);
            songDuration = 0 + minutes + ":" + 0 + seconds;
            setSong(songDuration, songName, songTitle);
        } else {

            System.out.println("SONG_DURATION::::::" + 0 + minutes + ":" + seconds);
            songDuration = 0 + minutes + ":" + seconds;
            setSong(songDuration, songName, songTitle);
        }

        // From API 29 on, release() declares IOException.
        try {
            metaRetriver.release();
        } catch (IOException e) {
            Log.e("MetaRetriever", "release failed", e);
        }
    }

    /**
     * Adds one row, then builds a new adapter and new listeners over the same songsList. In this
     * single-file mode a swap reorders only songsList.
     */
    private void setSong(String songDuration, String songName, String songTitle) {

        final Data data = new Data();
        data.setName(songName);
        data.setTime(songDuration);
        data.setTitle(songTitle);


        songsList.add(data);
        if (songsList.size() != 0) {

            // onGrab hands the touched row to the list view, which drives the drag and reports
            // each swap back through the listener below.
            mAdapter = new mp3MergeAdapter(MergeActivity.this, songsList, new mp3MergeAdapter.Listener() {
                @Override
                public void onGrab(int position, RelativeLayout row) {
                    lvMp3MergeList.onGrab(position, row);

                }
            });
            lvMp3MergeList.setAdapter(mAdapter);

            lvMp3MergeList.setListener(new CustomListView.Listener() {
                @Override
                public void swapElements(int indexOne, int indexTwo) {
                    // Keeps songsList in the order the list view shows after a drag step.
                    Data temp = songsList.get(indexOne);
                    songsList.set(indexOne, songsList.get(indexTwo));
                    songsList.set(indexTwo, temp);
                }
            });

            //set on item click listener to the items of the list
            mAdapter.setOnItemClickListener(new mp3MergeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                    // The adapter passes the clicked view, and its tag "REMOVE_SONG" marks the
                    // remove control of a row.
                    if (itemView.getTag().toString().equalsIgnoreCase("REMOVE_SONG")) {
                        songsList.remove(position);
                    }
                }
            });
        } else {
            Toast.makeText(mActivity, "There is no any song found please add new song", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same duration formatting as metaRetriever. The row's name and title come from the songName
     * and songTitle fields the caller set just before, not from songPath.
     */
    private void newAddSongMetaRetriever(String songPath) {
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(songPath);


        String duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long dur = Long.parseLong(duration);
        String seconds = String.valueOf((dur % 60000) / 1000);
        String minutes = String.valueOf(dur / 60000);

        if (seconds.length() == 1) {

            songDuration = 0 + minutes + ":" + 0 + seconds;
            newAddSongSet(songDuration, songName, songTitle);
        } else {

            songDuration = 0 + minutes + ":" + seconds;
            newAddSongSet(songDuration, songName, songTitle);
        }

        // From API 29 on, release() declares IOException.
        try {
            metaRetriver.release();
        } catch (IOException e) {
            Log.e("MetaRetriever", "release failed", e);
        }
    }

    /**
     * Called once per path from the loop in onCreate. It builds the adapter again each time, so
     * after n paths the last adapter shows all n rows. Every swap and removal here changes
     * songsList and newAddSongPath at the same index.
     */
    private void newAddSongSet(String songDuration, String songName, String songTitle) {

        final Data data = new Data();
        data.setName(songName);
        data.setTime(songDuration);
        data.setTitle(songTitle);


        songsList.add(data);
        if (songsList.size() != 0) {

            mAdapter = new mp3MergeAdapter(MergeActivity.this, songsList, new mp3MergeAdapter.Listener() {
                @Override
                public void onGrab(int position, RelativeLayout row) {
                    lvMp3MergeList.onGrab(position, row);

                }
            });
            lvMp3MergeList.setAdapter(mAdapter);

            lvMp3MergeList.setListener(new CustomListView.Listener() {
                @Override
                public void swapElements(int indexOne, int indexTwo) {

                    Data temp = songsList.get(indexOne);
                    songsList.set(indexOne, songsList.get(indexTwo));
                    songsList.set(indexTwo, temp);
                    // The merge command is built from newAddSongPath, so it follows the order shown.
                    String tempPath = newAddSongPath.get(indexOne);
                    newAddSongPath.set(indexOne, newAddSongPath.get(indexTwo));
                    newAddSongPath.set(indexTwo, tempPath);
                }
            });

            //set on item click listener to the items of the list
            mAdapter.setOnItemClickListener(new mp3MergeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                    if (itemView.getTag().toString().equalsIgnoreCase("REMOVE_SONG")) {
                        //remove song and its path from the lists
                        songsList.remove(position);
                        // Redraws the list after removal so the rows match songsList.
                        mAdapter.notifyDataSetChanged();
                        // Removing the path at the same index keeps paths aligned with rows; a
                        // removed file is left out of the next merge.
                        newAddSongPath.remove(position);
                        Log.e("NEWARRAY::::", String.valueOf(newAddSongPath));

                    }
                }
            });
        } else {
            Toast.makeText(mActivity, "There is no any song found please add new song", Toast.LENGTH_SHORT).show();
        }
    }

    /******
     * CREATE AN OPTIONS MENU IN ACTIONBAR
     ******/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Set on the UI thread by the merge action before runTranscoding starts the worker thread that
     * reads it.
     */
    private String mergeSongPath;

    /******
     * DETECT ACTIONBAR MENU CLICK EVENT
     ******/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.ic_action_add_song:
                // Passes the current paths and the original SONG_PATH to the chooser and closes
                // this screen.
                Intent intent = new Intent(mActivity, ChooseMp3Activity.class);
                intent.putExtra("NEW_SONG_PATH", newAddSongPath);
                intent.putExtra("SONG_PATH", songPath);
                startActivity(intent);
                mActivity.finish();
                return true;

            case R.id.ic_action_merge_song:

                if (newAddSongPath != null && !newAddSongPath.isEmpty()) {
                    StringBuilder pathBuilder = new StringBuilder();
                    for (String path : newAddSongPath) {
                        // Each path becomes an "-i" input with spaces encoded as %20, so a space
                        // inside a path is not read as a separator between command arguments.
                        pathBuilder.append("-i " + path.replace(" ", "%20") + " ");
                    }

                    // Drops the trailing space. Example: "/a/x y.mp3" and "/b/z.mp3" give "-i
                    // /a/x%20y.mp3 -i /b/z.mp3".
                    mergeSongPath = pathBuilder.substring(0, pathBuilder.length() - 1);

                    runTranscoding();
                } else {
                    Toast.makeText(mActivity, "Add new song first", Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Shows the progress dialog and starts the transcoding and progress update threads.
     */
    public void runTranscoding() {
        progressBar = new ProgressDialog(mActivity);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setTitle("Video to Mp3 Transcoding...");
        progressBar.setMessage("Press the cancel button to end the operation");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // The dialog cannot be dismissed with Back, so it closes only through a handler message.
        progressBar.setCancelable(false);
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                    }
                });
        progressBar.show();

        // Must run before the progress thread starts, because that thread uses mBuilder and
        // mNotifyManager straight away.
        prepareProgressNotification();

        new Thread() {
            public void run() {
                Log.d("ffmpeg4android", "Worker started");
                try {
                    // Blocks this thread until the whole merge returns. If it throws, the error is
                    // logged and no message is sent, so the dialog stays open.
                    runTranscodingUsingLoader();
                    // finished Successfully 
                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();

        // Polls vk.log every 300 ms. A value from 1 to 99 updates the dialog and the notification,
        // 0 is skipped, and 100 ends the loop. The loop also ends when an exception is thrown.
        new Thread() {
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    while (true) {
                        sleep(300);
                        int progress = pc.calcProgress();
                        if (progress != 0 && progress < 100) {
                            progressBar.setProgress(progress);
                            mBuilder.setProgress(100, progress, false);
                            Log.i("ffmpeg4android", "setting progress notification: " + progress);
                            // Displays the progress bar for the first time.
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }

                        } else if (progress == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();
                            mBuilder.setContentText("Transcoding complete").setProgress(0, 0, false);
                            // Removes the progress bar
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();

    }

    //_____________________________________________________status Bar Notification___________________________________________________
    private void prepareProgressNotification() {
        // Prepares the notification that the progress thread updates with each new percentage.
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(mActivity);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText("Transcoding in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
    }


    /**
     * Runs on the worker thread. It builds the ffmpeg concat command, runs it through LoadJNI, and
     * then shows the status read from vk.log on the UI thread.
     */
    private void runTranscodingUsingLoader() {
        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        // getting wake lock, so the device will stay on (CPU only), otherwise the transcoding could stop
        PowerManager pm = (PowerManager) mActivity.getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wl.acquire();

        Log.e("PATH BUILDER", mergeSongPath);

        String complex_filters = "";
        // Counted from the same list that built mergeSongPath, so the filter's input count matches
        // the number of "-i" inputs.
        int total_input_files = newAddSongPath.size();

        for (int i = 0; i < total_input_files; i++) {
            // Selects the first audio stream of each input in order; for two files this gives
            // "[0:a:0]%20[1:a:0]%20".
            complex_filters += "[" + i + ":a:0]%20";
        }

        // For two files this gives " -filter_complex [0:a:0]%20[1:a:0]%20concat=n=2:v=0:a=1%20[a]
        // -map [a] ". concat joins the streams with no video and one audio output named [a], and
        // -map writes [a] to the file.
        complex_filters = " -filter_complex " + complex_filters + "concat=n=" + total_input_files + ":v=0:a=1%20[a] -map [a] ";

        Log.e("COMPLEX FILTERS", complex_filters);

        String cmdAppFolderName = appFolderName.replace(" ", "%20");//spaces in the folder path are encoded for the command.
        // Every merge writes to the same output name, vb002Merge.mp3, in the app folder.
        String commandStr = "ffmpeg " + mergeSongPath + complex_filters + "/sdcard/" + cmdAppFolderName + "/vb002Merge.mp3";

        vk = new LoadJNI();
        // Reset before each run so an earlier validation failure does not change this run's
        // status.
        commandValidationFailedFlag = false;
        try {
            vk.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            // copying vk.log (internal private storage) to the app folder on the sdcard
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
        } catch (CommandValidationException e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;
        } catch (Throwable e) {
            // Any other failure is only logged; the status then comes from whatever vk.log holds.
            Log.e("ffmpeg4android", "vk run exeption.", e);
        } finally {
            // Runs in finally, so the wake lock is released whether the run succeeded or threw.
            if (wl.isHeld()) {
                wl.release();
                Log.i("ffmpeg4android", "Wake lock released");
            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }

        // status is a field, so the UI-thread Runnable below can read it.
        if (commandValidationFailedFlag) {
            status = "Command Validation Failed";
        } else {
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }

        // The status is shown on the UI thread, because Toast must be created there.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity, status, Toast.LENGTH_LONG).show();

                if (status.equalsIgnoreCase("Transcoding Finished OK")) {
                }
                // On failure, a second toast points to the log file path for details.
                if (status.equals("Transcoding Status: Failed")) {
                    Toast.makeText(mActivity, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myFirebaseRef.child("admob").removeEventListener(adMobListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
    }
}
