/*
 * Drives the main screen of a video-to-audio converter. It reads a video path and an
 * IS_CHOOSE_FILE flag from the launch extras, and lets the user pick MP3 with a bitrate or AAC.
 * Convert then runs an ffmpeg command through LoadJNI on a worker thread while a second thread
 * polls the loader log for progress. A successful run sets songPlayUrl, which the Play button
 * opens in a dialog-hosted MediaPlayer whose seek bar a self-reposting Runnable refreshes. Four
 * Firebase value listeners switch the banner, the interstitial, a ringtone link and a
 * server-defined popup, and onDestroy removes them. Launch values in shared preferences decide
 * when a rating prompt appears, and the drawer and buttons open the merge, trim, metadata and
 * file-list screens after a storage permission check.
 */
package com.jaldelix.freevideotomp3.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.tmobi.Skydive;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;
import com.jaldelix.freevideotomp3.utilities.Utilities;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.oneaudience.sdk.OneAudience;

import io.presage.IADHandler;
import io.presage.Presage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_EDIT = 1;

    private Button btnChooseFile, btnConvert, btnPlay, btnMetaData, btnMarge, btnTrim;
    private Spinner spOutputType, spBitRate;
    private File file;
    private Dialog dialog, mediaPlayerDialog;

    private Activity mActivity;
    private Context mContext;

    private boolean mWasGetContentIntent;

    private List<String> nameList;
    private HashMap<String, String> map;

    private ImageView ivDrawerIcon, ivShare;
    private RelativeLayout containerAfterConvert, adViewWrapper;
    private ImageView ivVideoThumb;
    private Bitmap videoThumb;

    /**
     * spinnerTextOutputType starts as "Mp3" and only the output-type spinner overwrites it.
     * spinnerTextBitrate stays null until the bitrate spinner reports a selection, and
     * runTranscodingUsingLoader cuts its tail off to build the -ab value.
     */
    private String videoFilePath, songName, songTitle, spinnerTextOutputType = "Mp3", spinnerTextBitrate;
    private SharedPreferences sharedPreferences;
    /**
     * isChooseFile comes from the IS_CHOOSE_FILE launch extra and gates Convert. isSpinnerItemMp3
     * mirrors the output-type spinner and is true for every item other than "Copy(AAC)".
     */
    private Boolean isChooseFile = false, isSpinnerItemMp3 = true;

    private LinearLayout containerMetaData, containerConvert;

    private SharedPreferences sharedPreferencesAppLaunch;

    private String songPath;

    // media player
    private ImageView btnSongPlay, btnForwardTime, btnBackwardTime;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel, songTotalDurationLabel;
    // Media Player
    private MediaPlayer mediaPlayer;
    // Handler to update UI timer, progress bar etc.,
    private Handler durationHandler = new Handler();
    private Utilities utils;
    /**
     * True while the user wants playback running. togglePlayPause flips it, the completion
     * listener clears it, and onResume restarts the player only when it is true.
     */
    private boolean playPause = false;

    /**
     * Both values are in milliseconds. timeElapsed follows the player position, refreshed every
     * 100 ms while the updater runs and moved by the skip buttons. finalTime holds the track
     * duration, which bounds forward skips and is the seek bar maximum.
     */
    private double timeElapsed = 0, finalTime = 0;
    /**
     * Skip step in milliseconds for the forward and backward buttons, so with 2000 each tap moves
     * the track by two seconds.
     */
    private int forwardTime = 2000;
    private int backwardTime = 2000;

    private TextView tvConvertedMp3, tvGetRingtone, tvMoreApps;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    private List<MenuItem> items = new ArrayList<>();

    GeneralUtils generalUtils;
    LoadJNI vk;
    String workFolder = null;
    String demoVideoFolder = null;
    String demoVideoPath = null;
    String vkLogPath = null;
    String commandStr;
    String appFolderName = "Free Video to Mp3 Converter";
    public ProgressDialog progressBar;
    NotificationManager mNotifyManager;
    Notification.Builder mBuilder;
    /**
     * Message codes for handler. The stop code comes from the progress dialog's Cancel button and
     * also ends the loader run. The finish code comes from the worker thread after
     * runTranscodingUsingLoader returns. Both codes dismiss the dialog.
     */
    private final int STOP_TRANSCODING_MSG = -1;
    private final int FINISHED_TRANSCODING_MSG = 0;
    /**
     * A single id for the progress notification, so each notify call replaces the earlier
     * notification instead of adding another one.
     */
    private static int NOTIFICATION_ID = 0;
    /**
     * Reset to false before each run and set only when the command fails validation, so status
     * reports that case instead of being read from the log.
     */
    private boolean commandValidationFailedFlag = false;
    String status;
    /**
     * Convert and runTranscodingUsingLoader both rebuild these output paths from videoFilePath.
     * After a successful run, the UI-thread runnable copies one of them into songPlayUrl.
     */
    String mp3Filepath;
    String aacFilepath;
    /**
     * Path of the last converted, or already existing, output file. Play refuses to open anything
     * while this is null.
     */
    String songPlayUrl;

    /**
     * interstitial Ads
     */
    InterstitialAd mInterstitialAd;
    /**
     * Whether Convert may show the interstitial. It is true until the admob node's connectBtnInti
     * value arrives; after that, a missing or non-true value turns it off.
     */
    private boolean isShowInti = true;
    private boolean isLoaded = false;

    private String[] FileNameStrings;
    private String[] FilePathStrings;
    private File[] listFile;

    /**
     * app launch count for the rating popup
     */
    private String appLaunchCount = "1";
    /**
     * Holds the stored KEY_IS_FIRST_TIME_LAUNCH flag. It reads false on a fresh install, and a
     * stored true means an earlier launch has already written it.
     */
    private boolean isFirstTimeLaunch = true;

    private Firebase myFirebaseRef;
    private ValueEventListener adBannerListener, adIntiListener, toneshubListener, userAdListener;
    private boolean isPicturePopup = true;

    /**
     * permission code
     */
    private int STORAGE_PERMISSION_CODE = 23;

    /**
     * Drawer layout with navigation view
     **/
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        mContext = this;

        // onResume asks this same instance to serve an ad, so it gets a context and is started
        // before the activity can resume.
        Presage.getInstance().setContext(getBaseContext());
        Presage.getInstance().start();

        /**
         * Dialog box
         */
        dialog = new Dialog(this);
        // requestFeature has to run before any content is set on the window. That is why the title
        // is removed here, before the picture popup later calls setContentView on this shared
        // dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        /**
         * OneAudience Marketing Cloud
         **/
        OneAudience.init(this, "YOUR_ONEAUDIENCE_APP_KEY");

        /**
         * Skydive
         **/
        Skydive.start(mContext);

        /**
         * SharedPreferences
         */
        sharedPreferences = getSharedPreferences("VideoToMp3Pref", MODE_PRIVATE);
        // A separate preference file used only for launch tracking, so clearing VideoToMp3Pref
        // from the metadata button never resets the rating schedule.
        sharedPreferencesAppLaunch = getSharedPreferences("VideoToMp3AppLaunchPref", MODE_PRIVATE);

        // Both launch values are read before the rating branch below. On a fresh install the flag
        // reads false and the count reads null.
        isFirstTimeLaunch = sharedPreferencesAppLaunch.getBoolean("KEY_IS_FIRST_TIME_LAUNCH", false);
        appLaunchCount = sharedPreferencesAppLaunch.getString("KEY_APP_LAUNCH_COUNT", null);

        // Requested on every creation. The file buttons below also check isReadStorageAllowed and
        // request again if permission was refused.
        requestStoragePermission();

        // Drawing the system bar backgrounds and clearing the translucent status flag are both
        // needed for the status and navigation bar colours to take effect on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
        }

        /**
         * Nav view
         */
        setNavigationView();

        /**
         * rating popup
         */
        if (isFirstTimeLaunch) {
            // Trace: launch 1 finds the flag false, takes the else branch and stores true with
            // count "2". Launch 2 finds "2", resets it to "1" and shows the prompt. From launch 3
            // on the count stays "1", so the prompt appears only on the second launch.
            if (appLaunchCount.equalsIgnoreCase("2")) {
                SharedPreferences.Editor editor = sharedPreferencesAppLaunch.edit();
                editor.putString("KEY_APP_LAUNCH_COUNT", "1");
                editor.commit();

                // One listener serves both buttons: the positive answer leads to the store-rating
                // prompt and the negative answer to the feedback prompt.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        switch (choice) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ratingPopup();
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                unRatingPopup();
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Not cancelable, so the user has to tap one of the two buttons to leave it.
                builder.setMessage("Enjoying " + mActivity.getResources().getString(R.string.app_name) + "?").setCancelable(false).setPositiveButton("Yes!", dialogClickListener)
                        .setNegativeButton("Not really", dialogClickListener).show();
            }
        } else {
            SharedPreferences.Editor editor = sharedPreferencesAppLaunch.edit();
            editor.putBoolean("KEY_IS_FIRST_TIME_LAUNCH", true);
            editor.putString("KEY_APP_LAUNCH_COUNT", "2");
            editor.commit();
        }

        /**
         * setup firebase
         */
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase("https://YOUR_FIREBASE_APP.firebaseio.com/");

        /**
         * Interstitial
         */
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        // isLoaded turns true once the request has finished, whether it loaded or failed.
        // onAdClosed requests nothing new, so no later interstitial is loaded in this activity.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoaded = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    isLoaded = true;
                }
            }
        });

        requestNewInterstitial();

        /**
         * get admob settings from firebase
         */
        adBannerListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing startInti counts as false. A banner request is sent on every change of
                // the admob node while the value is true. The wrapper is shown only once a banner
                // loads.
                boolean isAdBannerSet = Boolean.TRUE.equals(snapshot.child("startInti").getValue(Boolean.class));
                if (isAdBannerSet) {
                    // The view is looked up inside the callback, which relies on setContentView
                    // having already set the layout at the start of onCreate.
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
         * get data from firebase
         */
        adIntiListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Re-evaluated on every change of the admob node, so the remote value can switch
                // the Convert interstitial on and off while the screen stays open.
                isShowInti = Boolean.TRUE.equals(snapshot.child("connectBtnInti").getValue(Boolean.class));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // This branch only ever shows the link. A later false value leaves it visible
                // until the activity is created again.
                boolean isToneshub = Boolean.TRUE.equals(snapshot.child("istoneshub").getValue(Boolean.class));
                if (isToneshub) {
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        /**
         * custom firebase popup
         **/
        userAdListener = myFirebaseRef.child("userad").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The whole userad node is read as a map of strings. picturePopup goes through
                // String.valueOf, so a non-string or missing value still produces text to compare;
                // a missing key gives "null".
                Map<String, String> newPost = (Map<String, String>) snapshot.getValue(Map.class);

                final String strIsEnable = newPost.get("enable");
                final String strIsPicturePopup = String.valueOf(newPost.get("picturePopup"));
                final String strMessage = newPost.get("message");
                final String strNo = newPost.get("no");
                final String strTitle = newPost.get("title");
                final String strUrl = newPost.get("url");
                final String strPicturePopupUrl = newPost.get("picturePopupURL");
                final String strYes = newPost.get("yes");

                // The picture popup takes precedence. When picturePopup is true, the enable flag
                // and the alert texts are ignored for this change.
                if (strIsPicturePopup.equalsIgnoreCase("true")) {
                    // Nothing is shown while the activity is finishing.
                    if (isFinishing()) {
                    } else {
                        // The shared dialog is reused, and this check stops a second data change
                        // from inflating a new layout into it while it is still on screen.
                        if (!dialog.isShowing()) {
                            isPicturePopup = false;
                            LayoutInflater inflater = getLayoutInflater();
                            View view = inflater.inflate(R.layout.custom_picture_popup_ad, null);
                            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog.setContentView(view);
                            dialog.setCancelable(false);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            ImageView ivPopUpClose = (ImageView) view.findViewById(R.id.iv_popup_close);
                            LinearLayout ivPopUpDownload = (LinearLayout) view.findViewById(R.id.container_download_btn);

                            ivPopUpDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Keeps the text after the last '='. For example, a URL ending
                                    // in "?id=com.example.app" gives "com.example.app". With no
                                    // '=', lastIndexOf returns -1, substring starts at 0 and the
                                    // whole string is used.
                                    String packageName = strPicturePopupUrl.substring(strPicturePopupUrl.lastIndexOf("=") + 1);
                                    try {
                                        // The market scheme opens a store app. If no activity
                                        // handles it, the same package is opened through the web
                                        // store address instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                    dialog.dismiss();
                                }
                            });

                            ivPopUpClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                } else if (strIsEnable.equalsIgnoreCase("true")) {
                    // The alert's title, message, button labels and target all come from the node.
                    // The positive button dismisses the alert and then opens url with ACTION_VIEW.
                    if (isFinishing()) {
                    } else {
                        /*Alert Popup*/
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(strTitle);
                        builder.setMessage(strMessage);

                        builder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final String appPackageName = strUrl;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(appPackageName));
                                startActivity(i);
                            }
                        });

                        builder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        // init UI components
        initUIComponents();

        // presage start
        Presage.getInstance().setContext(getBaseContext());
        Presage.getInstance().start();

        // An unprepared first player exists so the Play button, onPause and onResume can test and
        // release it before any song has been chosen.
        mediaPlayer = new MediaPlayer();
        utils = new Utilities();

        Bundle extras = getIntent().getExtras();
        // Extras are present when another screen starts this one with a chosen video. Without
        // them, videoFilePath stays null and isChooseFile stays false, which Convert, Merge and
        // Trim each test.
        if (extras != null) {
            videoFilePath = extras.getString("VIDEO_FILE_PATH");
            isChooseFile = extras.getBoolean("IS_CHOOSE_FILE");

            // create video thumb
            videoThumb = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
            // createVideoThumbnail returns null when it cannot read a frame, and an ImageView
            // given null shows no image.
            ivVideoThumb.setImageBitmap(videoThumb);
        }

        GeneralUtils.checkForPermissionsMAndAbove(this, false);
        // Public output folder. The conversion writes its MP3 or AAC file here, and the loader log
        // is copied here after a run.
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appFolderName + "/";

        Log.i("ffmpeg4android", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(getApplicationContext()));

        // The loader works in the app's private files folder. Its vk.log there is what
        // ProgressCalculator polls and what getReturnCodeFromLog reads.
        workFolder = getApplicationContext().getFilesDir() + "/";
        vkLogPath = workFolder + "vk.log";

        // The license and demo files are copied before the license check so the check finds them
        // in workFolder. The check's return code is only logged.
        GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
        GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);

        int rc = GeneralUtils.isLicenseValid(getApplicationContext(), workFolder);
        Log.i("ffmpeg4android", "License check RC: " + rc);

        spOutputType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any entry other than "Copy(AAC)" is treated as MP3. The bitrate spinner is
                // hidden for AAC because that command uses a fixed 128k.
                if (spOutputType.getSelectedItem().equals("Copy(AAC)")) {
                    spBitRate.setVisibility(View.INVISIBLE);

                    spinnerTextOutputType = "Copy(AAC)";
                    isSpinnerItemMp3 = false;
                } else {
                    spBitRate.setVisibility(View.VISIBLE);
                    spinnerTextOutputType = "Mp3";
                    isSpinnerItemMp3 = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spBitRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label text as shown. runTranscodingUsingLoader strips its last five
                // characters to get the -ab value.
                spinnerTextBitrate = spBitRate.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video chooser opens only with read permission. Otherwise permission is
                // requested and the user has to tap again.
                if (isReadStorageAllowed()) {
                    Intent videoListIntent = new Intent(mActivity, ChooseVideoActivity.class);
                    startActivity(videoListIntent);
                } else {
                    requestStoragePermission();
                }
            }
        });

        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Convert needs a chosen video. Output files are named after the video file, with
                // the extension cut at its last dot.
                if (isChooseFile) {
                    // Trace: "/storage/videos/My Clip.mp4" gives fileName "My Clip.mp4" and
                    // audioName "My Clip", so the MP3 target is "/sdcard/Free Video to Mp3
                    // Converter/My Clip.mp3". A file name with no dot makes lastIndexOf return -1
                    // and substring throw.
                    final String fileName = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1);
                    final String audioName = fileName.substring(0, fileName.lastIndexOf("."));

                    mp3Filepath = "/sdcard/" + appFolderName + "/" + audioName + ".mp3";
                    File isMp3FilePath = new File(mp3Filepath);
                    Log.e("FILE_PATH", String.valueOf(isMp3FilePath));

                    aacFilepath = "/sdcard/" + appFolderName + "/" + audioName + ".aac";
                    File isAacFilePath = new File(aacFilepath);

                    if (isSpinnerItemMp3) {
                        // An existing MP3 is not converted again. It becomes the playable file
                        // instead, so Play works on it at once.
                        if (isMp3FilePath.exists()) {
                            songPlayUrl = mp3Filepath;

                            songName = mp3Filepath.substring(mp3Filepath.lastIndexOf("/") + 1);
                            songTitle = songName.substring(0, songName.lastIndexOf("."));
                            songPath = "sdcard/" + appFolderName + "/" + songTitle + ".mp3";

                            Toast.makeText(MainActivity.this, "There is already a exists file", Toast.LENGTH_SHORT).show();
                        } else {
                            runTranscoding();
                        }
                    } else {
                        // For AAC, an existing file only triggers the toast; songPlayUrl is not
                        // set from it.
                        if (spinnerTextOutputType.equalsIgnoreCase("Copy(AAC)")) {
                            if (isAacFilePath.exists()) {
                                Toast.makeText(MainActivity.this, "There is already a exists file", Toast.LENGTH_SHORT).show();
                            } else {
                                runTranscoding();
                            }
                        }
                    }
                } else {
                    Toast.makeText(mActivity, "Choose Video File", Toast.LENGTH_SHORT).show();
                }

                // Runs after every tap, even when no file was chosen or conversion was skipped, as
                // long as the remote flag allows it and an ad is loaded.
                if (isShowInti && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        btnMetaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no chosen video, the metadata preferences are cleared first, so the
                // metadata screen starts empty. With a chosen video they are kept.
                if (!isChooseFile) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();

                    Intent metaDataIntent = new Intent(mActivity, MetaDataActivity.class);
                    metaDataIntent.putExtra("VIDEO_FILE_PATH", videoFilePath);
                    metaDataIntent.putExtra("IS_CHOOSE_FILE", false);
                    startActivity(metaDataIntent);
                } else {
                    Intent metaDataIntent = new Intent(mActivity, MetaDataActivity.class);
                    metaDataIntent.putExtra("VIDEO_FILE_PATH", videoFilePath);
                    metaDataIntent.putExtra("IS_CHOOSE_FILE", true);
                    startActivity(metaDataIntent);
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songPlayUrl != null) {
                    File file = new File(songPlayUrl);
                    // Integer division in KiB. Any file under 1024 bytes, including a missing file
                    // whose length reads 0, gives 0 and is refused; a 2048-byte file gives 2 and
                    // plays.
                    if (file.length() / 1024 == 0) {
                        Toast.makeText(MainActivity.this, "Can't Play Song.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The popup is built first because it binds songTotalDurationLabel,
                        // songProgressBar and btnSongPlay, which the following lines and
                        // togglePlayPause write to.
                        showMediaPlayerPopup();
                        // The earlier player is let go, so only the new one plays.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // Reset so that togglePlayPause takes its start branch for the new player.
                        playPause = false;
                        mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(songPlayUrl));
                        // The duration in milliseconds becomes both finalTime and the seek bar
                        // maximum, so positions from getCurrentPosition map directly onto the bar.
                        finalTime = mediaPlayer.getDuration();

                        long songTotalDuration = mediaPlayer.getDuration();
                        songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(songTotalDuration));
                        songProgressBar.setMax((int) finalTime);
                        songProgressBar.setClickable(false);
                        togglePlayPause();
                    }
                } else {
                    Toast.makeText(mActivity, "Please Convert File.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isReadStorageAllowed()) {
                    // With a chosen video, the merge screen opens on the MP3 named after that
                    // video. Without one, the user first picks an MP3.
                    if (videoFilePath != null) {
                        // The path is built from the video name rather than from songPlayUrl. For
                        // example, "My Clip.mp4" becomes "sdcard/Free Video to Mp3 Converter/My
                        // Clip.mp3", with no leading slash.
                        songName = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1);
                        songTitle = songName.substring(0, songName.lastIndexOf("."));
                        songPath = "sdcard/" + appFolderName + "/" + songTitle + ".mp3";

                        Intent mergeIntent = new Intent(mActivity, MergeActivity.class);
                        mergeIntent.putExtra("SONG_NAME", songTitle + ".mp3");
                        mergeIntent.putExtra("SONG_TITLE", songTitle);
                        mergeIntent.putExtra("SONG_PATH", songPath);
                        mergeIntent.putExtra("ACTIVITY", "1");
                        startActivity(mergeIntent);

                        // Right after the merge screen is started, the database is opened,
                        // deleteRecord is called once and the database is closed again.
                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(MainActivity.this);
                        databaseAccess.open();
                        databaseAccess.deleteRecord();
                        databaseAccess.close();
                    } else {
                        Intent mergeIntent = new Intent(mActivity, ChooseMp3Activity.class);
                        startActivity(mergeIntent);
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });

        btnTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReadStorageAllowed()) {
                    // Same choice as Merge: a chosen video gives a derived MP3 path for the trim
                    // screen, and otherwise a picker opens first.
                    if (videoFilePath != null) {
                        songName = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1);
                        songTitle = songName.substring(0, songName.lastIndexOf("."));
                        songPath = "sdcard/" + appFolderName + "/" + songTitle + ".mp3";

                        Intent trimIntent = new Intent(mActivity, TrimActivity.class);
                        trimIntent.putExtra("SONG_PATH", songPath);
                        startActivity(trimIntent);
                    } else {
                        Intent mergeIntent = new Intent(mActivity, ChooseTrimMp3Activity.class);
                        startActivity(mergeIntent);
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });

        /**
         * share button
         */
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain-text share carrying the app name and a link, offered through a chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getResources().getString(R.string.app_name) + " - https://app.example/share");
                mActivity.startActivity(Intent.createChooser(sharingIntent, mActivity.getResources().getString(R.string.app_name)));
            }
        });

        /**
         * get ringtone button
         */
        tvGetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page in a browser. This text view is made visible only by the
                // isToneshub listener.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.toneshub.com/?cid=YOUR_CAMPAIGN_ID"));
                startActivity(browserIntent);
            }
        });

        /**
         * more apps button
         */
        tvMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MoreAppActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the drawer. The icon toggles it, three entries are added to the menu at runtime, and
     * a selection is routed by its position in items.
     */
    private void setNavigationView() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        /**
         * Initializing Drawer Layout
         **/
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        /**
         * icon
         */
        ivDrawerIcon = (ImageView) findViewById(R.id.iv_drawer_icon);
        ivDrawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(navigationView);
                }
            }
        });

        /**
         * menu items
         */
        Menu menuitem = navigationView.getMenu();
        // Added in this order, which fixes the positions 0, 1 and 2 that the selection listener
        // tests.
        menuitem.add("Converted Mp3");
        menuitem.add("Merged files");
        menuitem.add("Trimmed files");

        // Copies the menu entries into items so a selected MenuItem can be mapped back to its
        // index with indexOf. An item missing from the list gives -1 and opens nothing.
        for (int i = 0; i < menuitem.size(); i++) {
            items.add(menuitem.getItem(i));
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);

                int position = items.indexOf(item);

                // The drawer closes before any screen opens, including when permission is missing
                // and only a request is made.
                drawerLayout.closeDrawers();

                if (position == 0) {
                    if (isReadStorageAllowed()) {
                        Intent intent = new Intent(mActivity, ConvertedMp3FileActivity.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                } else if (position == 1) {
                    if (isReadStorageAllowed()) {
                        Intent intent = new Intent(mActivity, MergedFilesActivity.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                } else if (position == 2) {
                    if (isReadStorageAllowed()) {
                        Intent intent = new Intent(mActivity, TrimmedFilesActivity.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                }

                return true;
            }
        });
    }

    //We are calling this method to check the permission status
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //Returning whether the permission is granted
        return result == PackageManager.PERMISSION_GRANTED;
    }

    //Requesting permission
    private void requestStoragePermission() {
        // The rationale branch is empty, so the request below runs whether or not the user refused
        // before.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            //Here you can explain why you need this permission
            //Explain here why you need this permission
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void ratingPopup() {
        // The positive button opens the web store listing for this app's own package name. Both
        // buttons end with the dialog dismissed.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:

                        /**
                         * open rating
                         */
                        Intent ratingAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                        startActivity(ratingAppIntent);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(mActivity).setMessage("How about a rating on the Store, then?").setPositiveButton("Ok, sure", dialogClickListener).setNegativeButton("No, thanks", dialogClickListener).show();
    }

    private void unRatingPopup() {
        // The positive button opens an email chooser for a feedback address, with the app name as
        // subject. If starting it throws ActivityNotFoundException, a toast reports that no email
        // client is installed.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:

                        /**
                         * open email client
                         */
                        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                        try {
                            startActivity(Intent.createChooser(feedbackIntent, "Choose an Email Client..."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        new AlertDialog.Builder(mActivity).setMessage("Would you mind giving us some feedback?").setPositiveButton("Ok, sure", dialogClickListener).setNegativeButton("No, thanks", dialogClickListener).show();
    }

    /**
     * Builds a default request with no targeting and starts loading. The listener set in onCreate
     * receives the result.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Must run before onCreate attaches the spinner and button listeners, since those calls use
     * these fields. The media player views are bound separately in showMediaPlayerPopup.
     */
    private void initUIComponents() {
        spOutputType = (Spinner) findViewById(R.id.sp_output_type);
        ivShare = (ImageView) findViewById(R.id.iv_share);

        spBitRate = (Spinner) findViewById(R.id.sp_bit_rate);

        btnChooseFile = (Button) findViewById(R.id.btn_choose_file);
        btnMetaData = (Button) findViewById(R.id.btn_meta_data);
        btnConvert = (Button) findViewById(R.id.btn_convert);
        containerAfterConvert = (RelativeLayout) findViewById(R.id.container_after_convert);
        btnPlay = (Button) findViewById(R.id.btn_play);
        btnMarge = (Button) findViewById(R.id.btn_marge);
        btnTrim = (Button) findViewById(R.id.btn_trim);

        ivVideoThumb = (ImageView) findViewById(R.id.iv_video_thumb);

        adViewWrapper = (RelativeLayout) findViewById(R.id.adViewWrapper);
        tvGetRingtone = (TextView) findViewById(R.id.tv_get_ringtone);
        tvMoreApps = (TextView) findViewById(R.id.tv_more_apps);
    }

    /**
     * Builds the notification that the progress thread updates. It has to exist before that thread
     * starts, because the thread reads mBuilder and mNotifyManager.
     */
    private void prepareProgressNotification() {
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(mActivity);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText("Transcoding in progress")
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Shows a progress dialog, then starts two threads. One runs the conversion and then messages
     * handler; the other polls the loader log every 300 ms and mirrors the percentage into the
     * dialog and a notification.
     */
    public void runTranscoding() {
        /**************************************************
         * Preparing Progress dialog.
         * */
        progressBar = new ProgressDialog(mActivity);
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setTitle("Video to Mp3 Transcoding...");

        progressBar.setMessage("Press the cancel button to end the operation");
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Back and outside taps cannot close it. The dialog ends only through handler, either from
        // Cancel or from the finish message.
        progressBar.setCancelable(false);
        progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel goes through handler, so the dismiss and the fExit call both run
                        // on the main thread.
                        handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
                    }
                });

        progressBar.show();

        prepareProgressNotification();

        // The thread that will handle the transcoding work.
        new Thread() {
            public void run() {
                Log.d("ffmpeg4android", "Worker started");
                try {
                    // The finish message is sent only when runTranscodingUsingLoader returns
                    // normally. If it throws, the exception is only logged.
                    runTranscodingUsingLoader();
                    handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
                } catch (Exception e) {
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();

        new Thread() {
            // Created when the thread object is built, using the vkLogPath set in onCreate.
            ProgressCalculator pc = new ProgressCalculator(vkLogPath);

            public void run() {
                Log.d("ffmpeg4android", "Progress update started");
                try {
                    int progress = 0;
                    while (true) {
                        sleep(300);
                        // update progress comperator
                        progress = pc.calcProgress();

                        // A reading of 0 is skipped and 100 ends the loop, so the dialog and
                        // notification only move for readings from 1 to 99. For example, a reading
                        // of 47 sets both to 47.
                        if ((progress != 0) && (progress < 100)) {
                            // update progress
                            progressBar.setProgress(progress);

                            // update notification
                            mBuilder.setProgress(100, progress, false);
                            Log.i("ffmpeg4android", "setting progress notification: " + progress);
                            try {
                                mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                        } else if (progress == 100) {
                            Log.i("ffmpeg4android", "==== progress is 100, exiting Progress update thread");
                            pc.initCalcParamsForNextInter();

                            // Progress (0, 0) removes the bar from the notification while the text
                            // changes to a completion message.
                            mBuilder.setContentText("Transcoding complete")
                                    // Removes the progress bar
                                    .setProgress(0, 0, false);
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


    /**
     * Runs on the worker thread. It holds a partial wake lock, builds the ffmpeg command from the
     * chosen video and output type, and runs it through LoadJNI. It then posts the resulting
     * status to the UI thread.
     */
    private void runTranscodingUsingLoader() {
        Log.i("ffmpeg4android", "runTranscodingUsingLoader started...");

        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        // A partial wake lock keeps the CPU running if the screen turns off mid-conversion. The
        // finally block below releases it on every exit from the run.
        wl.acquire();

        String songName = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1);
        String audioName = songName.substring(0, songName.lastIndexOf("."));
        // Spaces become %20 in every path piece of the command, so each path stays one space-free
        // token in commandStr. mp3Filepath and aacFilepath keep the real names.
        String cmdAudioName = audioName.replace(" ", "%20");
        String bitrateNo = spinnerTextBitrate;

        // Drops the last five characters of the bitrate label: a label of n characters keeps n-5,
        // so a nine-character label keeps four. A label shorter than five characters makes
        // substring throw.
        String bitrate = bitrateNo.substring(0, bitrateNo.length() - 5);

        mp3Filepath = "/sdcard/" + appFolderName + "/" + audioName + ".mp3";
        aacFilepath = "/sdcard/" + appFolderName + "/" + audioName + ".aac";

        String cmdVideoPath = videoFilePath.replace(" ", "%20");
        String cmdAppFolderName = appFolderName.replace(" ", "%20");

        // mp3 = vn -ab 192k OutputName.mp3
        if (isSpinnerItemMp3) {
            // MP3 command: -vn drops the video stream and -ab sets the audio bitrate. The AAC
            // command below enables the experimental encoder with a fixed 128k.
            commandStr = "ffmpeg -i " + cmdVideoPath + " -vn -ab " + bitrate + " /sdcard/" + cmdAppFolderName + "/" + cmdAudioName + ".mp3";
            Log.e("COMMAND_STR", commandStr);
        } else {
            // AAC
            commandStr = "ffmpeg -i " + cmdVideoPath + " -strict experimental -c:a aac -b:a " + 128 + "k /sdcard/" + cmdAppFolderName + "/" + cmdAudioName + ".aac";
        }

        vk = new LoadJNI();
        // Reset before each run so a validation failure from an earlier conversion does not carry
        // over.
        commandValidationFailedFlag = false;
        try {

            // vk is assigned just before this blocking call, and the Cancel path in handler calls
            // fExit on this same object.
            vk.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
            Log.i("ffmpeg4android", "vk.run finished.");
            // Copies the loader log into the public output folder, but only after a run that did
            // not throw.
            GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
        } catch (CommandValidationException e) {
            // A validation failure is the only case flagged. Other throwables are logged, and
            // status then comes from the log.
            Log.e("ffmpeg4android", "vk run exeption.", e);
            commandValidationFailedFlag = true;

        } catch (Throwable e) {
            Log.e("ffmpeg4android", "vk run exeption.", e);

        } finally {
            if (wl.isHeld()) {
                wl.release();
                Log.i("ffmpeg4android", "Wake lock released");
            } else {
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
            }
        }


        // status is a field because the runnable below reads it on the UI thread after this method
        // has moved on.
        if (commandValidationFailedFlag) {
            status = "Command Validation Failed";

        } else {
            status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
        }


        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mActivity, status, Toast.LENGTH_LONG).show();
                // Only the exact success text sets songPlayUrl, choosing the MP3 or AAC path by
                // the current output type. Any other status leaves the previous value in place.
                if (status.equalsIgnoreCase("Transcoding Finished OK")) {
                    if (isSpinnerItemMp3) {
                        songPlayUrl = mp3Filepath;
                    } else {
                        if (spinnerTextOutputType.equalsIgnoreCase("Copy(AAC)")) {
                            songPlayUrl = aacFilepath;
                        }
                    }

                    Log.e("SONG_PLAY_URL", songPlayUrl);
                }

                // A failed status adds a second toast that points to the log path.
                if (status.equals("Transcoding Status: Failed")) {
                    Toast.makeText(mActivity, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and its messages run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i("ffmpeg4android", "Handler got message");
            // Nothing happens unless runTranscoding has already created a dialog.
            if (progressBar != null) {
                progressBar.dismiss();
                if (msg.what == STOP_TRANSCODING_MSG) {
                    Log.i("ffmpeg4android", "Got cancel message, calling fexit");
                    vk.fExit(getApplicationContext());
                }
            }
        }
    };

    /**
     * Creates a fresh dialog on each Play tap and rebinds the player views to it. Later updates
     * from updateSeekBarTime and togglePlayPause then go to the newest popup.
     */
    public void showMediaPlayerPopup() {
        mediaPlayerDialog = new Dialog(mActivity);
        mediaPlayerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View v = layoutInflater.inflate(R.layout.custom_media_player_popup, null, false);

        songTotalDurationLabel = (TextView) v.findViewById(R.id.songTotalDurationLabel);
        songCurrentDurationLabel = (TextView) v.findViewById(R.id.songCurrentDurationLabel);
        songProgressBar = (SeekBar) v.findViewById(R.id.songProgressBar);
        btnBackwardTime = (ImageView) v.findViewById(R.id.btnBackwardTime);
        btnSongPlay = (ImageView) v.findViewById(R.id.btnSongPlay);
        btnForwardTime = (ImageView) v.findViewById(R.id.btnForwardTime);

        btnSongPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        btnForwardTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips forward only when the whole step fits. With finalTime 180000 and
                // timeElapsed 179000, the target 181000 exceeds the duration and nothing happens.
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
                // Skips backward only when the result stays above zero. At 1500 ms the tap does
                // nothing; at 2500 ms it seeks to 500.
                if ((timeElapsed - backwardTime) > 0) {
                    timeElapsed = timeElapsed - backwardTime;
                    // seek to the exact second of the track
                    mediaPlayer.seekTo((int) timeElapsed);
                }
            }
        });

        // Outside taps do not close it. Closing the dialog does not touch the player, which keeps
        // playing until it is paused or released.
        mediaPlayerDialog.setCanceledOnTouchOutside(false);
        mediaPlayerDialog.setContentView(v);
        mediaPlayerDialog.show();
    }

    // handler to change seek bar
    private Runnable updateSeekBarTime = new Runnable() {
        // Reposts itself every 100 ms, copying the player position into timeElapsed, the seek bar
        // and the current-time label. It keeps running after a pause until removeCallbacks is
        // called in togglePlayPause, onBackPressed or onDestroy.
        public void run() {
            //get current position
            timeElapsed = mediaPlayer.getCurrentPosition();
            //set seek bar progress
            songProgressBar.setProgress((int) timeElapsed);
            long songCurrentDuration = mediaPlayer.getCurrentPosition();
            songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(songCurrentDuration));

            // The completion listener is set again on every tick. When the track ends, it shows
            // the play icon and clears playPause so the next tap restarts playback.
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

    /**
     * playPause chooses the branch: false starts the player and the updater, true pauses the
     * player and swaps the icon back.
     */
    private void togglePlayPause() {
        if (!playPause) {
            btnSongPlay.setImageResource(R.drawable.ic_pause_btn);

            // Play music
            mediaPlayer.start();

            timeElapsed = mediaPlayer.getCurrentPosition();
            songProgressBar.setProgress((int) timeElapsed);

            // set Progress bar values; one updater runs however often play is tapped
            durationHandler.removeCallbacks(updateSeekBarTime);
            // Posted 100 ms ahead, so the first refresh happens after the player has started.
            durationHandler.postDelayed(updateSeekBarTime, 100);

            playPause = true;
        } else {
            btnSongPlay.setImageResource(R.drawable.ic_play_btn);
            // Only a playing player is paused, but the icon and the flag change either way.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    @Override
    public void onBackPressed() {
        // The player is stopped and released only when it is playing; a paused player stays
        // allocated until onDestroy. The updater is removed in both cases.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (updateSeekBarTime != null) {
            durationHandler.removeCallbacks(updateSeekBarTime);
        }

        // The exit prompt appears after playback has stopped, so choosing No returns to a silent
        // screen. Yes finishes this activity and the ones below it in the task that share its
        // affinity.
        new AlertDialog.Builder(this).setTitle("Really Exit?").setMessage("Are you sure you want to exit?").setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finishAffinity();
            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        // Releases whatever player exists, paused or playing. Each Firebase listener is removed
        // from the node it was added to, so no callback reaches the destroyed activity.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (updateSeekBarTime != null) {
            durationHandler.removeCallbacks(updateSeekBarTime);
        }
        myFirebaseRef.child("admob").removeEventListener(adBannerListener);
        myFirebaseRef.child("admob").removeEventListener(adIntiListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
        myFirebaseRef.child("userad").removeEventListener(userAdListener);
        super.onDestroy();
    }

    /**
     * The session opened here is paired with onEndSession in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        /**
         * Flurry
         */
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        /**
         * Flurry
         */
        FlurryAgent.onEndSession(this);
    }

    /**
     * Pausing the activity pauses a playing player; onResume starts it again only if the user had
     * it playing (playPause).
     */
    @Override
    public void onPause() {
        super.onPause();
        // If the activity is paused, stop playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start playing again if necessary.
        if (mediaPlayer != null && playPause) {
            mediaPlayer.start();
        }

        // presage
        Presage.getInstance().adToServe(new IADHandler() {
            // Each ad callback is only logged; nothing on screen depends on them.
            @Override
            public void onAdNotFound() {
                Log.i("PRESAGE", "ad not found");
            }

            @Override
            public void onAdFound() {
                Log.i("PRESAGE", "ad found");
            }

            @Override
            public void onAdClosed() {
                Log.i("PRESAGE", "ad closed");
            }

            @Override
            public void onAdError(int i) {
                Log.i("PRESAGE", String.format("error with code %d", i));
            }

            @Override
            public void onAdDisplayed() {
                Log.i("PRESAGE", "ad displayed");
            }
        });
    }
}
