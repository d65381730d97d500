/*
 * Runs a two-stage blast animation for a set of matched eggs and reports which nearby eggs the
 * blast clears. The constructor records each egg's size and position and gives it an effect size
 * of 3 or 5. It also picks which eggs will fire. start() must then be called with a host callback:
 * it lays an invisible effect view over each firing egg and zooms the firing eggs. When that zoom
 * ends, the eggs are put back and their effect views zoom. When the second zoom ends, the effect
 * views are removed and the square around each firing egg is collected for OnEvent.onFinish.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.BombEffectView;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class MonsterShapeEffect {

    private static final String             LOG_TAG = "MonsterShapeEffect";

    /**
     * The caller's own list, kept by reference rather than copied. start() removes every firing
     * egg from it, so afterwards it holds only the matched eggs that do not fire, and the last
     * stage never puts those in the removal list.
     */
    private ArrayList<EggView>              mList = null;
    /**
     * Eggs the constructor chose to fire an effect; a horizontal or a vertical match adds at most
     * one egg each.
     */
    private ArrayList<EggView>              mListExecute = null;
    /**
     * Must hold an entry for every egg in mList, because the constructor reads each egg's
     * direction without a null check.
     */
    private HashMap<EggView,MatchType>      mMatchTypeHashMap = null;
    /**
     * Callback and context are set only in start(); both animation handlers use them, so start()
     * must run before any animation finishes.
     */
    private OnEvent                         mCallback = null;
    private Context                         mContext = null;
    /**
     * Width, height, x and y of each egg, captured in the constructor before any zoom and put back
     * when the first zoom finishes.
     */
    private HashMap<EggView,Integer>        mOrgWidthHashMap = null;
    private HashMap<EggView,Integer>        mOrgHeightHashMap = null;
    private HashMap<EggView,Float>          mOrgXHashMap = null;
    private HashMap<EggView,Float>          mOrgYHashMap = null;
    /**
     * 3 or 5 per egg: the side of the square the blast covers around it, and the end scale of both
     * of its zooms.
     */
    private HashMap<EggView,Integer>        mEffectSizeHashMap = null;
    /**
     * Two-way link between each firing egg and the BombEffectView over it, filled in start(); the
     * reverse map lets the last handler find the centre egg from the effect view it receives.
     */
    private HashMap<EggView,View>           mEffectViewHashMap = null;
    private HashMap<View,EggView>           mEggViewHashMap = null;

    /**
     * Host hooks for adding, removing and raising views, for grid lookup by the same index pair
     * that EggView.getIndex() returns, and for the final report. getEggView may return null, which
     * getRemoveList reads as no egg at that cell.
     */
    public interface OnEvent {
        void onViewAdd(View view);
        void onViewRemove(View view);
        void onBring2FrontView(View view);
        EggView getEggView(int row, int col);
        /**
         * refList holds the firing eggs, removeList the distinct eggs cleared around them, and
         * list is mList with the firing eggs already taken out.
         */
        void onFinish(ArrayList<EggView> refList, ArrayList<EggView> removeList, ArrayList<EggView> list);
    }

    // This is first animation, the main objective is to ZoomIn to 3x3 or 5x5
    private ZoomInAnimation.OnEvent mZoomInAnimationEventMonster = new ZoomInAnimation.OnEvent() {
        @Override
        public void onFinish(ArrayList<View> list) {

            // Effect views are split by size so each group gets its own second zoom, ending at 3x
            // or 5x scale.
            ArrayList<View> list3x3 = new ArrayList<>();
            ArrayList<View> list5x5 = new ArrayList<>();

            // The views here are the zoomed eggs and serve as keys into the maps built in the
            // constructor; a view missing from them would throw when its Integer or Float is
            // unboxed.
            for ( View view : list ) {
                Log.d(LOG_TAG, String.format("mZoomInAnimationEventMonster(%.3f,%.3f)", view.getX(), view.getY()));
                int orgWidth = mOrgWidthHashMap.get(view);
                int orgHeight = mOrgHeightHashMap.get(view);
                float orgX = mOrgXHashMap.get(view);
                float orgY = mOrgYHashMap.get(view);
                // New layout params and the saved x and y undo any size or position change the
                // zoom left, so the egg is back in its cell before the blast grows from it.
                view.setLayoutParams(new ConstraintLayout.LayoutParams(orgWidth, orgHeight));
                view.setX(orgX);
                view.setY(orgY);
                view.invalidate();

                // EffectView
                // 1. Set to visible
                // 2. Separate into two list 3x3 and 5x5
                View effectView = mEffectViewHashMap.get(view);
                // Effect views were added invisible in start(); they show only now, over the egg's
                // original spot.
                effectView.setVisibility(View.VISIBLE);
                effectView.invalidate();

                // The constructor assigns only 3 or 5, so every effect view lands in one of the
                // two lists.
                switch ( mEffectSizeHashMap.get(view) ) {
                    case 3 :
                        list3x3.add(effectView);
                        break;
                    case 5 :
                        list5x5.add(effectView);
                        break;
                }
            }

            if ( list3x3.size() > 0 ) {
                Log.d(LOG_TAG, String.format("ZoomInAnimation.start() by list3x3 = %d at mZoomInAnimationEventMonster", list3x3.size()));
                // Uses the same start arguments as the first stage, but this zoom's finish handler
                // is mZoomInAnimationEventEffect.
                ZoomInAnimation zoomInAnimation = new ZoomInAnimation(list3x3, mZoomInAnimationEventEffect, 1.0f, 3.0f);
                zoomInAnimation.startWithWait(1000, 200);
            }

            if ( list5x5.size() > 0 ) {
                Log.d(LOG_TAG, String.format("ZoomInAnimation.start() by list5x5 = %d at mZoomInAnimationEventMonster", list5x5.size()));
                ZoomInAnimation zoomInAnimation = new ZoomInAnimation(list5x5, mZoomInAnimationEventEffect, 1.0f, 5.0f);
                zoomInAnimation.startWithWait(1000, 200);
            }

            Log.d(LOG_TAG, "Utility.playAudio(mContext, R.raw.effect_n7)");
            // The sound plays on every call of this handler, after the second zooms have been set
            // up.
            Utility.playAudio(mContext, R.raw.effect_n7);
        }
    };

    // Second animation finished: remove the effect views and collect the eggs around each center
    private ZoomInAnimation.OnEvent mZoomInAnimationEventEffect = new ZoomInAnimation.OnEvent() {
        @Override
        public void onFinish(ArrayList<View> list) {
            //  移除 effectView
            for ( View view : list) {
                // Effect views are detached before the removal set is built; the lookup below
                // reaches the centre egg through mEggViewHashMap, not through the layout.
                mCallback.onViewRemove(view);
            }

            ArrayList<EggView> removeList = new ArrayList<>();
            ArrayList<EggView> refList = new ArrayList<>();
            for ( View centerView : list) {
                // The effect view maps back to the firing egg it was placed over in start().
                EggView centerEggView = mEggViewHashMap.get(centerView);
                refList.add(centerEggView);
                Log.d(LOG_TAG, String.format("Add %d,%d into refList", centerEggView.getIndex()[0], centerEggView.getIndex()[1]));

                int[] id = centerEggView.getIndex();
                // Example: an egg at 4,4 with size 3 yields up to eight eggs within 3..5 by 3..5.
                // The centre and any eye eggs are left out.
                ArrayList<EggView> targetList = getRemoveList(id, mEffectSizeHashMap.get(centerEggView));
                for ( EggView view : targetList ) {
                    // Eggs still in mList belong to the match but did not fire, so they are
                    // skipped; the contains check on removeList drops duplicates where two squares
                    // overlap.
                    if ( mList.contains(view) ) {
                        Log.d(LOG_TAG, String.format("Ignore the egg @ %d,%d", view.getIndex()[0], view.getIndex()[1]));
                    } else {
                        if ( !removeList.contains(view) ) {
                            removeList.add(view);
                        }
                    }
                }
            }
            Log.d(LOG_TAG, String.format("removeList size = %d", removeList.size()));
            // mList is passed in its state after start() took the firing eggs out.
            mCallback.onFinish(refList, removeList, mList);
        }
    };

    /**
     * Precondition: list and matchTypeHashMap are not null, and each egg in list has a MatchType.
     * Nothing is shown or animated until start().
     */
    public MonsterShapeEffect(ArrayList<EggView> list,
                                    HashMap<EggView, MatchType> matchTypeHashMap) {
        mList = list;
        mMatchTypeHashMap = matchTypeHashMap;
        mOrgWidthHashMap = new HashMap<>();
        mOrgHeightHashMap = new HashMap<>();
        mOrgXHashMap = new HashMap<>();
        mOrgYHashMap = new HashMap<>();
        mEffectSizeHashMap = new HashMap<>();
        mListExecute = new ArrayList<>();

        // 1. Get original width,height,x & y
        // 2. Check if matchType.direction is SHAPE_MONSTER_PLUS_SHAPE_MONSTER
        // 3. Check if matchType.direction is SHAPE_MONSTER_BY_EYE
        // 4. For horizontal and vertical, keep only the one with the smallest index
        // 5. Add matchType not match either SHAPE_MONSTER_PLUS_SHAPE_MONSTER or SHAPE_MONSTER_BY_EYE
        EggView viewVertical = null;
        // Best horizontal and vertical candidates so far; each ends as the only egg of its
        // direction that fires.
        EggView viewHorizontal = null;
        for ( EggView view : mList ) {
            mOrgWidthHashMap.put(view, view.getWidth());
            mOrgHeightHashMap.put(view, view.getHeight());
            mOrgXHashMap.put(view, view.getX());
            mOrgYHashMap.put(view, view.getY());
            MatchType.DIRECTION direction = mMatchTypeHashMap.get(view).getDirection();
            if ( direction == MatchType.DIRECTION.SHAPE_MONSTER_PLUS_SHAPE_MONSTER ) {
                mEffectSizeHashMap.put(view, 5);
                // Add into mListExecute only
                mListExecute.add(view);
            } else if ( direction == MatchType.DIRECTION.SHAPE_MONSTER_BY_EYE ) {
                mEffectSizeHashMap.put(view, 3);
                // Add into mListExecute only
                mListExecute.add(view);
            } else {
                // Every egg not made from two monsters gets the 3x3 size, including the eggs that
                // will not fire.
                mEffectSizeHashMap.put(view, 3);
                switch ( direction ) {
                    case HORIZONTAL:
                        // Ties keep the egg seen first, since only a strictly smaller index[0]
                        // replaces it. For example, eggs at 4,2 and then 2,2 leave the one at 2,2.
                        if (viewHorizontal == null) {
                            viewHorizontal = view;
                        } else {
                            // Get the smallest one
                            if ( view.getIndex()[0] < viewHorizontal.getIndex()[0] ) {
                                viewHorizontal = view;
                            }
                        }
                        break;
                    case VERTICAL:
                        // The vertical case compares index[1] instead, so eggs at 3,5 and 3,1
                        // leave 3,1.
                        if ( viewVertical == null ) {
                            viewVertical = view;
                        } else {
                            // Get the smallest one
                            if ( view.getIndex()[1] < viewVertical.getIndex()[1] ) {
                                viewVertical = view;
                            }
                        }
                        break;
                    default :
                        mListExecute.add(view);
                        break;
                }
            }
        }

        // Add viewHorizontal & viewVertical
        if ( viewHorizontal != null ) {
            // Added after the loop, so the chosen horizontal and vertical eggs come last in
            // mListExecute and are set up after all the others.
            mListExecute.add(viewHorizontal);
        }
        if ( viewVertical != null ) {
            mListExecute.add(viewVertical);
        }
    }

    /**
     * Stores the context and callback for the later animation handlers, then builds one effect
     * view per firing egg before starting the first zoom.
     */
    public void start(@NotNull Context context, @NotNull OnEvent callback) {
        mContext = context;
        mCallback = callback;
        mEffectViewHashMap = new HashMap<>();
        mEggViewHashMap = new HashMap<>();

        // 創建monster數組
        ArrayList<View> list3x3 = new ArrayList<>();
        ArrayList<View> list5x5 = new ArrayList<>();
        for ( EggView view : mListExecute ) {
            Log.d(LOG_TAG, String.format("start for egg @ %d,%d", view.getIndex()[0], view.getIndex()[1]));
            // Taking the firing egg out of mList is what lets the last stage skip only the match
            // members that did not fire.
            mList.remove(view);

            switch ( mEffectSizeHashMap.get(view) ) {
                case 3:
                    list3x3.add(view);
                    break;
                case 5 :
                    list5x5.add(view);
                    break;
            }

            // Bring 2 front
            mCallback.onBring2FrontView(view);

            // create effect view
            BombEffectView bombEffectView = new BombEffectView(mContext);
            // The effect view copies the egg's current size and position and stays invisible until
            // the first zoom finishes.
            bombEffectView.setLayoutParams( new ConstraintLayout.LayoutParams(view.getWidth(), view.getHeight()) );
            bombEffectView.setX(view.getX());
            bombEffectView.setY(view.getY());
            bombEffectView.setVisibility(View.INVISIBLE);
            // The host attaches the effect view; it is linked in both maps only after that.
            mCallback.onViewAdd(bombEffectView);

            mEffectViewHashMap.put(view, bombEffectView);
            // store eggview into hashmap in order to be reference in mZoomInAnimationEventEffect
            mEggViewHashMap.put(bombEffectView, view);

        }

        // First stage: the firing eggs themselves zoom from 1x to 3x or 5x, finishing in
        // mZoomInAnimationEventMonster. A size group with no eggs starts no animation.
        if ( list3x3.size() > 0 ) {
            Log.d(LOG_TAG, String.format("ZoomInAnimation.start() by list3x3 = %d", list3x3.size()));
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(list3x3, mZoomInAnimationEventMonster, 1.0f, 3.0f);
            zoomInAnimation.startWithWait(1000, 200);
        }

        if ( list5x5.size() > 0 ) {
            Log.d(LOG_TAG, String.format("ZoomInAnimation.start() by list5x5 = %d", list5x5.size()));
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(list5x5, mZoomInAnimationEventMonster, 1.0f, 5.0f);
            zoomInAnimation.startWithWait(1000, 200);
        }
    }

    /**
     * Collects the eggs in the scale-by-scale square centred on id, leaving out the centre. index
     * is the half width: scale 3 gives 1 and scale 5 gives 2. So for id 2,6 and scale 5, rows run
     * 0..4 and columns 4..8.
     */
    private ArrayList<EggView> getRemoveList(int[] id, int scale) {
        int index = (scale - 1) / 2;
        int startRow = id[0] - index;
        int startCol = id[1] - index;
        int endRow = id[0] + index;
        int endCol = id[1] + index;
        ArrayList<EggView> list = new ArrayList<>();

        for ( int row = startRow; row <= endRow; row++ ) {
            for ( int col = startCol; col <= endCol; col++) {
                if ( row == id[0] && col == id[1] ) {
                    continue;
                }
                EggView view = mCallback.getEggView(row, col);
                // Cells off the board or without an egg come back null from the host and are
                // skipped, so negative or too-large coordinates are harmless here.
                if ( view == null ) {
                    continue;
                }
                // Eye eggs of all eight kinds are never cleared by the blast.
                if ( view.getType() == EggView.EGG_TYPE.EYE_A ||
                        view.getType() == EggView.EGG_TYPE.EYE_B ||
                        view.getType() == EggView.EGG_TYPE.EYE_C ||
                        view.getType() == EggView.EGG_TYPE.EYE_D ||
                        view.getType() == EggView.EGG_TYPE.EYE_E ||
                        view.getType() == EggView.EGG_TYPE.EYE_F ||
                        view.getType() == EggView.EGG_TYPE.EYE_G ||
                        view.getType() == EggView.EGG_TYPE.EYE_H    ) {
                    continue;
                }
                list.add(view);
                Log.d(LOG_TAG, String.format("Add view @ %d,%d", row, col));
            }
        }

        return list;
    }

}
