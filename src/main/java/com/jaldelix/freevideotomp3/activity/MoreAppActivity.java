/*
 * Shows a list of other apps read from the "MoreApps" node of a Firebase database or, when the
 * device has no connection, a dialog that closes the app. onCreate checks connectivity first. Only
 * when online does it create the Firebase reference and attach a value listener. That listener's
 * first snapshot turns each child into a map of icon link, name, store URL and summary, hands the
 * list to MoreAppAdapter and swaps the progress bar for the list. onDestroy detaches that listener
 * if the reference was created.
 */
package com.jaldelix.freevideotomp3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.adapter.MoreAppAdapter;
import com.jaldelix.freevideotomp3.common.InternetConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreAppActivity extends AppCompatActivity {

    /**
     * Stays null when the activity started offline, which is how onDestroy knows whether there is
     * a listener to remove.
     */
    private Firebase myFirebaseRef;
    private ValueEventListener moreAppListener;
    private Toolbar toolbar;
    private Activity mActivity;
    private MoreAppAdapter moreAppAdapter;
    private ListView lvMoreApp;
    private ProgressBar progressBar;

    //Only the first data snapshot fills the list
    private Boolean isMoreApp = true;

    int position = 0;
    /**
     * Filled only from the first snapshot and never cleared, so appending later snapshots would
     * duplicate every row.
     */
    private ArrayList<HashMap<String, String>> moreAppList = new ArrayList<HashMap<String, String>>();
    ArrayList<String> moreAppLinkURLArrayList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        // Views are looked up before setSupportActionBar(toolbar) and before any listener callback
        // touches progressBar or lvMoreApp.
        initUIComponents();
        mActivity = this;

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("More App");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if (InternetConnectionDetector.getInstance(mActivity).isInternetConnected()) {
            Firebase.setAndroidContext(this);
            myFirebaseRef = new Firebase("https://your-project.firebaseio.example/");
            // addValueEventListener fires with the current data and again on every change under
            // "MoreApps", hence the isMoreApp guard inside.
            moreAppListener = myFirebaseRef.child("MoreApps").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (isMoreApp) {
                        // A child with a missing field gives null for that key; for example, a
                        // child without appShortSummary still adds a row whose
                        // KEY_APP_SHORT_SUMMARY is null.
                        for (DataSnapshot post : dataSnapshot.getChildren()) {

                            String strAppIconLink = post.child("appIconLink").getValue(String.class);
                            String strAppName = post.child("appName").getValue(String.class);
                            String strAppPlayStoreUrl = post.child("appPlayStoreUrl").getValue(String.class);
                            String strAppShortSummary = post.child("appShortSummary").getValue(String.class);

                            HashMap<String, String> moreAppMap = new HashMap<String, String>();
                            moreAppMap.put("KEY_APP_ICON_LINK", strAppIconLink);
                            moreAppMap.put("KEY_APP_NAME", strAppName);
                            moreAppMap.put("KEY_APP_PLAY_STORE_URL", strAppPlayStoreUrl);
                            moreAppMap.put("KEY_APP_SHORT_SUMMARY", strAppShortSummary);
                            moreAppList.add(moreAppMap);
                        }

                        if (moreAppList != null) {
                            progressBar.setVisibility(View.GONE);
                            lvMoreApp.setVisibility(View.VISIBLE);
                            // The adapter is built from this activity and the filled list; with
                            // zero children the list is empty but still replaces the progress bar.
                            moreAppAdapter = new MoreAppAdapter(MoreAppActivity.this, moreAppList);
                            lvMoreApp.setAdapter(moreAppAdapter);
                        }
                        // Cleared after the adapter is attached, so any later snapshot skips the
                        // whole block.
                        isMoreApp = false;
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError)
                {

                }
            });
        } else {

            // Skips the dialog when the activity is already finishing, so no dialog is attached to
            // a window that is going away.
            if (!mActivity.isFinishing()) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // finishAffinity closes this activity and the ones below it in the
                                // task that share its affinity, so Ok closes more than this
                                // screen.
                                mActivity.finishAffinity();
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage("No Internet Connection available.")
                        .setPositiveButton("Ok", dialogClickListener)
                        .show();
            }
        }
    }

    //Initialise UI component
    public void initUIComponents() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lvMoreApp = (ListView) findViewById(R.id.lv_more_app);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up simply finishes this activity and does not navigate to a declared parent.
            case android.R.id.home: {
                finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, no listener was attached.
        if (myFirebaseRef != null) {
            myFirebaseRef.child("MoreApps").removeEventListener(moreAppListener);
        }
    }
}
