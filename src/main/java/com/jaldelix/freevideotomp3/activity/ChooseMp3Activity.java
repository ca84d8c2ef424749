/*
 * Lists every audio file from the device's external media store, lets the user pick songs to
 * merge, then forwards the chosen paths to MergeActivity. Paths arrive through the starting
 * intent's extras and are gathered in songArrayPath. Selections made in the list are read from the
 * static songPath field of Mp3ListAdapter when the floating button is tapped. The cursor is
 * queried in onCreate and again in each onResume, and each query closes the previous cursor. Two
 * Firebase value listeners show the ad banner and the ringtone link when their flags are true, and
 * onDestroy detaches them and closes the cursors.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.jaldelix.freevideotomp3.custom.Mp3Song;
import com.jaldelix.freevideotomp3.database.DatabaseAccess;

import java.util.ArrayList;

public class ChooseMp3Activity extends AppCompatActivity {

    /**
     * Declaring component variables
     */
    private Toolbar toolbar;
    private ListView lvMp3List;
    private Cursor mp3Cursor;
    private int mp3_column_index;
    private FloatingActionButton fab;
    /**
     * Path from the SONG_PATH extra; when present it becomes the first entry of songArrayPath.
     */
    private String oldSongPath;
    private String nullSongPath;

    /**
     * Array list of songs
     */
    private ArrayList<Mp3Song> arrayList;
    private RelativeLayout adViewWrapper;
    private Firebase myFirebaseRef;
    /**
     * Kept so onDestroy can pass the same instances to removeEventListener.
     */
    private ValueEventListener adMobListener, toneshubListener;
    private TextView tvGetRingtone;

    /**
     * Ordered list forwarded to MergeActivity: the SONG_PATH extra first, then the NEW_SONG_PATH
     * list, then the adapter's selections appended on the button tap.
     */
    ArrayList<String> songArrayPath = new ArrayList<>();
    /**
     * Replaced by the NEW_SONG_PATH extra in onCreate, so it becomes null when extras exist
     * without that key; it is then forwarded unchanged under the SONG_PATH key.
     */
    ArrayList<String> mergeSongPath = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUIComponents, because its findViewById calls find
        // nothing without it.
        setContentView(R.layout.activity_choose_mp3);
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
        /**
         * Firebase flags that control ads and the ringtone link
         */
        Firebase.setAndroidContext(this);
        // Both listeners below hang off this reference, which onDestroy reuses to detach them.
        myFirebaseRef = new Firebase("https://your-firebase-project.example/");
        // This listener stays registered until onDestroy. Every change under admob fires it again,
        // and a new ad request is made each time the flag is true; a missing flag counts as false.
        adMobListener = myFirebaseRef.child("admob").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Comparing against Boolean.TRUE treats a missing startInti value, read as null,
                // as false instead of failing on unboxing.
                if (Boolean.TRUE.equals(snapshot.child("startInti").getValue(Boolean.class))) {
                    AdView mAdView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    // The wrapper is made visible only from onAdLoaded, so it changes only once an
                    // ad has actually loaded.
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
        // Same pattern for the ringtone link; visibility is only ever set to VISIBLE here, so a
        // later false value does not hide it again.
        toneshubListener = myFirebaseRef.child("isToneshub").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (Boolean.TRUE.equals(snapshot.child("istoneshub").getValue(Boolean.class))) {
                    tvGetRingtone.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(FirebaseError error) {

            }
        });

        // Extras are optional; with none, songArrayPath starts empty and only the adapter's
        // selections are forwarded.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            oldSongPath = extras.getString("SONG_PATH");
            mergeSongPath = extras.getStringArrayList("NEW_SONG_PATH");
            // Adding oldSongPath first keeps it ahead of the NEW_SONG_PATH entries in the merge
            // order. Example: SONG_PATH a.mp3 and NEW_SONG_PATH [b.mp3] give [a.mp3, b.mp3].
            if (oldSongPath != null)
                songArrayPath.add(oldSongPath);
            if (mergeSongPath != null)
                songArrayPath.addAll(mergeSongPath);

        }
        // Up navigation shows the home arrow, which onOptionsItemSelected handles.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        /**
         * Float Action Button for next operation
        */

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the adapter's static selection list at tap time and appends it after the
                // earlier entries, so with [a.mp3] from extras and c.mp3 chosen, MergeActivity
                // receives [a.mp3, c.mp3].
                songArrayPath.addAll(Mp3ListAdapter.songPath);
                Log.e("SONG_PATH_ARRAY_LIST111", songArrayPath.toString());
                Log.e("SONG_PATH_NEW", String.valueOf(songArrayPath));
                Intent intent = new Intent(ChooseMp3Activity.this, MergeActivity.class);
                intent.putExtra("SONG_PATH_ARRAY_LIST", songArrayPath);
                intent.putExtra("SONG_PATH", mergeSongPath);
                // ACTIVITY is sent as the string 2; finish then removes this screen so Back from
                // MergeActivity does not return here.
                intent.putExtra("ACTIVITY", "2");
                startActivity(intent);
                finish();
            }
        });
        tvGetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link in whatever app handles ACTION_VIEW for it, typically a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://app.toneshub.com/?cid=CAMPAIGN_ID"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Initializing UI components method
     */
    private void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvMp3List = (ListView) findViewById(R.id.lv_mp3_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        arrayList = new ArrayList<>();
        adViewWrapper = (RelativeLayout) findViewById(R.id.adViewWrapper);
        tvGetRingtone = (TextView) findViewById(R.id.tv_get_ringtone);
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

        // The projection keeps id, file path, display name and size. With no selection or sort
        // order, every external audio file is listed in provider order. The cursor of an earlier
        // query is closed first.
        if (mp3Cursor != null) {
            mp3Cursor.close();
        }
        mp3Cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // The adapter receives the row count along with the cursor; the cursor stays open because
        // the list reads from it, and it is closed on the next query or in onDestroy.
        int count = mp3Cursor.getCount();
        lvMp3List.setAdapter(new Mp3ListAdapter(ChooseMp3Activity.this, mp3Cursor, count));
    }

    /**
     * Home button goes back and clears the stored records
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back is triggered first, then the stored records are cleared with open,
                // deleteRecord and close in that order; returning true keeps the default up
                // handling from running as well.
                onBackPressed();
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(ChooseMp3Activity.this);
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
        // Removing the saved listener instances stops Firebase callbacks from touching the views
        // of a destroyed activity.
        myFirebaseRef.child("admob").removeEventListener(adMobListener);
        myFirebaseRef.child("isToneshub").removeEventListener(toneshubListener);
            if (mp3Cursor != null) {
                mp3Cursor.close();
            }
        // The adapter keeps its own cursor in a static field, which is closed here as well.
        if (Mp3ListAdapter.mMp3AdapterCursor != null)
        {
            Mp3ListAdapter.mMp3AdapterCursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on every resume picks up audio files added while the screen was hidden; on
        // first start, onCreate and then onResume query twice, and the second query closes the
        // first cursor.
        initPhoneMp3List();
    }
}
