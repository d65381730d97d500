/*
 * Shows a splash screen whose play image starts a welcome sound, then shows an interstitial ad and
 * moves on to MainActivity. onCreate sets up crash reporting, initialises the ad SDK and starts
 * loading the ad, then wires the play button. Pressing play runs startToMain, which plays the
 * sound once. When the sound ends it waits briefly for the ad, then shows it, or opens the main
 * screen if the ad is still not loaded. Closing the ad also opens the main screen.
 */
package com.welronor.xegg.welcome;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.MainActivity;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class WelcomeActivity extends AppCompatActivity {
    private final static String LOG_TAG = "WelcomeActivity";

    private ImageView mButtonPlay = null;
    /**
     * Set just before leaving for MainActivity so that onStop keeps the background audio running
     * across the switch. Reset in onStart.
     */
    private boolean mEnterMain = false;
    private InterstitialAd mAd = null;
    /**
     * Guards startToMain so the welcome sound and ad sequence start only once per visible session,
     * even though both the touch and click listeners call it.
     */
    private boolean mPlayMainMusic = false;

    //
    // Button onClick event.
    //
    private View.OnClickListener mOnClickPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(LOG_TAG, "mOnClickPlay");
            startToMain();
        }
    };

    private View.OnTouchListener mOnTouchPlay = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Darkens the image while pressed by drawing a translucent black layer over
                    // its pixels. ACTION_UP or ACTION_CANCEL removes it.
                    mButtonPlay.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    mButtonPlay.invalidate();
                    startToMain();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mButtonPlay.clearColorFilter();
                    mButtonPlay.invalidate();
                    break;
            }

            // Returning false leaves the event unconsumed, so the click listener still fires.
            // startToMain is then called a second time, and mPlayMainMusic makes that call a
            // no-op.
            return false;
        }
    };

    //
    // Android life cycle events.
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // Ad ID
        int ad_id = Utility.isRelease() ? R.string.admob_app_id_release : R.string.admob_app_id_debug;
        MobileAds.initialize(this, getString(ad_id));

        mAd = new InterstitialAd(this);
        ad_id = Utility.isRelease() ? R.string.admob_ad_id_welcome_release : R.string.admob_ad_id_welcome_debug;
        mAd.setAdUnitId(getString(ad_id));
        mAd.loadAd(Utility.getAdRequest());
        // The listener is attached after loadAd, but it only acts on onAdClosed, which cannot
        // happen before show.
        mAd.setAdListener(mAdListener);

        // Hide status bar.
        setContentView(R.layout.activity_welcome);
        Utility.hideStatusBar(this);

        // Button play click handler.
        mButtonPlay = (ImageView)findViewById(R.id.play);
        mButtonPlay.setOnClickListener(mOnClickPlay);
        mButtonPlay.setOnTouchListener(mOnTouchPlay);

        TextView text = (TextView)findViewById(R.id.version);
        text.setText("1.4.17.0918.1");

        // Facebook login key hash.
        Utility.getFBHashKey(this);

        // Debug log for build type.
        Log.d(LOG_TAG, "BuildType = release");

        // The first number is the height and the second is the width.
        Log.d(LOG_TAG, String.format("Screen Size = %d,%d",
                Utility.getScreenHeightInPixel(this),
                Utility.getScreenWidthInPixel(this)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Background audio stops only when the user leaves some other way. On the way to
        // MainActivity it keeps playing.
        if (!mEnterMain) {
            Utility.backgroundAudioStop();
        }
        Utility.activityStart(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing both flags here means that returning to this screen lets play start the
        // sequence again.
        mEnterMain = false;
        mPlayMainMusic = false;
        Utility.backgroundAudioStart(this);
        Utility.activityStart(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //
    // Functions
    //
    private void enterMainActivity() {
        mEnterMain = true;
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        // Finishing removes the welcome screen, so Back from MainActivity does not return to it.
        finish();
    }

    private void startToMain() {
        if (!mPlayMainMusic) {
            mPlayMainMusic = true;
            Utility.playAudio(this, R.raw.welcome_n17, new Utility.MediaEvent() {
                @Override
                public void onFinished() {
                    // Each failed check sleeps with Utility.sleep(10) and decrements index.
                    // Starting at 10, the eleventh failed check drops it to -1 and goes straight
                    // to MainActivity without showing an ad.
                    int index = 10;
                    while (!mAd.isLoaded()) {
                        Log.d(LOG_TAG, String.format("Wait mAd.isLoaded (%d)", index));
                        Utility.sleep(10);
                        if (--index < 0) {
                            enterMainActivity();
                            return;
                        }
                    }
                    // Showing the ad does not leave this screen by itself. Navigation continues
                    // when mAdListener gets onAdClosed.
                    mAd.show();
                }
            });
        }
    }

    //
    // AdMob
    //
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            // This is the only route to MainActivity once the ad has been shown.
            enterMainActivity();
        }
    };

}
