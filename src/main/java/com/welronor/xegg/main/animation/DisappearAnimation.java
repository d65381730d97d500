/*
 * Animates a group of egg views vanishing over 250 ms and then reveals the monster and eye views.
 * The constructor records each egg's smaller side and centre. start plays a sound and runs a
 * 0-to-1 animator whose frames resize each egg around that fixed centre, then switch it to the
 * second effect image once growth passes full size. The end listener hides the eggs, shows the
 * three reveal lists and hands all four lists to the callback, which it calls without a null
 * check.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Switches a group of eggs to effect images that grow from half size back to full size around
 * their centres. At the end the eggs are hidden and the given monster and eye views are shown.
 */
public class DisappearAnimation {
    // ** Private Constant **
    private static final String LOG_TAG = "DisappearAnimation";
    private static final int DURATION = 250;
    /**
     * Share of the animation spent growing; after it, frames only swap the image.
     */
    private static final float SWITCH_VALUE = 0.9f; // Animate by image + effect.
    /**
     * Scale ratio = progress/SWITCH_VALUE*RANGE_SIZE + INITIAL_SIZE, so growth starts at half size
     * and reaches full size exactly at SWITCH_VALUE.
     */
    private static final float INITIAL_SIZE = 0.5f;
    private static final float RANGE_SIZE = 0.5f;

    // ** Data Member **
    private ArrayList<EggView> mList = null;
    private Context mContext = null;
    private OnEvent mCallback = null;

    private ArrayList<EggView> mMonsterList = null;
    private ArrayList<EggView> mMonster2List = null;
    private ArrayList<EggView> mEyeList = null;

    /**
     * Per egg: [0] smaller of width and height, [1] centre x, [2] centre y, taken at construction
     * so resizing never shifts the centre.
     */
    private HashMap<EggView, Float[]> mInitViewGeometry = null; // size, cx,cy

    // ** Constructor/Destructor **
    public DisappearAnimation(Context context,
                              ArrayList<EggView> views,
                              ArrayList<EggView> monsters,
                              ArrayList<EggView> monsters2,
                              ArrayList<EggView> eyes,
                              @NotNull OnEvent event) {
        mContext = context;
        mCallback = event;

        mList = views;

        mMonsterList = monsters;
        mMonster2List = monsters2;
        mEyeList = eyes;

        // Keep Init geometry
        mInitViewGeometry = new HashMap<>();
        // Geometry is read here, so the eggs must already be laid out when the animation is built;
        // getWidth()/2 is integer division, so a width of 101 puts the centre 50 past x.
        for (EggView egg : mList) {
            // size, cx,cy
            Float[] initView = new Float[3];
            initView[0] = (float)Math.min(egg.getWidth(), egg.getHeight());
            initView[1] = egg.getX() + egg.getWidth()/2;
            initView[2] = egg.getY() + egg.getHeight()/2;
            mInitViewGeometry.put(egg, initView);
            Log.d(LOG_TAG, String.format("Center = (%.3f, %.3f) - %.3f", initView[1], initView[2], initView[0]));
        }
    }

    // ** Interface **
    public interface OnEvent {
        void onRemoveViews(ArrayList<EggView> list, ArrayList<EggView> monsterList, ArrayList<EggView> monster2List, ArrayList<EggView> eyeList);
    }

    // ** Private function **
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float relativePercent = (Float)valueAnimator.getAnimatedValue();
            float ratio, targetSize;
            // Worked values: progress 0 gives ratio 0.5, 0.45 gives 0.75, 0.9 gives exactly 1.0,
            // and above 0.9 the ratio is more than 1. For a 100 px egg at progress 0.45 the target
            // square is 75 px.
            ratio = relativePercent/SWITCH_VALUE*RANGE_SIZE+INITIAL_SIZE;
            for (EggView view : mList) {
                // Past full size the egg keeps its last size and position and only shows the
                // second effect image.
                if (ratio > 1) {
                    view.setType(EggView.EGG_TYPE.EFFECT_2);
                    view.invalidate();
                    continue;
                }
                Float[] initViews = mInitViewGeometry.get(view);
                // Eggs with no recorded geometry, such as ones added to the list after
                // construction, are left untouched.
                if (initViews != null) {
                    targetSize = initViews[0] * ratio;
                    Rect origin = view.getImageRect();
                    // The view is sized from the rectangle that Utility.scaleWithRatio returns for
                    // the image rect and the target square.
                    Rect newImgPos = Utility.scaleWithRatio(origin,
                            (int) targetSize, (int) targetSize);

                    // Update egg view
                    view.setLayoutParams(new ConstraintLayout.LayoutParams(newImgPos.width(), newImgPos.height()));
                    // Subtracting half the new size from the stored centre keeps the egg centred
                    // while it grows.
                    view.setX(initViews[1] - newImgPos.width() / 2);
                    view.setY(initViews[2] - newImgPos.height() / 2);
                    view.invalidate();
                }
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Every egg shows the first effect image from the first frame.
            for (EggView view : mList) {
                view.setType(EggView.EGG_TYPE.EFFECT_1);
                view.invalidate(); // Redraw with the new type
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Eggs end invisible and set back to the first effect image, while the monster, second
            // monster and eye lists become visible before the callback receives them.
            for (EggView view : mList) {
                view.setType(EggView.EGG_TYPE.EFFECT_1);
                view.setVisibility(View.INVISIBLE);
                view.invalidate(); // Redraw with the new type
            }

            // Show monster and eye views once the disappear animation ends
            for (EggView view : mMonsterList) {
                view.setVisibility(View.VISIBLE);
            }
            for (EggView view : mMonster2List) {
                view.setVisibility(View.VISIBLE);
            }
            for (EggView view : mEyeList) {
                view.setVisibility(View.VISIBLE);
            }
            mCallback.onRemoveViews(mList, mMonsterList, mMonster2List, mEyeList);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    // ** Public function **
    public void start() {
        // Set default parameter for general animation
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1); // Default start and end value
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(DURATION); // Animation duration (in ms)
        valueAnimator.start(); // Animation really starts from here

        // The sound starts right after the animator does, not when it ends.
        Utility.playAudio(mContext, R.raw.effect_n2);
    }
}
