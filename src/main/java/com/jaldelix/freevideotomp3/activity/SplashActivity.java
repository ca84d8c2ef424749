/*
 * Fullscreen launch screen that starts an AdMob and a Facebook interstitial loading, watches the
 * Firebase "admob/startInti" flag, and runs a 3-second timer on a background thread. The timer and
 * the AdMob load callbacks each set a flag and then call startNextActivity, which checks both on
 * the UI thread. After opening MainActivity it shows the AdMob interstitial over it if the flag
 * allows, and closing that ad shows the Facebook one if it loaded. When the one-time "notific"
 * snapshot says enabled, it records a run time and starts the CheckRecentRun service.
 */
package com.jaldelix.freevideotomp3.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.notific.CheckRecentRun;

/**
 * Splash screen. It moves to MainActivity only after both the 3-second timer and the AdMob
 * load attempt have finished, whether that attempt succeeded or failed. It also stores
 * notification settings fetched from Firebase.
 */
public class SplashActivity extends AppCompatActivity {

    InterstitialAd mFacebookInterstitialAd;
    /**
     * Defaults to true, so the interstitial is allowed until the first admob snapshot arrives.
     */
    private boolean isShowInti = true;
    /**
     * Set by either AdMob outcome, loaded or failed, so it marks that the load attempt has ended.
     */
    private boolean isLoaded = false;
    /**
     * Set on both load and error, so it only means the Facebook attempt ended; onAdClosed still
     * checks isAdLoaded before showing.
     */
    private boolean isFaceAdsLoaded = false;
    /**
     * Written by the timer thread and read inside the runnable that startNextActivity posts to the
     * UI thread.
     */
    private boolean isSplashTimeOver = false;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private Firebase myFirebaseRef, adMobRef;
    private ValueEventListener adMobListener;
    /**
     * Name of the private preference file that receives content, ticker, title, days, enabled and
     * lastRun.
     */
    public static final String PREFS = "PrefsFile";
    /**
     * Both stay null until the "notific" snapshot arrives; recordRunTime, enableNotification and
     * disableNotification use editor, so they are only called after it is assigned.
     */
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Both ad loads start before the timer, so they race it; only the AdMob outcome feeds
        // isLoaded.
        facebookAds();
        adsMob();

        //Firebase initial setup
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase("https://your-project.firebaseio.example/");
        adMobRef = myFirebaseRef.child("admob");
        adMobListener = adMobRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This can change while the splash is up. startNextActivity reads it only when
                // both conditions hold. A missing flag counts as false.
                isShowInti = Boolean.TRUE.equals(dataSnapshot.child("startInti").getValue(Boolean.class));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // Reassigns the root reference to the "notific" child; adMobRef keeps its own reference,
        // so onDestroy can still remove the admob listener.
        myFirebaseRef = myFirebaseRef.child("notific");
        // A single-value read: later changes under "notific" are not seen until the splash runs
        // again.
        myFirebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                settings = getSharedPreferences(PREFS, MODE_PRIVATE);
                editor = settings.edit();

                // Get data from the snapshot
                String content = dataSnapshot.child("content").getValue(String.class);
                // Each apply writes in the background; these four fields are stored whether or not
                // notifications end up enabled.
                editor.putString("content", content).apply();
                String ticker = dataSnapshot.child("ticker").getValue(String.class);
                editor.putString("ticker", ticker).apply();
                String title = dataSnapshot.child("title").getValue(String.class);
                editor.putString("title", title).apply();
                int days = dataSnapshot.child("days").getValue(Integer.class);
                editor.putInt("days", days).apply();

                // On the first enabled run there is no "lastRun", so enableNotification writes
                // both the time and enabled=true; on later enabled runs only lastRun is refreshed.
                // For example, the first launch stores lastRun=now and enabled=true, and the
                // second launch updates lastRun only.
                if (dataSnapshot.child("enable").getValue(Boolean.class)) {
                    if (!settings.contains("lastRun"))
                        enableNotification(null);
                    else
                        recordRunTime();
                    Log.v("MainActivityLog", "Starting CheckRecentRun service...");
                    startService(new Intent(SplashActivity.this, CheckRecentRun.class));
                } else
                    disableNotification(null);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        Thread timerThread = new Thread()
        {
            public void run()
            {
                try
                {
                    // Sleeps off the UI thread, so the splash keeps drawing while it waits.
                    sleep(3000);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // In finally, so even an interrupted sleep marks the timer done and attempts
                    // navigation.
                    isSplashTimeOver = true;
                    startNextActivity();
                }
            }
        };
        timerThread.start();
    }

    //AdMob interstitial initialization
    private void adsMob() {

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Runs after the user closes the AdMob interstitial, which was shown over
                // MainActivity, so the Facebook ad follows it.
                if (isFaceAdsLoaded) {
                    if(mFacebookInterstitialAd.isAdLoaded()) {
                        mFacebookInterstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // A failed load counts as finished, so the splash still moves on after the timer,
                // only without an AdMob ad.
                isLoaded = true;
                startNextActivity();


            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Whichever event comes later navigates. If this arrives at 1 s, startNextActivity
                // does nothing until the timer fires at 3 s. If it arrives at 5 s, it navigates at
                // once.
                if (mInterstitialAd.isLoaded()) {
                    isLoaded=true;
                    startNextActivity();
                }
            }
        });
        requestNewInterstitial();
    }

    private void facebookAds() {

        mFacebookInterstitialAd = new InterstitialAd(this,  "YOUR_FACEBOOK_PLACEMENT_ID");

        // Set listeners for the Interstitial Ad
        mFacebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                mFacebookInterstitialAd.destroy();
                isFaceAdsLoaded = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                isFaceAdsLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        mFacebookInterstitialAd.loadAd();
    }

    //Request for AdMob Interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Starting first activity after ads
    private void startNextActivity() {
        // Called from the timer thread and from ad callbacks, so it hops to the UI thread. Only
        // whichever of the two events comes second navigates, once, and not after the user has
        // left the splash (onPause finishes it).
        runOnUiThread(new Runnable() {
            public void run() {
                if(isLoaded && isSplashTimeOver && !isFinishing()){
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    // Shown after finish() so the ad appears over MainActivity; with startInti
                    // false or absent the user lands there with no ad.
                    if (isShowInti && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as pressing Home or another activity coming on top, finishes the splash
        // outright.
        finish();
    }

    /**
     * Overwrites lastRun with the current epoch milliseconds and commits synchronously, unlike the
     * apply calls above.
     */
    public void recordRunTime() {
        // Start recording or modifying new lastRun time
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Writes lastRun and enabled=true in one commit; it is reached only when no lastRun was stored
     * yet.
     */
    public void enableNotification(View v) {
        editor.putLong("lastRun", System.currentTimeMillis()).putBoolean("enabled", true);
        editor.commit();
        Log.v("MainActivityLog", "Notifications enabled");
    }

    /**
     * Changes only the enabled flag and keeps lastRun, so a later enabled snapshot goes through
     * recordRunTime.
     */
    public void disableNotification(View v) {
        editor.putBoolean("enabled", false);
        editor.commit();
        Log.v("MainActivityLog", "Notifications disabled");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the admob listener so flag changes no longer reach this finished activity; the
        // notific read was single-shot and needs no removal.
        adMobRef.removeEventListener(adMobListener);
    }
}
