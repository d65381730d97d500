/*
 * Moves a view along a cubic Bezier curve in 500 ms with linear timing. start stores the four
 * points and runs a ValueAnimator from 0 to 1. On each frame the update listener works out the
 * curve separately for x and y and places the view there, and the end listener reports completion
 * to the optional callback.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class BezierPathAnimation {
    // ** Private Constant **
    private static final String LOG_TAG = "BezierPathAnimation";
    /**
     * Length in ms of one trip along the path.
     */
    private static final int DURATION = 500;

    // ** Data member **
    private View mObject = null;
    private OnEvent mCallback = null;

    // 0 - x value of point
    // 1 - y value of point
    private float[] mRefS = null; // Start point
    private float[] mRefC1 = null; // Control point 1
    private float[] mRefC2 = null; // Control point 2
    private float[] mRefE = null; // End point

    // ** Constructor/Destructor **
    public BezierPathAnimation(View object, OnEvent callback) {
        mObject = object;
        mCallback = callback;
    }

    // ** Public function **
    public void start(float[] s, float[] c1, float[] c2, float[] e) {
        // The point arrays are stored by reference and read on every frame, so each needs at least
        // two entries and changing them during the animation moves the path; a second start call
        // replaces the points that an earlier animator, if still running, also reads.
        mRefS = s;
        mRefC1 = c1;
        mRefC2 = c2;
        mRefE = e;
        Log.d(LOG_TAG, String.format("Path = (%.3f,%.3f) -> (%.3f,%.3f) -> (%.3f,%.3f) -> (%.3f,%.3f)",
                s[0], s[1], c1[0], c1[1], c2[0], c2[1], e[0], e[1]));

        // Set default parameter for general animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1); // Default start and end value
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DURATION); // Animation duration (in ms)
        valueAnimator.start(); // Animation really starts from here
    }

    // ** Interface **
    public interface OnEvent {
        void onFinish(); // Animation cycle ends
    }

    // ** Private function **
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // t goes linearly from 0 at the start point to 1 at the end point; the control points
            // bend the curve but are not normally reached.
            float t = (Float)valueAnimator.getAnimatedValue();
            // Update mObject position by calculating bezier path
            mObject.setX(calculatePath(t, mRefS[0], mRefC1[0], mRefC2[0], mRefE[0]));
            mObject.setY(calculatePath(t, mRefS[1], mRefC1[1], mRefC2[1], mRefE[1]));
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // No code
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // A null callback is allowed; the animation then just ends.
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // No code
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // No code
        }
    };

    /**
     * Cubic Bezier in one coordinate: (1-t)^3*s + 3(1-t)^2*t*c1 + 3(1-t)*t^2*c2 + t^3*e. For s=0,
     * c1=0, c2=100, e=100 at t=0.5 the weights are 0.125, 0.375, 0.375 and 0.125, which gives 37.5
     * + 12.5 = 50.
     */
    private float calculatePath(float t, float s, float c1, float c2, float e) {
        return (1.0f - t) *
                (1.0f - t) *
                (1.0f - t) *
                s +
                3 *
                        (1.0f - t) *
                        (1.0f - t) *
                        t *
                        c1 +
                3 *
                        (1.0f - t) *
                        t *
                        t *
                        c2 +
                t *
                        t *
                        t *
                        e;
    }
}
