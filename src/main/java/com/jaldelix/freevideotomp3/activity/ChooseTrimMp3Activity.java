/*
 * Lists every audio file from the device's external media store and opens TrimActivity with the
 * file path of the row the user taps. The cursor from initPhoneMp3List backs TrimMp3ListAdapter.
 * The path column index stored with it is used by the item-click listener to read the chosen row.
 * Two Firebase value listeners reveal the ad banner and the ringtone link when their flags are
 * true. Tapping home goes back and clears stored records, and onDestroy detaches the listeners and
 * closes the cursors.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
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
import com.jaldelix.freevideotomp3.adapter.Mp3ListAdapter;
import com.jaldelix.freevideotomp3.adapter.TrimMp3ListAdapter;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;

public class ChooseTrimMp3Activity extends AppCompatActivity {

    /**
     * Declaring all variables
     */
    private Toolbar toolbar;
    /**
     * Shared by the list adapter and the item-click handler, which moves it to the tapped row; it
     * stays open until onDestroy.
     */
    private Cursor mp3Cursor;
    /**
     * Index of the DATA (file path) column, set in initPhoneMp3List and read on each item click.
     */
    private int mp3_column_index;

    /**
     * ListView and its adapter
     */
    private ListView lvMp3List;
    /**
     * Created in initPhoneMp3List, so that method must run before onCreate sets its click
     * listener.
     */
    private TrimMp3ListAdapter trimMp3ListAdapter;
    /**
     * Relative layout section for ads
     */
    private RelativeLayout adViewWrapper;
    private Firebase myFirebaseRef;
    private ValueEventListener adMobListener, toneshubListener;
    private TextView tvGetRingtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_trim_mp3);
        // Needs the layout set first so findViewById finds the views, and initPhoneMp3List must
        // follow it because that method uses lvMp3List.
        initUIComponents();

        /**
         * Load the phone's mp3 list
         */
        initPhoneMp3List();

        /**
         * Change status bar and navigation bar color
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorAccent));
        }
        Firebase.setAndroidContext(this);
        // Reference reused in onDestroy to detach both listeners.
        myFirebaseRef = new Firebase("https://your-firebase-project.example/");
        // This listener stays registered until onDestroy, and a new ad request is made each time
        // the admob flag changes to true; a missing flag counts as false.
        adMobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing startInti flag reads as null and counts as false; every change to true
                // makes a new ad request.
                if (Boolean.TRUE.equals(snapshot.child("startInti").getValue(Boolean.class))) {
                    AdView mAdView = (AdView) findViewById(R.id.adView_choose_trimMp3);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    // The banner wrapper is made visible only once an ad has loaded.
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
            public void onCancelled(FirebaseError error) {

            }
        });
        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only switches the link to VISIBLE, so a later false value leaves it shown.
                if (Boolean.TRUE.equals(snapshot.child("istoneshub").getValue(Boolean.class))) {
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title is set in code here instead of taking the action bar's default.
            getSupportActionBar().setTitle("Choose Mp3");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tvGetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://app.toneshub.com/?cid=CAMPAIGN_ID"));
                startActivity(browserIntent);
            }
        });
        /**
         * on item click of trim list
         * get song path and go to next page of Trim Activity
         */
        trimMp3ListAdapter.setOnItemClickListener( new TrimMp3ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The tapped position is used directly as the cursor row (the third row reads
                // cursor row 2), and that row's DATA column gives the file path.
                mp3Cursor.moveToPosition(position);
                String FilePath = mp3Cursor.getString(mp3_column_index);
                Intent trimIntent = new Intent(ChooseTrimMp3Activity.this, TrimActivity.class);
                // TrimActivity receives the path under SONG_PATH; finish then closes this screen
                // so Back from trimming does not return to the list.
                trimIntent.putExtra("SONG_PATH", FilePath);
                startActivity(trimIntent);
                finish();
            }
        });
    }

    /**
     * Initializing UI components method
     */
    private void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_choose_trimMp3);
        lvMp3List = (ListView) findViewById(R.id.lv_mp3_list_choose_trim);
        adViewWrapper = (RelativeLayout) findViewById(R.id.adViewWrapper_choose_trimMp3);
        tvGetRingtone = (TextView) findViewById(R.id.tv_get_ringtone_choose_trim);
    }

    /**
     * Queries the device's audio files and fills the list
     */
    private void initPhoneMp3List() {
        System.gc();
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE};

        // With no selection or sort order, every external audio file is returned in provider
        // order, with id, path, display name and size columns.
        mp3Cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // The row count goes to the adapter along with the cursor, which the adapter reads from
        // while the list is shown.
        int count = mp3Cursor.getCount();
        trimMp3ListAdapter = new TrimMp3ListAdapter(ChooseTrimMp3Activity.this, mp3Cursor, count);
        lvMp3List.setAdapter(trimMp3ListAdapter);
        // Throws if the DATA column is absent, which cannot happen here because the projection
        // includes it.
        mp3_column_index = mp3Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
    }

    /**
     * Home button goes back and clears the stored records
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back first, then clears stored records by opening, deleting and closing in
                // that order; returning true stops the default up handling.
                onBackPressed();
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ChooseTrimMp3Activity.this);
                databaseAccess.open();
                databaseAccess.deleteRecord();
                databaseAccess.close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the saved instances stops callbacks from reaching a destroyed activity's
        // views.
        myFirebaseRef.child("admob").removeEventListener(adMobListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
        if (mp3Cursor != null) {
            mp3Cursor.close();
        }
        // Also closes the cursor held in Mp3ListAdapter's static field when one is set.
        if (Mp3ListAdapter.mMp3AdapterCursor != null)
        {
            Mp3ListAdapter.mMp3AdapterCursor.close();
        }
    }
}
