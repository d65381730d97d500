/*
 * Shows the game-over view. On construction the view is made visible and brought to the front, and
 * start() zooms it from scale 1.0 to 6.0 and plays a sound. When the zoom ends, the host's
 * onFinished runs and the view is hidden. A second zoom by 1/6, the reciprocal of 6.0, is then
 * posted back to the UI thread.
 */
package com.welronor.xegg.main.operation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class GameOverEffect {
    private static final String LOG_TAG = "GameOverEffect";

    public interface OnEvent {
        void onFinished();
    }

    public GameOverEffect(@NotNull Context context, EggView gameOver) {
        mContext = context;
        mGameOver = gameOver;
        mGameOver.setVisibility(View.VISIBLE);
        mGameOver.bringToFront();
    }

    public void start(@NotNull OnEvent callback) {
        mCallback = callback;

        ArrayList<View> list = new ArrayList<>();
        list.add(mGameOver);

        ZoomInAnimation animation = new ZoomInAnimation(list, mZoomInAnimationEvent, 1.0f, 6.0f);
        animation.startWithWait(1000, 1000);

        Utility.playAudio(mContext, R.raw.effect_n16);
    }

    // ==========================================

    private EggView mGameOver = null;
    private OnEvent mCallback = null;
    private Context mContext = null;

    private ZoomInAnimation.OnEvent mZoomInAnimationEvent = new ZoomInAnimation.OnEvent() {

        @Override
        public void onFinish(ArrayList<View> list) {
            // The pause comes before the host callback, so onFinished runs only once it has
            // passed.
            Utility.sleep(900);
            mCallback.onFinished();
            mGameOver.setVisibility(View.INVISIBLE);

            AsyncTask.execute(new Runnable(){
                @Override
                public void run(){
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZoomInAnimation animation = new ZoomInAnimation(list, null, 1.0f, 1.0f/ 6.0f);
                            animation.start(100);
                        }
                    });
                }
            });

        }
    };

    // ==========================================

    public final static int CENTER_ID_X = 2;
    public final static int CENTER_ID_Y = 4;
}
