/*
 * Reveals eggs as monsters: during a short animation each egg first shows a cloud effect, then its
 * final type from the given type map. Eye types also get a LightingView, built in the constructor
 * and passed out through onViewAdd. That view stays hidden, then grows in height, and is passed
 * back through onViewRemove once the eye is revealed. The constructor scans the types for eyes or
 * second-stage monsters; start() uses that to double the duration for eyes and to choose the
 * sound. At the end every egg is set to its mapped type before onFinish.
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
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.LightingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class MonsterAnimation {

    private static final String LOG_TAG = "MonsterAnimation";
    /**
     * Base length in milliseconds; doubled to 200 when any eye is present.
     */
    private static final int DURATION = 100;

    public enum LEVEL {
        EYE, MONSTER_2, MONSTER
    }

    //-----------------------------------------------------------------
    // Callback Interface
    //-----------------------------------------------------------------
    public interface OnEvent {
        void onFinish();
        /**
         * Receives each lighting view right after it is built and positioned; onViewRemove
         * receives it again when its eye is revealed.
         */
        void onViewAdd(LightingView lightingView);
        void onViewRemove(LightingView lightingView);
    }

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------
    private Context mContext = null;
    private OnEvent mCallback = null;
    /**
     * Set by the constructor scan; used only to pick the sound.
     */
    private boolean mHasMonster2 = false;
    private boolean mHasEye = false;
    /**
     * Final type of each egg; every egg in mList needs an entry, since switching on a missing one
     * throws NullPointerException.
     */
    private HashMap<EggView, EggView.EGG_TYPE> mHashMapType = null;
    private ArrayList<EggView> mList = null;
    /**
     * One lighting view per eye egg, added in addLightingView and removed when that eye is
     * revealed.
     */
    private HashMap<EggView, LightingView> mHashMapLighting = null;
    /**
     * Drawing rectangle of each lighting view, captured on its first visible frame; its bottom is
     * the base height that growth is added to.
     */
    private HashMap<LightingView, Rect> mHashMapLightingInitRect = null;

    //-----------------------------------------------------------------
    // Animation Listener and Methods
    //-----------------------------------------------------------------
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            for (EggView eggView: mList){
                // Types outside these three groups are left unchanged during frames and only set
                // at the end.
                switch (mHashMapType.get(eggView)) {
                    case MONSTER_A:
                    case MONSTER_B:
                    case MONSTER_C:
                    case MONSTER_D:
                    case MONSTER_E:
                    case MONSTER_F:
                    case MONSTER_G:
                    case MONSTER_H:
                        runAnimationMonster(eggView, value);
                        break;
                    case MONSTER_A2:
                    case MONSTER_B2:
                    case MONSTER_C2:
                    case MONSTER_D2:
                    case MONSTER_E2:
                    case MONSTER_F2:
                    case MONSTER_G2:
                    case MONSTER_H2:
                        runAnimationMonster2(eggView, value);
                        break;
                    case EYE_A:
                    case EYE_B:
                    case EYE_C:
                    case EYE_D:
                    case EYE_E:
                    case EYE_F:
                    case EYE_G:
                    case EYE_H:
                        runAnimationEye(eggView, value);
                        break;
                }
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            for (EggView eggView: mList)
            {
                // Setting every egg to its mapped type here gives the final look whatever value
                // the last frame had.
                eggView.setType(mHashMapType.get(eggView));
                eggView.invalidate();
            }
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
    public MonsterAnimation(Context context,
                            ArrayList<EggView> list,
                            HashMap<EggView, EggView.EGG_TYPE> map,
                            @NotNull OnEvent onEvent){
        mContext = context;
        mCallback = onEvent;
        mList = list;
        mHashMapType = map;
        // Check for level of animation.
        mHasEye = false;
        mHasMonster2 = false;
        mHashMapLighting = new HashMap<>();
        mHashMapLightingInitRect = new HashMap<>();
        // Eye eggs get their hidden lighting view here, so it exists before the first frame.
        for (EggView eggView: mList){
            switch (mHashMapType.get(eggView)){
                case EYE_A:
                case EYE_B:
                case EYE_C:
                case EYE_D:
                case EYE_E:
                case EYE_F:
                case EYE_G:
                case EYE_H:
                    mHasEye = true;
                    addLightingView(eggView);
                    break;
                case MONSTER_A2:
                case MONSTER_B2:
                case MONSTER_C2:
                case MONSTER_D2:
                case MONSTER_E2:
                case MONSTER_F2:
                case MONSTER_G2:
                case MONSTER_H2:
                    mHasMonster2 = true;
                    break;
            }
        }
    }

    //-----------------------------------------------------------------
    // Start
    //-----------------------------------------------------------------
    public void start(){
        // Prepare Settings
        int duration = DURATION;
        // Start Animation
        if (mHasEye) duration *= 2;
        // The value runs from 0 to 1 and the run helpers split it into phases; in a 200 ms run
        // with an eye, for example, the lighting phase spans 20 ms to 160 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(mAnimatorUpdateListener);
        valueAnimator.addListener(mAnimatorListener);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        // The sound follows the highest level present: eye over second-stage monster over plain
        // monster.
        valueAnimator.start();
        // Audio Each Level
        if (mHasEye)
            Utility.playAudio(mContext, R.raw.effect_n5);
        else if (mHasMonster2)
            Utility.playAudio(mContext, R.raw.effect_n4);
        else
            Utility.playAudio(mContext, R.raw.effect_n3);
    }

    //-----------------------------------------------------------------
    // Private Functions
    //-----------------------------------------------------------------
    private void runAnimationEye(EggView eggView, float value){
        // Eye phases: below 0.1 a cloud; from 0.1 to 0.8 the lighting grows; from 0.8 on the egg
        // is revealed and its lighting is passed back and dropped.
        if (value < 0.1f){
            // Draw Cloud
            eggView.setType(EggView.EGG_TYPE.EFFECT_CLOUD);
        }
        else if (value < 0.80f){
            // Get Lighting
            LightingView lightingView = mHashMapLighting.get(eggView);
            // Init
            if (lightingView.getVisibility() != View.VISIBLE){
                // The visibility check lets this branch run only on the first lighting frame, so
                // the start rectangle is captured once.
                lightingView.setVisibility(View.VISIBLE);
                Rect rect = new Rect();
                lightingView.getDrawingRect(rect);
                mHashMapLightingInitRect.put(lightingView, rect);
                Log.d(LOG_TAG, String.format("Lighting start at (%d,%d,%d,%d)",
                        rect.left, rect.top, rect.right, rect.bottom));
            }
            // Get Target Height
            float[] posTop = CellData.getRefLeftTop(0,5);
            // The target height is the vertical span from row 3 to row 5.
            float[] posLastRow = CellData.getRefLeftTop(0,3);
            float targetHeight = posTop[1] - posLastRow[1];
            // Get Current Height
            float currentHeight = targetHeight * ((value-0.1f) / 0.7f);
            Rect rect = mHashMapLightingInitRect.get(lightingView);
            currentHeight += rect.bottom;
            // Each frame replaces the layout params, keeping the width and setting the new height.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    lightingView.getWidth(), (int) currentHeight);
            lightingView.setLayoutParams(layoutParams);
            lightingView.invalidate();
        }
        else {
            // Show Egg (not drawing cloud)
            eggView.setType(mHashMapType.get(eggView));
            // Passes the lighting view back to the owner, then drops it from the map.
            mCallback.onViewRemove(mHashMapLighting.get(eggView));
            mHashMapLighting.remove(eggView);
        }
    }

    private void runAnimationMonster2(EggView eggView, float value){
        // Cloud for the first half of the run, final type from 0.5 on; the switch comes at 50 ms,
        // or at 100 ms when an eye doubles the duration.
        if(value < 0.5f){
            // Draw Cloud
            eggView.setType(EggView.EGG_TYPE.EFFECT_CLOUD);
        }
        else{
            // Show Egg (not drawing cloud)
            eggView.setType(mHashMapType.get(eggView));
        }
    }

    private void runAnimationMonster(EggView eggView, float value){
        // Same two phases as runAnimationMonster2: cloud below 0.5, final type from 0.5 on.
        if(value < 0.5f){
            // Draw Cloud
            eggView.setType(EggView.EGG_TYPE.EFFECT_CLOUD);
        }
        else{
            // Show Egg (not drawing cloud)
            eggView.setType(mHashMapType.get(eggView));
        }
    }

    /**
     * Builds a hidden lighting view for an eye egg, one column step wide and three row steps tall,
     * centred horizontally on the egg and raised by five row steps less one; for example, with
     * rows at y 0, 60, ... 300 it is 180 px tall and its top sits 240 px above the egg's top.
     */
    private void addLightingView(EggView eggView){
        // Cell geometry taken from the board reference positions
        float distance = CellData.getRefLeftTop(0, 5)[1] - CellData.getRefLeftTop(0, 0)[1];
        float width = CellData.getRefLeftTop(1, 0)[0] - CellData.getRefLeftTop(0, 0)[0];
        float height = CellData.getRefLeftTop(0, 3)[1] - CellData.getRefLeftTop(0, 0)[1];
        float cellHeight = CellData.getRefLeftTop(0, 1)[1] - CellData.getRefLeftTop(0, 0)[1];
        LightingView lightingView = new LightingView(mContext);
        lightingView.setLayoutParams(new ConstraintLayout.LayoutParams((int) width, (int) height));
        lightingView.setX(eggView.getX() + eggView.getWidth() / 2 - width / 2);
        lightingView.setY(eggView.getY() + cellHeight - distance);
        // Stays hidden until runAnimationEye reaches 0.1.
        lightingView.setVisibility(View.INVISIBLE);
        mHashMapLighting.put(eggView, lightingView);
        mCallback.onViewAdd(lightingView);
    }
}
