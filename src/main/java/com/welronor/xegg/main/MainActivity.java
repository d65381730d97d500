/*
 * Runs the game screen: it finds the background, object and touch views in the layout and links
 * them through listeners. Scale changes from the background resize and move the object view, and
 * object-view events read and change the background's arrow direction and score or open the touch
 * overlay. A score board dialog opens on back press or when the object view asks for it, and it
 * pauses the object view until it is dismissed. A restart goes through an interstitial ad whose
 * close starts a new instance of this activity, while lifecycle calls drive background audio, a
 * shared started flag and the object view.
 */
package com.welronor.xegg.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.dialog.ScoreBoardDialog;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.BackgroundViewInterface;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ObjectView;
import com.welronor.xegg.main.view.ToolView;
import com.welronor.xegg.main.view.TouchView;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    // ** Private constant **
    private static final String LOG_TAG = "MainActivity";

    // ** Private data member **
    private BackgroundView mBackgroundView = null;
    private ObjectView mObjectView = null;
    private TouchView mTouchView = null;

    private CallbackManager mCallbackManager = null;
    private ShareDialog mShareDialog = null;
    /**
     * Loaded once in onCreate; its listener turns closing the ad into an activity restart.
     */
    private InterstitialAd mAd = null; // AdMob

    // ** Private function **
    private BackgroundViewInterface.onScaleUpdate mBackgroundViewOnScaleUpdate = new BackgroundViewInterface.onScaleUpdate() {
        // Each new background scale ratio is passed on so the object view recomputes its geometry
        // to match; origin changes are forwarded the same way.
        @Override
        public void ratio(float ratio) {
            Log.d(LOG_TAG, String.format("ratio = %.5f", ratio));
            mObjectView.setGeometry(ratio);
        }

        @Override
        public void origin(int x, int y) {
            mObjectView.setOrigin(x, y);
        }
    };

    /**
     * Links the object view to the rest of the screen and keeps the direction push counter for the
     * life of this activity instance.
     */
    private ObjectView.OnEvent mObjectViewOnEvent = new ObjectView.OnEvent() {
        // ** Private constant **
        private static final int CHANGE_DIRECTION_CNT = 5; // Pushes needed before direction changes

        // ** Private data member **
        private int mChangeDirectionCnt = 0;
        // Result handler for the touch overlay: a finished selection is handed to the object
        // view's tool4Effect before the overlay is hidden, while a cancel only hides it.
        private TouchView.OnEvent mTouchViewEvent = new TouchView.OnEvent() {
            @Override
            public void onCancel() {
                mTouchView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished(ArrayList<EggView> listSelectedEgg) {
                mObjectView.tool4Effect(listSelectedEgg);
                mTouchView.setVisibility(View.GONE);
            }
        };

        // ** Public function **
        @Override
        public BackgroundView.ARROW_DIRECTION getDirection() {
            return mBackgroundView.getArrowDirection();
        }

        // Only every fifth push turns the arrow: pushes one to four just count, and the fifth
        // resets the counter to 0 and advances the direction.
        @Override
        public void pushDirection() {
            mChangeDirectionCnt += 1;
            if (mChangeDirectionCnt >= CHANGE_DIRECTION_CNT) {
                mChangeDirectionCnt = 0;
                // Advances the arrow clockwise, top-to-bottom, left-to-right, bottom-to-top,
                // right-to-left, and back to top-to-bottom.
                switch (mBackgroundView.getArrowDirection()) {
                    case TOP_TO_BOTTOM: {
                        mBackgroundView.setArrowDirection(BackgroundView.ARROW_DIRECTION.LEFT_TO_RIGHT);
                        break;
                    }
                    case LEFT_TO_RIGHT: {
                        mBackgroundView.setArrowDirection(BackgroundView.ARROW_DIRECTION.BOTTOM_TO_TOP);
                        break;
                    }
                    case BOTTOM_TO_TOP: {
                        mBackgroundView.setArrowDirection(BackgroundView.ARROW_DIRECTION.RIGHT_TO_LEFT);
                        break;
                    }
                    case RIGHT_TO_LEFT: {
                        mBackgroundView.setArrowDirection(BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM);
                        break;
                    }
                    // Any other direction value falls back to top-to-bottom.
                    default: {
                        mBackgroundView.setArrowDirection(BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM);
                        break;
                    }
                }
            }
        }

        @Override
        public void updateScore(int delta) {
            mBackgroundView.updateScore(delta);
        }

        @Override
        public int getScore() {
            return mBackgroundView.getScore();
        }

        // Shows the overlay, gives it the current egg and tool views and the result handler above,
        // then resets it.
        @Override
        public void touchEnable(EggView[] eggViews, ToolView[] toolViews) {
            mTouchView.setVisibility(View.VISIBLE);
            mTouchView.setEggViews(eggViews);
            mTouchView.setToolView(toolViews);
            mTouchView.setCallback(mTouchViewEvent);
            mTouchView.reset();
        }

        @Override
        public void touchDisable() {
            mTouchView.setVisibility(View.GONE);
        }

        // Boards opened by the game cannot be dismissed, unlike the one opened by the back button.
        @Override
        public void showDialog() {
            showScoreBoard(false/*dismissAble*/);
        }
    };

    /**
     * Closing the interstitial, reached from the score board's restart choice, restarts the
     * activity.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            restartActivity();
        }
    };

    // ** Override function **
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found and listeners attached here, before onStart calls into the object view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utility.hideStatusBar(MainActivity.this);

        mBackgroundView = (BackgroundView)findViewById(R.id.background);
        mBackgroundView.setOnScaleUpdateListener(mBackgroundViewOnScaleUpdate);
        mObjectView = (ObjectView)findViewById(R.id.object);
        mObjectView.setOnEventListener(mObjectViewOnEvent);
        mTouchView = (TouchView)findViewById(R.id.touch);

        // Display version info
        TextView textView = (TextView)findViewById(R.id.version);
        textView.setText("1.4.17.0918.1");

        // Facebook Share Dialog object allocating
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(this);

        // Admob for interstitial
        mAd = new InterstitialAd(this);
        // The same release flag picks both the interstitial unit id here and which banner view
        // loads below.
        mAd.setAdUnitId(getString(Utility.isRelease() ?
                R.string.admob_ad_id_restart_release :
                R.string.admob_ad_id_restart_debug));
        mAd.loadAd(Utility.getAdRequest());
        mAd.setAdListener(mAdListener);

        // Admob for Banner
        final AdRequest adRequest = Utility.getAdRequest();
        // Only the banner that matches the build flag is sent a request; the other AdView in the
        // layout stays unloaded.
        if (Utility.isRelease()) {
            final AdView adView = (AdView)findViewById(R.id.adViewRelease);
            adView.loadAd(adRequest);
        } else {
            final AdView adView = (AdView)findViewById(R.id.adViewDebug);
            adView.loadAd(adRequest);
        }
    }

    /**
     * Background audio runs only between onResume and onPause.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume()");
        super.onResume();

        // Resume audio play
        Utility.backgroundAudioStart(MainActivity.this);
    }

    /**
     * On every start, not only the first, the screen size is read into the shared Utility fields
     * and the started flag is set before the object view resumes.
     */
    @Override
    protected void onStart() {
        Log.d(LOG_TAG, "onStart()");
        super.onStart();

        // Initialize value
        Utility.SCREEN_HEIGHT = Utility.getScreenHeightInPixel(this);
        Utility.SCREEN_WIDTH = Utility.getScreenWidthInPixel(this);

        // Activity start flag
        Utility.activityStart(true);

        // Update views
        mObjectView.onStart();
    }

    /**
     * Clears the started flag, which makes showScoreBoard skip its dialog until the next onStart.
     */
    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop()");
        super.onStop();

        // Activity stop flag
        Utility.activityStart(false);

        mObjectView.onStop();
    }

    /**
     * Results are also passed to the share callback manager so share flows launched from here can
     * report back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the share dialog cannot show link content nothing is posted; otherwise the quote is
     * shared together with a link to the app's store page.
     */
    private void postFbMessage(String msg) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.welronor.xegg"))
                    .setQuote(msg)
                    .build();
            mShareDialog.show(linkContent);
        }
    }

    /**
     * Builds the board only while the started flag is set and shows it only if the activity is not
     * finishing; in every case the object view is stopped at the end, and only the dialog's
     * dismiss starts it again.
     */
    private void showScoreBoard(boolean dismissAble) {
        if (Utility.isActivityStarted()) {
            ScoreBoardDialog dialog = new ScoreBoardDialog(MainActivity.this,
                    new ScoreBoardDialog.OnEvent() {
                        @Override
                        public void onFacebook() {
                            postFbMessage(String.format("I have XEGG score - %d!", mBackgroundView.getScore()));
                        }

                        @Override
                        public void onRestart() {
                            // Polls the interstitial for about 110 ms: cnt runs from 10 down to -1
                            // with one 10 ms sleep per check, and once it drops below 0 the
                            // activity restarts without an ad.
                            int cnt = 10;

                            // Wait mAd be loaded, otherwise restart directly
                            while (!mAd.isLoaded()) {
                                Log.d(LOG_TAG, String.format("Wait mAd.isLoaded (%d)", cnt));
                                Utility.sleep(10);
                                cnt--;
                                if (cnt < 0) {
                                    restartActivity();
                                    return;
                                }
                            }
                            // The restart then happens in the ad listener when the shown ad is
                            // closed.
                            mAd.show();
                        }

                        @Override
                        public void onQuit() {
                            finish();
                        }
                    },
                    mBackgroundView.getScore(),
                    dismissAble);
            // Dismissing the board resumes the object view that is stopped below.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mObjectView.onStart();
                }
            });
            if (!isFinishing()) {
                dialog.show();
                Log.d(LOG_TAG, "Show score board dialog");
            }
        }
        mObjectView.onStop();
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();

        // Stop background audio
        Utility.backgroundAudioStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Starts a new instance before finishing this one, so the game begins again with freshly
     * inflated views and listeners and a push counter at 0.
     */
    private void restartActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Back never leaves the screen directly; it opens a dismissible score board whose quit choice
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Do not call super.onBackPressed(),
        // And inform dialog could be dismiss
        showScoreBoard(true);
    }
}
