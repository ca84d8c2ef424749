/*
 * Screen for editing five tag fields (title, album, artist, genre and year) that are kept in the
 * "VideoToMp3Pref" preferences between visits. On create it fills the fields from saved values; Ok
 * writes all five back and closes, and Cancel closes without saving. Two Firebase value listeners
 * run alongside. One loads a banner ad when "admob/startInti" is true and shows its wrapper once
 * the ad loads. The other shows a ringtone link when "isToneshub/istoneshub" is true. Both
 * listeners are removed in onDestroy.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaldelix.freevideotomp3.R;

public class TrimMergeMetaDataActivity extends AppCompatActivity {

    private static int RESULT_LOAD_IMG = 1;
    private String imgDecodeString;
    private Firebase myFirebaseRef;
    private ValueEventListener adMobListener, toneshubListener;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private EditText edtMetaDataTitle;
    private EditText edtMetaDataAlbum;
    private EditText edtMetaDataArtist;
    private EditText edtMetaDataGenre;
    private EditText edtMetaDataYear;
    private ImageView ivVideoThumb;
    private Button btnMetaDataCancel;
    private Button btnMetaDataOk;
    /**
     * Taken from the VIDEO_FILE_PATH extra; stays null when the intent has no such extra or no
     * extras at all.
     */
    private String videoFilePath;
    private Bitmap videoThumb;
    private TextView tvGetRingtone;

    /**
     * Loaded from preferences. Null means that key was never saved, while an empty string means Ok
     * was pressed with that field blank.
     */
    private String preMetaDataTitle;
    private String preMetaDataAlbum;
    private String preMetaDataArtist;
    private String preMetaDataGenre;
    private String preMetaDataYear;
    private RelativeLayout adViewWrapper;
    private Boolean isChooseFile = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_merge_meta_data);
        // Private preference file holding the five KEY_META_DATA_ entries this screen reads and
        // writes.
        sharedPreferences = getSharedPreferences("VideoToMp3Pref", Context.MODE_PRIVATE);

        // Views are looked up first because the listeners and preMetaDataSet below use them.
        initUIComponents();
        // Status and navigation bar colors can only be set from API 21 on, so older devices keep
        // the default bars. The system-bar-backgrounds flag is added and translucent status
        // cleared so the colors take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
        }

        //Firebase initial setup
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase("https://your-project.firebaseio.example/");
        // The same "startInti" flag that governs the splash interstitial also decides the banner
        // here; a missing flag counts as false. Each later true value triggers another loadAd.
        adMobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean isShowAds = dataSnapshot.child("startInti").getValue(Boolean.class);
                if (Boolean.TRUE.equals(isShowAds)) {

                    // The view is looked up on every true snapshot, so each repeated true value
                    // loads a fresh ad into the same AdView.
                    AdView mAdView = (AdView) findViewById(R.id.adView_trim_meta_data);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    // The wrapper is made visible only when a banner actually loads; a failed load
                    // leaves its visibility unchanged.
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

        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean isToneshub = dataSnapshot.child("istoneshub").getValue(Boolean.class);
                // Only ever shows the link; a later false or missing value leaves its visibility
                // as it was.
                if (Boolean.TRUE.equals(isToneshub)) {
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        //Get video file path from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoFilePath = extras.getString("VIDEO_FILE_PATH");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Load previously saved meta data
        preMetaDataTitle = sharedPreferences.getString("KEY_META_DATA_TITLE", null);
        preMetaDataAlbum = sharedPreferences.getString("KEY_META_DATA_ALBUM", null);
        preMetaDataArtist = sharedPreferences.getString("KEY_META_DATA_ARTIST", null);
        preMetaDataGenre = sharedPreferences.getString("KEY_META_DATA_GENRE", null);
        preMetaDataYear = sharedPreferences.getString("KEY_META_DATA_YEAR", null);
        // Runs after initUIComponents because it writes into the EditTexts.
        preMetaDataSet();

        btnMetaDataOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text is saved as typed, with no trimming or checks; for example, a year of "abc"
                // is stored and shown again next time.
                String metaDataTitle = edtMetaDataTitle.getText().toString();
                String metaDataAlbum = edtMetaDataAlbum.getText().toString();
                String metaDataArtist = edtMetaDataArtist.getText().toString();
                String metaDataGenre = edtMetaDataGenre.getText().toString();
                String metaDataYear = edtMetaDataYear.getText().toString();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_META_DATA_TITLE", metaDataTitle);
                editor.putString("KEY_META_DATA_ALBUM", metaDataAlbum);
                editor.putString("KEY_META_DATA_ARTIST", metaDataArtist);
                editor.putString("KEY_META_DATA_GENRE", metaDataGenre);
                editor.putString("KEY_META_DATA_YEAR", metaDataYear);
                // commit writes synchronously before finish, so the next visit reads the new
                // values.
                editor.commit();

                finish();
            }
        });

        btnMetaDataCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvGetRingtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hands the URL to whichever app handles ACTION_VIEW for it, normally a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ringtones.example/?cid=0000"));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Only non-null saved values are applied, so fields with nothing saved keep their layout
     * defaults, while saved empty strings do clear them.
     */
    private void preMetaDataSet() {
        if (preMetaDataTitle != null) {
            edtMetaDataTitle.setText(preMetaDataTitle);
        }

        if (preMetaDataAlbum != null) {
            edtMetaDataAlbum.setText(preMetaDataAlbum);
        }

        if (preMetaDataArtist != null) {
            edtMetaDataArtist.setText(preMetaDataArtist);
        }

        if (preMetaDataGenre != null) {
            edtMetaDataGenre.setText(preMetaDataGenre);
        }

        if (preMetaDataYear != null) {
            edtMetaDataYear.setText(preMetaDataYear);
        }

    }

    //Initialise UI Components
    private void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_trim_meta_data);
        btnMetaDataCancel = (Button) findViewById(R.id.btn_trim_meta_data_cancel);
        btnMetaDataOk = (Button) findViewById(R.id.btn_trim_meta_data_ok);
        edtMetaDataTitle = (EditText) findViewById(R.id.edt_trim_meta_data_title);
        edtMetaDataAlbum = (EditText) findViewById(R.id.edt_trim_meta_data_album);
        edtMetaDataArtist = (EditText) findViewById(R.id.edt_trim_meta_data_artist);
        edtMetaDataGenre = (EditText) findViewById(R.id.edt_trim_meta_data_genre);
        edtMetaDataYear = (EditText) findViewById(R.id.edt_trim_meta_data_year);
        adViewWrapper = (RelativeLayout) findViewById(R.id.adViewWrapper_trim_meta_data);
        tvGetRingtone = (TextView) findViewById(R.id.tv_get_ringtone_trim_meta_data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up goes through onBackPressed, so it acts like the Back key and, like Cancel,
                // drops unsaved edits.
                onBackPressed();
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // child() gives a reference to the same path, and removal goes by listener, so snapshots
        // arriving after destroy no longer reach the views.
        myFirebaseRef.child("admob").removeEventListener(adMobListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
    }
}
