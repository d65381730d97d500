/*
 * Scales a group of views about their fixed centers from one size factor to another, then calls
 * back after an optional delay. The constructor records each view's center, width and height. The
 * start variants store a duration or wait time and run a linear ValueAnimator from mStartValue to
 * mStopValue. Each frame rebuilds the size and top-left position from the recorded values; at the
 * end the stop size is applied and the callback is posted via a Handler.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;

public class ZoomInAnimation {
    private static final String LOG_TAG = "ZoomInAnimation";
    private static final int DURATION = 100;

    private ArrayList<View> mList            = null;
    private OnEvent mCallback                   = null;
    private HashMap<View, Float> mCenterViewX= null;
    private HashMap<View, Float> mCenterViewY= null;
    /**
     * Widths and heights come from getWidth and getHeight at construction, which are 0 for a view
     * not yet laid out, so such a view would scale to nothing.
     */
    private HashMap<View, Float> mWidthView= null;
    private HashMap<View, Float> mHeightView= null;

    /**
     * Factors multiply the recorded size, so 1 means the original size; start 0 and stop 1 grow a
     * view from a point.
     */
    private float mStartValue = 0;
    private float mStopValue  = 0;
    private int mDuration    = DURATION;
    /**
     * Delay between the end of the animation and the callback, not before the animation begins.
     */
    private int mWaitMs    = 0;

    public ZoomInAnimation(ArrayList<View> list, OnEvent callback, float start, float stop) {
        mList = list;
        mCallback = callback;
        mStartValue = start;
        mStopValue = stop;

        mCenterViewX = new HashMap<>();
        mCenterViewY = new HashMap<>();
        mWidthView = new HashMap<>();
        mHeightView = new HashMap<>();

        for (View view : mList) {
            // getWidth()/2 is integer division: a width of 145 gives 72, so the stored center sits
            // half a pixel left of the exact one.
            mCenterViewX.put(view, view.getX() + view.getWidth()/2);
            mCenterViewY.put(view, view.getY() + view.getHeight()/2);
            mWidthView.put(view, (float)view.getWidth());
            mHeightView.put(view, (float)view.getHeight());
            Log.d(LOG_TAG, String.format("Map (%.3f,%.3f,%.3f,%.3f)", mCenterViewX.get(view), mCenterViewY.get(view), mWidthView.get(view), mHeightView.get(view)));
        }
    }

    public void start(int duration) {
        // The duration stays stored, so later plain start() calls reuse it.
        mDuration = duration;
        start();
    }

    public void startWithWait(int wait) {
        // Only the wait is set here; the duration stays at its last value, 100 ms by default.
        mWaitMs = wait;
        start();
    }
    public void startWithWait(int wait, int duration) {
        mWaitMs = wait;
        mDuration = duration;
        start();
    }

    public void start() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(mStartValue, mStopValue);

        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(mDuration);
        valueAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            final float value = (float) animation.getAnimatedValue();

            for(View view : mList) {

                // With a recorded width of 144, a center X of 300 and a value of 0.5, the width
                // becomes 72 and left becomes 300 - 36 = 264, keeping the center in place.
                final int scaledWidth = (int)(mWidthView.get(view) * value);
                final int scaledHeight = (int)(mHeightView.get(view) * value);
                final float left = mCenterViewX.get(view) - mWidthView.get(view) * value / 2;
                final float top = mCenterViewY.get(view) - mHeightView.get(view) * value / 2;

                // The new params carry only a size, so the position comes entirely from the setX
                // and setY calls that follow.
                view.setLayoutParams( new ConstraintLayout.LayoutParams(scaledWidth, scaledHeight) );
                view.setX(left);
                view.setY(top);
                view.invalidate();

                Log.d(LOG_TAG, String.format("Update View = (%.3f, %.3f) - (%d, %d)", left, top, scaledWidth, scaledHeight));
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            for (View view : mList) {
                // The stop factor is applied again directly, so the final size and position follow
                // mStopValue whatever the last update frame set.
                view.setLayoutParams( new ConstraintLayout.LayoutParams((int)(mWidthView.get(view)*mStopValue), (int)(mHeightView.get(view)*mStopValue)) );

                view.setX(mCenterViewX.get(view) - mWidthView.get(view) * mStopValue / 2);
                view.setY(mCenterViewY.get(view) - mHeightView.get(view) * mStopValue / 2);
                view.invalidate();
            }

            // A Handler built with no arguments uses the current thread's Looper; even with a wait
            // of 0, the callback runs on a later loop pass rather than inside onAnimationEnd.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCallback != null) {
                        mCallback.onFinish(mList);
                    }
                }
            }, mWaitMs);

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public interface OnEvent {
        void onFinish(ArrayList<View> list);
    }

}
