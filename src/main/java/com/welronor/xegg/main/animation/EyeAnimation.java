package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.EyeLightingView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws a lighting beam from the first eye egg to each other egg in the list and calls onFinish
 * with the list when it ends.
 */
public class EyeAnimation {
    // ** Private Constant **
    private static final String LOG_TAG = "EyeAnimation";
    /**
     * The animated value runs to 1.5 and is clamped at 1, so beams reach full length at about 267
     * ms and hold until 400 ms.
     */
    private static final int DURATION = 400; // 0.4 s

    // ** Data List **
    private Context mContext = null;
    private OnEvent mCallback = null;

    private ArrayList<EggView> mList = null;

    // Lighting information
    private ArrayList<EyeLightingView> mListLighting = null;

    private HashMap<EyeLightingView, Float> mHashMapLightingLength = null; // View length to movable point
    private float[] mEyeCenter = null;
    private int mLightingHeight = 0;
    private float mLightingInitWidth = 0;

    // ** Constructor/Destructor **
    public EyeAnimation(Context context,
                        OnEvent event,
                        ArrayList<EggView> list) {
        mContext = context;
        mList = list;
        mCallback = event;
    }

    // ** Interface **
    public interface OnEvent {
        void onViewAdd(View view);
        void onViewRemove(View view);
        void onFinish(ArrayList<EggView> list);
    }

    // ** Private function **
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float f = (Float)valueAnimator.getAnimatedValue();

            // Limited movable in normal range
            if (f > 1f) {
                f = 1f;
            }

            for (EyeLightingView view : mListLighting) {
                // Example: with a distance of 300, a value of 0.5 gives a beam width of 150.
                float movableWidth = mHashMapLightingLength.get(view) * f;

                // Skip widths still below the initial lighting width
                if (movableWidth < mLightingInitWidth) {
                    continue;
                }
                view.setGeometry(mEyeCenter, view.getRotation(), movableWidth, mLightingHeight);
                view.invalidate();
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // mCallback is used here before its null check below, so it must not be null.
            for (EyeLightingView view : mListLighting) {
                mCallback.onViewRemove(view);
            }

            if (mCallback != null) {
                Log.d(LOG_TAG, String.format("onAnimationEnd.size = %d", mList.size()));
                mCallback.onFinish(mList);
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

    private void createLightingView() {
        // The list must hold at least one egg. With a single egg no beams are created, but the
        // animation still runs and finishes.
        EggView eyeEgg = mList.get(0); // First eye egg view

        // To target eye view coordinate
        mEyeCenter = getCenter(mList.get(0)); // Saved for start point later

        mLightingHeight = eyeEgg.getHeight();
        mLightingInitWidth = eyeEgg.getWidth(); // Initial width of lighting

        for (int idx = 1; idx < mList.size(); idx++) {
            float[] targetEyeCenter = getCenter(mList.get(idx));
            float dx = targetEyeCenter[0] - mEyeCenter[0];
            float dy = targetEyeCenter[1] - mEyeCenter[1];
            float distance = (float)Math.sqrt(dx * dx + dy * dy);
            float rotateDegree = getAngle(mEyeCenter, targetEyeCenter);

            EyeLightingView lightingView = new EyeLightingView(mContext);
            lightingView.setGeometry(mEyeCenter, rotateDegree, eyeEgg.getWidth(), mLightingHeight);
            // The centre-to-centre distance is the full beam length at f = 1.
            mHashMapLightingLength.put(lightingView, distance); // Length is maximize width
            mCallback.onViewAdd(lightingView);
            mListLighting.add(lightingView);
        }
    }

    // Get degree from starting point, direction to x+ axis, x+ clock-wisely on screen,
    // Ex : start to right is 0, start to bottom is 90, start to top is 270 (-90)
    private float getAngle(float[] start, float[] end) {
        // atan2 takes y first. Screen y grows downward, so angles go clockwise; the result is
        // shifted into the range 0 to 360.
        float angle = (float)Math.toDegrees(Math.atan2(end[1] - start[1], end[0] - start[0]));
        if(angle < 0){
            angle += 360;
        }
        return angle;
    }

    // ** Public function **
    public void start() {
        // Both collections are replaced on every start, so views from an earlier run are no longer
        // tracked.
        mListLighting = new ArrayList<>();
        mHashMapLightingLength = new HashMap<>();
        createLightingView();

        // Set default parameter for general animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.5f); // Default start and end value
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DURATION); // Animation duration (in ms)
        valueAnimator.start(); // Animation really starts from here
    }

    private float[] getCenter(EggView egg) {
        float[] c = new float[2];
        float x = egg.getX();
        float y = egg.getY();
        int w = egg.getWidth();
        int h = egg.getHeight();
        // Integer halving of w and h, the same as in DisappearAnimation.
        c[0] = w/2 + x;
        c[1] = h/2 + y;
        return c;
    }
}
