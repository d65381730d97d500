/*
 * Moves one view in a straight line between two points over a duration the caller chooses. start()
 * stores the endpoints and runs a linear animator from 0 to 1. Each frame, and the end event,
 * places the view at the matching fraction of the way. onFinish then receives the moved view, and
 * a later start() call replaces the endpoints and callback.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.jetbrains.annotations.NotNull;

public class MoveAnimation {

    private static final float SCALE_START = 0;
    private static final float SCALE_END = 1;
    private static final String LOG_TAG = "MoveAnimation";

    //-----------------------------------------------------------------
    // Callback Interface
    //-----------------------------------------------------------------
    public interface OnEvent {
        void onFinish(View target);
    }

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------
    private View mTarget = null;
    private OnEvent mCallback = null;
    /**
     * Endpoints as {x, y}, kept as passed rather than copied, so changing the caller's arrays
     * mid-run changes the path.
     */
    private float[] mPosStart = null;
    private float[] mPosEnd = null;

    //-----------------------------------------------------------------
    // Animation Listener and Methods
    //-----------------------------------------------------------------
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float scale = (float) valueAnimator.getAnimatedValue();
            updatePos(scale);
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Snaps to the exact end point, whatever the last frame's value was, before reporting.
            updatePos(SCALE_END);
            if (mCallback != null) mCallback.onFinish(mTarget);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    //-----------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------
    public MoveAnimation(@NotNull View view){
        mTarget = view;
    }

    //-----------------------------------------------------------------
    // Start
    //-----------------------------------------------------------------
    public void start(float[] start, float[] end, int duration, @NotNull OnEvent callback){
        // Prepare Settings
        mCallback = callback;
        // Callback and endpoints are replaced on each call; both arrays need at least two entries,
        // as the log reads indices 0 and 1.
        mPosStart = start;
        mPosEnd = end;
        Log.d(LOG_TAG, String.format("Move from (%.3f,%.3f) to (%.3f,%.3f)",
                mPosStart[0], mPosStart[1], mPosEnd[0], mPosEnd[1]));
        // Start Animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(SCALE_START, SCALE_END);
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Duration is in milliseconds, as the animator expects.
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    //-----------------------------------------------------------------
    // Private Functions
    //-----------------------------------------------------------------
    private void updatePos(float scale){
        // Linear interpolation; for example, start (10,20), end (110,60) and scale 0.25 give
        // (35,30).
        float x = mPosStart[0] + (mPosEnd[0] - mPosStart[0]) * scale;
        float y = mPosStart[1] + (mPosEnd[1] - mPosStart[1]) * scale;
        mTarget.setX(x);
        mTarget.setY(y);
        mTarget.invalidate();
    }

}
