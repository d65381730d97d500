/*
 * Plays a scripted full-board effect. A large monster slides in, hops, rains small fireballs, and
 * slides out; then a large fireball, an explosion and a combustion follow, and finally every
 * non-coin board egg is passed to onFinish. The constructor builds all views without attaching
 * them, and start attaches them through OnEvent.onViewAdd and launches the first animation. Each
 * finish listener starts the next step, so the steps run strictly one after another. Views are
 * detached through onViewRemove as their step ends, and the small-fireball list doubles as the
 * counter that tells when the last one has landed.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.MoveAnimation;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class Eye2Effect {
    private static final String LOG_TAG = "Eye2Effect";

    /**
     * The host adds and removes the effect's views through the first two methods, supplies the
     * board views through getList, and receives the collected eggs in onFinish.
     */
    public interface OnEvent {
        void onViewAdd(View view);

        void onViewRemove(View view);

        void onFinish(ArrayList<EggView> eggViewList);

        EggView[] getList();
    }

    /**
     * The monster and the big fireball are SIZE_SCALE cells wide, for example 700 px for a 100 px
     * cell.
     */
    private static final int SIZE_SCALE = 7;
    /**
     * Cell whose center anchors the monster, the big fireball, the explosion and the combustion.
     */
    private static final int CENTER_ID_X = 2;
    private static final int CENTER_ID_Y = 4;
    /**
     * Landing cells of the small fireballs, paired by index. The constructor reads FIREBALL_END_Y
     * with FIREBALL_END_X's indices, so both arrays must stay the same length.
     */
    private static final int[] FIREBALL_END_X = {5,4,4,3,3,2,1,1,-1};
    private static final int[] FIREBALL_END_Y = {2,4,6,8,3,5,7,2,6};

    private static final int DURATION_MOVE_IN = 750;
    private static final int DURATION_MOVE_OUT = 500;
    private static final int DURATION_JUMP_UP = 100;
    private static final int DURATION_JUMP_DOWN = 50;
    private static final int DURATION_FIREBALL_1 = 500;
    private static final int DURATION_FIREBALL_2 = 500;

    /**
     * Both kinds of fireball start this many cells left of and above their landing point: 600 px
     * left and 300 px up for a 100 px cell.
     */
    private static final float FIREBALL_DISTANCE_X_SCALE = 6.0f;
    private static final float FIREBALL_DISTANCE_Y_SCALE = 3.0f;

    private Context mContext = null;
    private Eye2Effect.OnEvent mCallback = null;
    private EggView mMonster = null;
    /**
     * Small fireballs still in flight; each one is removed as it lands, and an empty list marks
     * the last landing.
     */
    private ArrayList<EggView> mFireballList = null;
    private EggView mFireball = null;
    private EggView mExplosion = null;
    private EggView mCombustion = null;

    /**
     * Builds every view up front and hides all of them except the monster. Each view is positioned
     * by subtracting half its size from a cell center, so it is centered on that cell.
     */
    public Eye2Effect(
            @NotNull Context context,
            EggView.EGG_TYPE eggMonsterType) {

        mContext = context;

        // add fireball
        mFireball = new EggView(EggView.EGG_TYPE.EFFECT_FIREBALL, CENTER_ID_X, CENTER_ID_Y, mContext);
        // For a 100 px cell the size is 700, and the top-left corner becomes the center minus 350
        // on each axis.
        int size = CellData.getCellSize() * SIZE_SCALE;
        mFireball.setLayoutParams(new ConstraintLayout.LayoutParams(size, size));
        float[] pxXYs = CellData.getCenter(CENTER_ID_X, CENTER_ID_Y);
        pxXYs[0] -= size / 2;
        pxXYs[1] -= size / 2;
        mFireball.setX(pxXYs[0]);
        mFireball.setY(pxXYs[1]);
        mFireball.setVisibility(View.INVISIBLE);

        // add monster
        mMonster = new EggView(getType(eggMonsterType, false), CENTER_ID_X, CENTER_ID_Y, mContext);
        mMonster.setLayoutParams(new ConstraintLayout.LayoutParams(size, size));
        mMonster.setX(pxXYs[0]);
        mMonster.setY(pxXYs[1]);

        // add explosion
        mExplosion = new EggView(EggView.EGG_TYPE.EFFECT_EXPLOSION, CENTER_ID_X, CENTER_ID_Y, mContext);
        size = CellData.getCellSize();
        mExplosion.setLayoutParams(new ConstraintLayout.LayoutParams(size, size));
        // A fresh center is needed here: the earlier array was shifted in place for the larger
        // size, while the explosion and combustion use half of one cell instead.
        pxXYs = CellData.getCenter(CENTER_ID_X, CENTER_ID_Y);
        pxXYs[0] -= size / 2;
        pxXYs[1] -= size / 2;
        mExplosion.setX(pxXYs[0]);
        mExplosion.setY(pxXYs[1]);
        mExplosion.setVisibility(View.INVISIBLE);

        // add combustion
        mCombustion = new EggView(EggView.EGG_TYPE.EFFECT_COMBUSTION, CENTER_ID_X, CENTER_ID_Y, mContext);
        mCombustion.setLayoutParams(new ConstraintLayout.LayoutParams(size, size));
        mCombustion.setX(pxXYs[0]);
        mCombustion.setY(pxXYs[1]);
        mCombustion.setVisibility(View.INVISIBLE);

        // small fireballs landing on fixed cells
        size = CellData.getCellSize() * 3 / 2;
        // Each small fireball is 1.5 cells wide (150 px for a 100 px cell) and starts centered on
        // its landing cell, which is where its flight later ends.
        mFireballList = new ArrayList<EggView>(FIREBALL_END_X.length);
        for (int i=0; i<FIREBALL_END_X.length; ++i) {
            int x = FIREBALL_END_X[i];
            int y = FIREBALL_END_Y[i];
            EggView fireball = new EggView(EggView.EGG_TYPE.EFFECT_FIREBALL, x, y, mContext);
            fireball.setLayoutParams(new ConstraintLayout.LayoutParams(size, size));
            pxXYs = CellData.getCenter(FIREBALL_END_X[i], FIREBALL_END_Y[i]);
            pxXYs[0] -= size / 2;
            pxXYs[1] -= size / 2;
            fireball.setX(pxXYs[0]);
            fireball.setY(pxXYs[1]);
            fireball.setVisibility(View.INVISIBLE);
            mFireballList.add(fireball);
        }
    }

    /**
     * Attaches every view through the callback before any animation runs, because later steps
     * detach them through the same callback. It then slides the monster from one monster-width
     * left of its resting place back to that place and plays the entry sound.
     */
    public void start(@NotNull OnEvent callback) {
        mCallback = callback;

        mCallback.onViewAdd(mFireball);
        mCallback.onViewAdd(mMonster);
        mCallback.onViewAdd(mExplosion);
        mCallback.onViewAdd(mCombustion);
        for (EggView fireball : mFireballList) {
            mCallback.onViewAdd(fireball);
        }

        float[] startXY = {mMonster.getX(), mMonster.getY()};
        float[] endXY = {mMonster.getX(), mMonster.getY()};
        int size = CellData.getCellSize() * SIZE_SCALE;
        startXY[0] -= size;
        MoveAnimation moveAnimation = new MoveAnimation(mMonster);
        moveAnimation.start(startXY, endXY, DURATION_MOVE_IN, mMoveAnimationEventMoveIn);

        Utility.playAudio(mContext, R.raw.effect_n20);
    }

    /**
     * Hop: the monster is lifted by a fifth of its height (140 px for a 700 px view), and the
     * JumpUp listener lowers it by the same amount.
     */
    private MoveAnimation.OnEvent mMoveAnimationEventMoveIn = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            float[] startXY = {view.getX(), view.getY()};
            float[] endXY = {view.getX(), view.getY()};
            int size = view.getHeight() / 5;
            endXY[1] -= size;
            MoveAnimation moveAnimation = new MoveAnimation(view);
            moveAnimation.start(startXY, endXY, DURATION_JUMP_UP, mMoveAnimationEventJumpUp);
        }
    };

    private MoveAnimation.OnEvent mMoveAnimationEventJumpUp = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            float[] startXY = {view.getX(), view.getY()};
            float[] endXY = {view.getX(), view.getY()};
            int size = view.getHeight() / 5;
            endXY[1] += size;
            MoveAnimation moveAnimation = new MoveAnimation(view);
            moveAnimation.start(startXY, endXY, DURATION_JUMP_DOWN, mMoveAnimationEventJumpDown);
        }
    };

    /**
     * After the monster lands, it is switched to its MONSTER_?3 variant through getType. One
     * second later, all small fireballs launch together from their offset start points toward
     * their landing cells.
     */
    private MoveAnimation.OnEvent mMoveAnimationEventJumpDown = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            Utility.playAudio(mContext, R.raw.effect_n11);

            mMonster.setType(getType(mMonster.getType(), true));
            mMonster.invalidate();

            // new Handler() binds to the Looper of the thread running this listener, so the
            // delayed launch runs on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EggView fireballView : mFireballList) {
                        fireballView.setVisibility(View.VISIBLE);
                        fireballView.invalidate();
                        float[] startXY = {fireballView.getX(), fireballView.getY()};
                        float[] endXY = {fireballView.getX(), fireballView.getY()};
                        int size = CellData.getCellSize();
                        startXY[0] -= size * FIREBALL_DISTANCE_X_SCALE;
                        startXY[1] -= size * FIREBALL_DISTANCE_Y_SCALE;
                        MoveAnimation moveAnimation = new MoveAnimation(fireballView);
                        moveAnimation.start(startXY, endXY, DURATION_FIREBALL_1, mMoveAnimationEventFireball1);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Runs once per small fireball: each call detaches its view and drops it from the list. Only
     * the call that empties the list continues, restoring the monster's base variant and sliding
     * it one monster-width to the right.
     */
    private MoveAnimation.OnEvent mMoveAnimationEventFireball1 = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            mCallback.onViewRemove(view);
            mFireballList.remove(view);

            if (mFireballList.size() != 0) {
                return;
            }

            Utility.playAudio(mContext, R.raw.effect_n9);

            mMonster.setType(getType(mMonster.getType(), false));
            mMonster.invalidate();

            float[] startXY = {mMonster.getX(), mMonster.getY()};
            float[] endXY = {mMonster.getX(), mMonster.getY()};
            int size = CellData.getCellSize() * SIZE_SCALE;
            endXY[0] += size;
            MoveAnimation moveAnimation = new MoveAnimation(mMonster);
            moveAnimation.start(startXY, endXY, DURATION_MOVE_OUT, mMoveAnimationEventMoveOut);
        }
    };

    /**
     * With the monster detached, the big fireball flies in along the same offset as the small ones
     * and lands centered on the anchor cell.
     */
    private MoveAnimation.OnEvent mMoveAnimationEventMoveOut = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            mCallback.onViewRemove(mMonster);

            mFireball.setVisibility(View.VISIBLE);
            mFireball.invalidate();
            float[] startXY = {mFireball.getX(), mFireball.getY()};
            float[] endXY = {mFireball.getX(), mFireball.getY()};
            int size = CellData.getCellSize();
            startXY[0] -= size * FIREBALL_DISTANCE_X_SCALE;
            startXY[1] -= size * FIREBALL_DISTANCE_Y_SCALE;
            MoveAnimation moveAnimation = new MoveAnimation(mFireball);
            moveAnimation.start(startXY, endXY, DURATION_FIREBALL_2, mMoveAnimationEventFireball2);
        }
    };

    /**
     * The big fireball is detached, and the one-cell explosion is zoomed with the arguments 1.0f
     * and 8 (SIZE_SCALE + 1) over 250.
     */
    private MoveAnimation.OnEvent mMoveAnimationEventFireball2 = new MoveAnimation.OnEvent() {
        @Override
        public void onFinish(View view) {
            mCallback.onViewRemove(view);

            mExplosion.setVisibility(View.VISIBLE);
            mExplosion.invalidate();
            ArrayList<View> viewList = new ArrayList<>();
            viewList.add(mExplosion);
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(viewList, mZoomInAnimationEventExplosion, 1.0f, SIZE_SCALE + 1);
            zoomInAnimation.start(250);
        }
    };

    /**
     * Reuses the list the animation passed in. After the explosion is detached, the list is
     * cleared and refilled with the combustion view, which zooms with the same arguments through
     * startWithWait(500).
     */
    private ZoomInAnimation.OnEvent mZoomInAnimationEventExplosion = new ZoomInAnimation.OnEvent() {
        @Override
        public void onFinish(ArrayList<View> list) {
            for (View view : list) {
                mCallback.onViewRemove(view);
            }

            mCombustion.setVisibility(View.VISIBLE);
            mCombustion.invalidate();
            list.clear();
            list.add(mCombustion);
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(list, mZoomInAnimationEventCombustion, 1.0f, SIZE_SCALE + 1);
            zoomInAnimation.startWithWait(500);
        }
    };

    /**
     * Final step: detaches the combustion, plays the closing sound, and passes every board egg
     * except coins to onFinish in getList order.
     */
    private ZoomInAnimation.OnEvent mZoomInAnimationEventCombustion = new ZoomInAnimation.OnEvent() {
        @Override
        public void onFinish(ArrayList<View> list) {
            for (View view : list) {
                mCallback.onViewRemove(view);
            }

            Utility.playAudio(mContext, R.raw.effect_n12);

            // collect all eggs except coins
            ArrayList<EggView> eggViewList = new ArrayList<>();
            EggView[] eggViews = mCallback.getList();
            for (EggView eggView : eggViews) {
                if (eggView.getType() == EggView.EGG_TYPE.COIN) {
                    continue;
                } else {
                    eggViewList.add(eggView);
                }
            }
            mCallback.onFinish(eggViewList);
        }
    };

    /**
     * Maps a letter's monster, monster variant, eye or plain type to that letter's monster:
     * MONSTER_?3 when isBackgroundChange is true, the base MONSTER_? otherwise. For example, EYE_C
     * gives MONSTER_C3 with true and MONSTER_C with false. Any type outside these groups, such as
     * COIN, yields EFFECT_CLOUD.
     */
    private EggView.EGG_TYPE getType(EggView.EGG_TYPE srcType, boolean isBackgroundChange) {
        EggView.EGG_TYPE dstType = EggView.EGG_TYPE.EFFECT_CLOUD;
        switch (srcType) {
            case MONSTER_A:
            case MONSTER_A2:
            case MONSTER_A3:
            case EYE_A:
            case TYPE_A:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_A3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_A;
                }
                break;
            case MONSTER_B:
            case MONSTER_B2:
            case MONSTER_B3:
            case EYE_B:
            case TYPE_B:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_B3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_B;
                }
                break;
            case MONSTER_C:
            case MONSTER_C2:
            case MONSTER_C3:
            case EYE_C:
            case TYPE_C:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_C3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_C;
                }
                break;
            case MONSTER_D:
            case MONSTER_D2:
            case MONSTER_D3:
            case EYE_D:
            case TYPE_D:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_D3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_D;
                }
                break;
            case MONSTER_E:
            case MONSTER_E2:
            case MONSTER_E3:
            case EYE_E:
            case TYPE_E:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_E3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_E;
                }
                break;
            case MONSTER_F:
            case MONSTER_F2:
            case MONSTER_F3:
            case EYE_F:
            case TYPE_F:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_F3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_F;
                }
                break;
            case MONSTER_G:
            case MONSTER_G2:
            case MONSTER_G3:
            case EYE_G:
            case TYPE_G:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_G3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_G;
                }
                break;
            case MONSTER_H:
            case MONSTER_H2:
            case MONSTER_H3:
            case EYE_H:
            case TYPE_H:
                if (isBackgroundChange) {
                    dstType = EggView.EGG_TYPE.MONSTER_H3;
                } else {
                    dstType = EggView.EGG_TYPE.MONSTER_H;
                }
                break;
            default:
                break;
        }

        return dstType;
    }
}
