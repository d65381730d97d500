package com.welronor.xegg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the activities, views and effects: screen size, sounds, ads and bitmaps.
 */
public class Utility {
    private static final String LOG_TAG = "Utility";

    /**
     * Display size in pixels, set by MainActivity.onStart.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;

    /**
     * Activities between onStart and onStop. A screen that leaves stops after the next one has
     * started, so one flag would read "stopped" while the next screen runs.
     */
    private static int mStartedActivities = 0;
    /**
     * The one background music player, kept across activities. It is null while no music plays.
     */
    private static MediaPlayer mBackgroundPlayer = null;

    /**
     * Called when a sound ends. When effects are off, it is called at once instead.
     */
    public interface MediaEvent {
        void onFinished();
    }

    public static int getScreenWidthInPixel(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeightInPixel(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Each call with true in onStart must be matched by a call with false in onStop. Otherwise the
     * count drifts and isActivityStarted stays true.
     */
    public static void activityStart(boolean started) {
        mStartedActivities += started ? 1 : -1;
    }

    public static boolean isActivityStarted() {
        return mStartedActivities > 0;
    }

    public static boolean isRelease() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Logs the key hash (SHA digest of each signing certificate, Base64) that Facebook asks for.
     */
    public static void getFBHashKey(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the JCA name for SHA-1, so each hash is 20 bytes, or 28 Base64
                // characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(LOG_TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "getFBHashKey()", e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again here for
            // callers further up.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Scales src to the largest size that fits in width x height keeping its aspect ratio, centred
     * there; e.g. 100x50 into 300x300 gives (0,75)-(300,225).
     */
    public static Rect scaleWithRatio(Rect src, int width, int height) {
        // The smaller factor keeps both sides inside the target. An empty src divides by zero
        // here.
        float ratio = Math.min(width / (float) src.width(), height / (float) src.height());
        int w = Math.round(src.width() * ratio);
        int h = Math.round(src.height() * ratio);
        // Integer halving puts an odd spare pixel after the image: 7 spare pixels give 3 before
        // and 4 after.
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static Bitmap getFitSizeBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // The bitmap is stretched to exactly width x height, and its aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void playAudio(Context context, int resId) {
        playAudio(context, resId, null);
    }

    /**
     * Plays a raw sound once and releases the player when it completes. While the score board's
     * effect switch is off nothing plays, but onFinished is still called.
     */
    public static void playAudio(Context context, int resId, final MediaEvent event) {
        // The switch is read only through an Activity, so from any other context the sound always
        // plays.
        if ((context instanceof Activity) && !SharedPreference.loadEffectSwitch((Activity) context)) {
            if (event != null) event.onFinished();
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, resId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call creates its own player, so it is released here once its sound
                // completes.
                mp.release();
                if (event != null) event.onFinished();
            }
        });
        player.start();
    }

    /**
     * Starts the looping background music while the music switch is on, unless it already plays.
     */
    public static void backgroundAudioStart(Activity activity) {
        // The null check stops a second start, such as from the next screen, from stacking a
        // second loop.
        if ((mBackgroundPlayer == null) && SharedPreference.loadMusicSwitch(activity)) {
            // The player is built on the application context because it outlives the activity that
            // starts it.
            mBackgroundPlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.background_n15);
            mBackgroundPlayer.setLooping(true);
            mBackgroundPlayer.start();
        }
    }

    public static void backgroundAudioStop() {
        if (mBackgroundPlayer != null) {
            // The field is set back to null so the next backgroundAudioStart creates a new player.
            mBackgroundPlayer.stop();
            mBackgroundPlayer.release();
            mBackgroundPlayer = null;
        }
    }
}
