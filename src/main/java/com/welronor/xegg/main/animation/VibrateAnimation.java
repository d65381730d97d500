/*
 * Shakes a group of EggViews briefly along one axis, then reports back through a callback. The
 * constructor records each view's X and Y once. start picks the axis and runs a 100 ms linear
 * ValueAnimator. Each frame sets every view to its recorded position plus the animated offset, and
 * the end listener hands the same list to the callback.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;

public class VibrateAnimation {
    private static final String LOG_TAG = "VibrateAnimation";

    private static final int DURATION = 100;

    private ArrayList<EggView> mList            = null;
    private OnEvent mCallback                   = null;
    /**
     * Offsets are added to these recorded positions, not to the current ones, so frames never
     * build up and the last keyframe of 0 puts each view back where it was at construction.
     */
    private HashMap<EggView, Float> mCenterViewX= null;
    private HashMap<EggView, Float> mCenterViewY= null;

    /**
     * NONE matches no case in the update switch, so views stay still while the animator still runs
     * and the callback still fires.
     */
    private DIRECTION mDirection                = DIRECTION.NONE;

    public enum DIRECTION {
        VERTICAL,
        HORIZONTAL,
        NONE
    }

    public VibrateAnimation(ArrayList<EggView> list, OnEvent callback) {
        // The list is kept by reference; a view added to it after construction has no map entry,
        // and unboxing the null lookup in the update would throw.
        mList = list;
        mCallback = callback;

        mCenterViewX = new HashMap<>();
        mCenterViewY = new HashMap<>();

        for (EggView eggView : mList) {
            mCenterViewX.put(eggView, eggView.getX());
            mCenterViewY.put(eggView, eggView.getY());
        }

    }

    /**
     * Every call builds a new animator, but they all read the shared mDirection, so a second call
     * during a running shake also changes the first one's axis.
     */
    public void start(DIRECTION direction) {
        mDirection = direction;

        // Keyframes run -10 to 10 over the first half, then 10 to 0: at 25 ms the offset is 0, at
        // 50 ms it is 10, and at 75 ms it is 5.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(-10, 10, 0);

        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.setDuration(DURATION);
        valueAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            final float value = (float) animation.getAnimatedValue();

            for(EggView view : mList) {

                switch (mDirection) {
                    case VERTICAL:
                        view.setY(mCenterViewY.get(view) + value);
                        break;

                    case HORIZONTAL:
                        view.setX(mCenterViewX.get(view) + value);
                        break;
                }


            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if(mCallback != null) {
                mCallback.onFinish(mList);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public interface OnEvent {
        void onFinish(ArrayList<EggView> list);
    }

}
