/*
 * Slides eggs toward one edge of the grid to fill removed cells, then reports which eggs moved.
 * The constructor does all the planning. It widens the egg bounding box to cover the grid and
 * orders a cell walk so that cells nearest the destination edge come first. For each egg it asks
 * checkMove for a listed empty cell between the egg and that edge; a moved egg gets its new index
 * at once, and its old in-grid cell joins the empty list. start() then runs a linear ValueAnimator
 * over the largest travel; each frame shifts every unfinished egg by the same step, and the end
 * listener snaps the eggs onto their cells, resizes them and calls onFinish.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.Utility;
import com.welronor.xegg.main.data.BackgroundGrid;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RefillAnimation
{
    private static final String LOG_TAG = "RefillAnimation";

    //=================================================================================================
    //==== Type Define ==================================================================
    //=================================================================================================
    public interface OnEvent
    {
        /**
         * Receives mList itself, which holds only the eggs that were given a new index, each
         * already snapped onto its cell.
         */
        void onFinish(ArrayList<EggView> list);
    }

    //=================================================================================================
    //==== Constant Define ==================================================================
    //=================================================================================================
    private static final float DURATION_PER_DISTANCE = 0.4f;

    //=================================================================================================
    //==== Variable Define ==================================================================
    //=================================================================================================
    private Context                         mContext = null;
    /**
     * Eggs given a new index by loopAllCells, in the order the walk reached them; only these are
     * animated.
     */
    private ArrayList<EggView>              mList = null;
    /**
     * Remaining travel of each egg in mList; it starts at the calDistance value and each frame
     * counts it down toward 0.
     */
    private HashMap<EggView, Float>         mDistance = null;
    /**
     * Largest travel over mList, negated for BOTTOM_TO_TOP and RIGHT_TO_LEFT; it is the animator's
     * end value.
     */
    private float                           mMaxDistance = 0.0f;
    /**
     * Animator value seen on the previous frame; it starts at 0, so the first frame's step is
     * measured from the animator's start value.
     */
    private float                           mInitDistance = 0.0f;
    /**
     * True for the two vertical directions, so frames move Y; otherwise they move X.
     */
    private boolean                         mVertical = false;

    private OnEvent mCallback = null;

    /**
     * Turns the animator's running total into a per-frame step and applies it to each egg that
     * still has travel left. Example: frames at 40 then 100 give steps of 40 and 60, so an egg
     * with 90 left moves 40 (50 left) and then 60 (0 left). A whole step is applied, so the last
     * step can carry an egg past its cell; onAnimationEnd snaps it back. In the negated directions
     * the step is negative, so positions decrease while the remaining travel drops by the step's
     * absolute value.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            //set updated distance
            float currentDistance = (float)valueAnimator.getAnimatedValue();
            //Get the falling distance for this step
            float moveDistance = currentDistance - mInitDistance;
            //Set a new base distance
            mInitDistance = currentDistance;

            //Process all eggs
            for (EggView eggView : mList)
            {
                //Check if this egg has not moved the required number of cells
                if (mDistance.get(eggView) > 0.0f)
                {
                    //Calculate the new distance to be moved
                    float targetDistance = mDistance.get(eggView) - Math.abs(moveDistance);
                    // Clamp so that an egg whose travel is used up reads exactly 0 and is skipped
                    // by later frames.
                    if (targetDistance < 0) targetDistance = 0;

                    //Apply the move distance
                    if (mVertical) eggView.setY(eggView.getY() + moveDistance);
                    else eggView.setX(eggView.getX() + moveDistance);

                    //set the new required moving distance
                    mDistance.remove(eggView);
                    mDistance.put(eggView, targetDistance);
                }
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animator)
        {

        }

        // Snaps every moved egg to the reference left-top of its new index, so no offset remains
        // from stepping, then resizes the view for one cell.
        @Override
        public void onAnimationEnd(Animator animator)
        {
            int cellSize = CellData.getCellSize();

            for (EggView eggView : mList)
            {
                int[] id = eggView.getIndex();
                float[] pos = CellData.getRefLeftTop(id[0], id[1]);
                eggView.setX(pos[0]);
                eggView.setY(pos[1]);

                //Change egg display size
                Rect srcRect = eggView.getImageRect();
                // The image rect is scaled by Utility.scaleWithRatio against a cellSize by
                // cellSize box, and the result becomes the view's layout size.
                Rect dstRect = Utility.scaleWithRatio(srcRect, cellSize, cellSize);
                eggView.setLayoutParams(new ConstraintLayout.LayoutParams(dstRect.width(), dstRect.height()));
                eggView.invalidate();

                Log.d(LOG_TAG, String.format("mCallback.onFinish(%d,%d) @ %.3f,%.3f",
                        id[0], id[1], eggView.getX(), eggView.getY()));
            }

            Log.d(LOG_TAG, String.format("mCallback.onFinish(%d)", mList.size()));
            // Called once per run, after every egg is in place; mCallback comes from a @NonNull
            // constructor argument.
            mCallback.onFinish(mList);
        }

        @Override
        public void onAnimationCancel(Animator animator)
        {

        }

        @Override
        public void onAnimationRepeat(Animator animator)
        {

        }
    };

    //=================================================================================================
    //==== Inner Function Define ==========================================================
    //=================================================================================================
    /**
     * Finds the farthest empty cell along the direction that this egg can move into.
     * @return index of the target in removeId, or -1 if the egg cannot move
     */
    private int checkMove(
            EggView[] eggViews,
            int[] id,
            BackgroundView.ARROW_DIRECTION direction,
            ArrayList<int[]> removeId)
    {
        //get the top empty cell
        int foundIndex = -1;
        // Scan cursor: it starts at the far edge for the direction and steps toward the egg, so
        // the first listed cell it meets is the farthest one.
        int[] emptyId = new int[2];
        switch (direction)
        {
            case TOP_TO_BOTTOM:
                emptyId[0] = id[0];
                emptyId[1] = CellData.getBoundaryIdY(eggViews, id[0])[1];
                // Start from row 8 or lower even when the column's lowest egg sits higher, so
                // empty cells near the bottom edge are still found. Example: egg at (2,3),
                // removeId holding (2,5) and (2,7), lowest egg in the column at row 6. The scan
                // starts at row 8, misses, then finds (2,7) on the next step.
                if (emptyId[1] < 8) emptyId[1] = 8;

                // Stops before the egg's own row, so only cells strictly beyond the egg count.
                while (emptyId[1] > id[1])
                {
                    for (int[] remove : removeId)
                    {
                        if ((emptyId[0] == remove[0]) && (emptyId[1] == remove[1]))
                        {
                            // removeId holds int[] arrays, so indexOf matches by reference and
                            // returns the position of this very entry.
                            foundIndex = removeId.indexOf(remove);
                            break;
                        }
                    }
                    // The cursor moves even after a hit; only foundIndex is returned, so that
                    // extra step has no effect.
                    emptyId[1]--;
                    if (foundIndex >= 0) break;
                }
                break;

            case LEFT_TO_RIGHT:
                emptyId[0] = CellData.getBoundaryIdX(eggViews, id[1])[1];
                emptyId[1] = id[1];
                // Columns are scanned from column 5 or further right, stepping left toward the
                // egg.
                if (emptyId[0] < 5) emptyId[0] = 5;

                while (emptyId[0] > id[0])
                {
                    for (int[] remove : removeId)
                    {
                        if ((emptyId[0] == remove[0]) && (emptyId[1] == remove[1]))
                        {
                            foundIndex = removeId.indexOf(remove);
                            break;
                        }
                    }
                    emptyId[0]--;
                    if (foundIndex >= 0) break;
                }
                break;

            case BOTTOM_TO_TOP:
                emptyId[0] = id[0];
                emptyId[1] = CellData.getBoundaryIdY(eggViews, id[0])[0];
                // Mirror of the downward case: start at row 0 or above and step down the row
                // numbers toward the egg.
                if (emptyId[1] > 0) emptyId[1] = 0;

                while (emptyId[1] < id[1])
                {
                    for (int[] remove : removeId)
                    {
                        if ((emptyId[0] == remove[0]) && (emptyId[1] == remove[1]))
                        {
                            foundIndex = removeId.indexOf(remove);
                            break;
                        }
                    }
                    emptyId[1]++;
                    if (foundIndex >= 0) break;
                }
                break;

            case RIGHT_TO_LEFT:
                emptyId[0] = CellData.getBoundaryIdX(eggViews, id[1])[0];
                emptyId[1] = id[1];
                // Start at column -1 or further left and step right toward the egg's column.
                if (emptyId[0] > -1) emptyId[0] = -1;

                while (emptyId[0] < id[0])
                {
                    for (int[] remove : removeId)
                    {
                        if ((emptyId[0] == remove[0]) && (emptyId[1] == remove[1]))
                        {
                            foundIndex = removeId.indexOf(remove);
                            break;
                        }
                    }
                    emptyId[0]++;
                    if (foundIndex >= 0) break;
                }
                break;

            // Any other direction finds nothing and returns -1, so no egg moves.
            default:
                break;
        }

        return foundIndex;
    }

    /**
     * Distance between the egg's current position and the reference position of its index.
     */
    private float calDistance(EggView eggView)
    {
        //calculate distance to the reference position
        int[] index = eggView.getIndex();
        Log.d(LOG_TAG, String.format("Move egg(%d,%d) from (%.3f,%.3f)",
                index[0], index[1], eggView.getX(), eggView.getY()));
        // Called after setIndex, so the reference is the new cell while getX/getY still give the
        // old position; the result is the straight-line travel. Example: from (100,160) to
        // reference (100,400) gives 240.
        float[] refLeftTop = CellData.getRefLeftTop(index[0], index[1]);
        float diffX = refLeftTop[0] - eggView.getX();
        float diffY = refLeftTop[1] - eggView.getY();

        Log.d(LOG_TAG, String.format("to (%.3f,%.3f) - %d", refLeftTop[0], refLeftTop[1], CellData.getCellSize()));
        return (float)Math.sqrt(diffX * diffX + diffY * diffY);
    }

    /**
     * @return [0] - left-most column, [1] - top-most row, [2] - right-most column, [3] - bottom-most row
     */
    private int[] getLoopBoundary(EggView[] eggViews)
    {
        // Mins start at MAX_VALUE and maxes at MIN_VALUE, so the first non-null boundary replaces
        // them.
        int[] result = {Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};

        // Rows 0 to 8 are checked for each row's left-most and right-most egg columns; rows that
        // return null are skipped.
        for (int i = 0; i <= 8; ++i)
        {
            int[] id = CellData.getBoundaryIdX(eggViews, i);
            if (null != id)
            {
                if (id[0] < result[0]) result[0] = id[0];
                if (id[1] > result[2]) result[2] = id[1];

                Log.d(LOG_TAG, String.format("Row %d: Left = %d, Right = %d", i, id[0], id[1]));
            }
        }
        // Widen the columns to at least -1..5, so the walk covers them even when no egg reaches
        // those edges.
        if (result[0] > -1) result[0] = -1;
        if (result[2] < 5) result[2] = 5;

        // Columns -1 to 5 are checked for each column's top-most and bottom-most egg rows.
        for (int i = -1; i < 6; ++i)
        {
            int[] id = CellData.getBoundaryIdY(eggViews, i);
            if (null != id)
            {
                if (id[0] < result[1]) result[1] = id[0];
                if (id[1] > result[3]) result[3] = id[1];
            }
        }
        // Widen the rows to at least 0..8; with no eggs at all the result is exactly (-1,0,5,8).
        if (result[1] > 0) result[1] = 0;
        if (result[3] < 8) result[3] = 8;

        Log.d(LOG_TAG, String.format("Boundary = (%d,%d,%d,%d)", result[0], result[1], result[2], result[3]));
        return result;
    }

    /**
     * @return [0]: start-x, [1] - start-y, [2] - end-x, [3] - end-y, [4] - loop-x, [5] - loop-y
     */
    private int[] getLoopRange(int[] boundary, BackgroundView.ARROW_DIRECTION direction)
    {
        // All zeros stays for an unknown direction; start and end column are then equal, so
        // loopAllCells visits no cell.
        int[] loop = {0,0,0,0,0,0};
        switch (direction)
        {
            // Rows run from bottom to top, so in each column the cells nearest the bottom edge are
            // tried first and a moved egg lands in a row already passed. End bounds are one past
            // the last cell because loopAllCells stops on equality.
            case TOP_TO_BOTTOM:
                //loop through columns
                loop[0] = boundary[0];  //start from left-most column
                loop[1] = boundary[3];  //start from bottom-most row
                loop[2] = boundary[2] + 1; //to right-most column
                loop[3] = boundary[1] - 1; //to top-most row
                loop[4] = 1; //increase column-wise step
                loop[5] = -1; //decrease row-wise step
                break;

            // Columns run from right to left, so the cells nearest the right edge are handled
            // first.
            case LEFT_TO_RIGHT:
                //loop through columns
                loop[0] = boundary[2];  //start from right-most column
                loop[1] = boundary[1];  //start from top-most row
                loop[2] = boundary[0] - 1; //to left-most column
                loop[3] = boundary[3] + 1; //to bottom-most row
                loop[4] = -1; //decrease column-wise step
                loop[5] = 1; //increase row-wise step
                break;

            // Rows run from top to bottom, so the cells nearest the top edge are tried first.
            case BOTTOM_TO_TOP:
                //loop through columns
                loop[0] = boundary[0];  //start from left-most column
                loop[1] = boundary[1];  //start from top-most row
                loop[2] = boundary[2] + 1; //to right-most column
                loop[3] = boundary[3] + 1; //to bottom-most row
                loop[4] = 1; //increase column-wise step
                loop[5] = 1; //increase row-wise step
                break;

            // Columns run from left to right, nearest the left edge first; the range is the same
            // as for BOTTOM_TO_TOP.
            case RIGHT_TO_LEFT:
                //loop through columns
                loop[0] = boundary[0];  //start from left-most column
                loop[1] = boundary[1];  //start from top-most row
                loop[2] = boundary[2] + 1; //to right-most column
                loop[3] = boundary[3] + 1; //to bottom-most row
                loop[4] = 1; //increase column-wise step
                loop[5] = 1; //increase row-wise step
                break;

            default:
                break;
        }
        Log.d(LOG_TAG, String.format("Range = (%d,%d) to (%d,%d) with (%d,%d)",
                loop[0], loop[1], loop[2], loop[3], loop[4], loop[5]));
        return loop;
    }

    /**
     * Walks all cells in the given range and moves each egg that can fall into an empty cell.
     */
    private void loopAllCells(
            int[] loopEgg,
            EggView[] eggViews,
            ArrayList<int[]> removeId,
            BackgroundView.ARROW_DIRECTION direction)
    {
        // loopEgg[0] is advanced in place, so the caller's array ends at the end column. Both
        // loops stop only on equality, so each end must be reachable by ±1 steps, as getLoopRange
        // sets up.
        while (loopEgg[0] != loopEgg[2])
        {
            int idRef = loopEgg[1];
            while (idRef != loopEgg[3])
            {
                // Cells are looked up by the eggs' current indices, so an egg moved earlier is
                // found at its new cell, which the walk has already passed.
                EggView eggView = CellData.getEggView(eggViews, loopEgg[0], idRef);
                if (null != eggView)
                {
                    //check if this egg can be move, if yes then return index of removeID
                    int indexDst = checkMove(eggViews, eggView.getIndex(), direction, removeId);
                    if (indexDst >= 0)
                    {
                        //Get the move destination id from removeID
                        int[] idDst = removeId.get(indexDst);

                        //Put egg to the new index
                        int[] idOri = eggView.getIndex();
                        // Only the index changes here; the view stays where it is, and calDistance
                        // later measures the gap.
                        eggView.setIndex(idDst[0], idDst[1]);
                        mList.add(eggView);

                        //update removeID with new index
                        removeId.remove(indexDst);

                        Log.d(LOG_TAG, String.format("Move (%d,%d) to (%d,%d)",
                                idOri[0], idOri[1], idDst[0], idDst[1]));

                        // The vacated cell is listed as empty for eggs visited later, but only
                        // when BackgroundGrid.isInCell accepts it. Example for TOP_TO_BOTTOM with
                        // (2,7) listed: the egg at (2,3) takes it, and (2,3) is listed in its
                        // place.
                        if (BackgroundGrid.isInCell(idOri[0], idOri[1]))
                        {
                            removeId.add(idOri);
                        }

                        // trimToSize only shrinks capacity; the entries are unchanged.
                        removeId.trimToSize();
                    }
                }

                //increase/decrease idRef
                idRef += loopEgg[5];
            }

            //increase idColumn
            loopEgg[0] += loopEgg[4];
        }
    }

    /**
     * Calculates the moving distance of each egg and the maximum distance.
     */
    private void assignDistance(BackgroundView.ARROW_DIRECTION direction)
    {
        // Starts at 0, so with an empty mList the maximum stays 0.
        mMaxDistance = 0;

        //Calculate distance for all eggs
        for (EggView egg : mList)
        {
            //Get distance
            float distance = calDistance(egg);
            Log.d(LOG_TAG, String.format("mMaxDistance = %.3f(%.3f)", mMaxDistance, distance));
            if (distance > mMaxDistance) mMaxDistance = distance;

            //Put to Hashmap for future update
            mDistance.put(egg, distance);
        }

        // Negate for the two directions that move toward smaller coordinates, so the animator
        // counts down and every frame step is negative; other directions keep a positive end
        // value.
        switch (direction)
        {
            case BOTTOM_TO_TOP:
            case RIGHT_TO_LEFT:
                mMaxDistance *= -1;
                break;
        }
    }

    //=================================================================================================
    //==== Public Function Define =======================================================
    //=================================================================================================
    public RefillAnimation(
            Context context,
            EggView[] eggViews,
            BackgroundView.ARROW_DIRECTION direction,
            ArrayList<int[]> removeIds,
            @NonNull OnEvent onEvent)
    {
        mContext = context;

        // Chooses whether frames move Y or X.
        mVertical = (direction == BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM) ||
                (direction == BackgroundView.ARROW_DIRECTION.BOTTOM_TO_TOP);
        mCallback = onEvent;

        // Copy into a new list because loopAllCells removes and adds entries; the caller's list
        // object is left unchanged.
        ArrayList<int[]> removeID = new ArrayList<>();
        for (int[] id : removeIds)
        {
            removeID.add(id);
            Log.d(LOG_TAG, String.format("removeId.add(%d,%d)", id[0], id[1]));
        }
        removeID.trimToSize();

        //init variables
        mList = new ArrayList<>();

        //First, calculate boundary of all eggs
        int[] boundary = getLoopBoundary(eggViews);

        //get loop range
        int[] loopEgg = getLoopRange(boundary, direction);

        //loop all cells
        loopAllCells(loopEgg, eggViews, removeID, direction);

        //Calculate distance for all eggs
        mDistance = new HashMap<>();
        // Must run after loopAllCells: distances are measured to the new indices set there, and
        // mList must already be filled.
        assignDistance(direction);
    }

    /**
     * Animates from mInitDistance (0 on the first run) to mMaxDistance; the update listener moves
     * the eggs and the end listener snaps them and calls onFinish.
     */
    public void start()
    {
        //=== calculate distance ===
        ValueAnimator distanceAnimator = ValueAnimator.ofFloat(mInitDistance, mMaxDistance);
        distanceAnimator.addUpdateListener(mAnimatorUpdateListener);
        distanceAnimator.addListener(mAnimatorListener);
        distanceAnimator.setInterpolator(new LinearInterpolator());
        // Duration is 0.4 ms per unit of the largest travel, using the absolute value for the
        // negated directions. For example, 240 gives 96 ms, and with no moved eggs it is 0.
        distanceAnimator.setDuration((long)Math.abs(mMaxDistance * DURATION_PER_DISTANCE));
        distanceAnimator.start();
    }
}
