/*
 * Slides a set of egg views vertically in one 1000 ms linear move and plays an opening sound at
 * the same moment. Each frame shifts every egg by the change in the animated value from start to
 * end, so each egg ends displaced by end minus start from where it began. Eggs above the start
 * line stay hidden. onFinish runs when the animator ends.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.view.EggView;

import org.jetbrains.annotations.NotNull;

public class InitialAnimation {

    private static final String LOG_TAG = "InitialAnimation";
    private static final int DURATION = 1000;

    //-----------------------------------------------------------------
    // Callback Interface
    //-----------------------------------------------------------------
    public interface OnEvent {
        void onFinish();
    }

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------
    private float mStart = 0;
    private float mEnd = 0;
    private EggView[] mEggViews = null;
    private OnEvent mCallback = null;
    private Context mContext = null;

    //-----------------------------------------------------------------
    // Animation Listener and Methods
    //-----------------------------------------------------------------
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {

        // The listener is built before the constructor sets mStart, so the first frame measures
        // its delta from mStart itself.
        private float mLastValue = Float.NaN;
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Per-frame shift; for example, from 0 to 600 with frames at 0, 150 and 400, the eggs
            // move by 0, 150, then 250.
            float dValue = value - (Float.isNaN(mLastValue) ? mStart : mLastValue);
            mLastValue = value;
            for (EggView eggView: mEggViews){
                eggView.setY(eggView.getY() + dValue);
                // An egg whose top lies above mStart is hidden, so eggs appear as they cross that
                // line.
                eggView.setVisibility(eggView.getY() < mStart ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Called without a null check; the constructor marks the callback as not null.
            mCallback.onFinish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    //-----------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------
    public InitialAnimation(Context context, float start, float end, EggView[] eggViews,
                            @NotNull OnEvent onEvent){
        mStart = start;
        mEnd = end;
        mEggViews = eggViews;
        mCallback = onEvent;
        mContext = context;
        Log.d(LOG_TAG, String.format("animation start from %.3f to %.3f",start, end));
    }

    //-----------------------------------------------------------------
    // Start
    //-----------------------------------------------------------------
    public void start(){
        // A fresh animator is built on each call and wired to the same listeners; the sound starts
        // right after it, so it plays during the move.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mStart, mEnd);
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
        // Play Audio
        Utility.playAudio(mContext, R.raw.initial_n1);
    }
}
