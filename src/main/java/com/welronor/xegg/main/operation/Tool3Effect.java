/*
 * Runs a bomb effect centered on one egg. start() flies a bomb view, five eggs wide and tall,
 * along a cubic Bezier path. When the path ends, the bomb is removed and a one-egg BombEffectView
 * is zoomed by the size factor after a wait. When that zoom ends, every egg of types A to H in the
 * 5x5 cells around the center is handed to the MatchOperation as a single-egg match and
 * eliminated. Views are added and removed only through the OnEvent callback. The center egg and
 * the match operation are stored in start() and read later by the handlers.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.BezierPathAnimation;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.BombEffectView;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;

/**
 * <p>
 *     Effects for tool 3
 * </p>
 * */
public class Tool3Effect
{
    /**
     * Lets the owner insert and remove the temporary bomb and effect views in its layout.
     */
    public interface OnEvent
    {
        void onAddView(View view);
        void onRemoveView(View view);
    }

    private static final String LOG_TAG =  "Tool3Effect";

    /**
     * The bomb view is this many eggs wide and tall. The integer BOMB_SIZE_FACTOR/2 = 2 sets the
     * elimination range to two cells on each side of the center.
     */
    private static final int BOMB_SIZE_FACTOR = 5;

    private Context mContext = null;
    private OnEvent mCallback = null;

    private EggView mCenterEgg = null;
    private ToolView mBomb = null;
    /**
     * The egg grid that CellData.getEggView searches by cell index when collecting the eggs to
     * eliminate.
     */
    private EggView [] mEggViews = null;
    private BombEffectView mBombEffect = null;
    private MatchOperation mMatchOperation = null;

    /**
     * Runs when the bomb finishes its flight. It removes the bomb and zooms the effect view from
     * egg size to BOMB_SIZE_FACTOR.
     */
    private BezierPathAnimation.OnEvent mBezierPathAnimationEvent =
            new BezierPathAnimation.OnEvent()
            {
                private ZoomInAnimation.OnEvent mZoomInAnimationEvent =
                        new ZoomInAnimation.OnEvent()
                        {
                            @Override
                            public void onFinish(ArrayList<View> views)
                            {
                                for (View view : views)
                                {
                                    // The views passed here are the zoomed list, which holds only
                                    // mBombEffect, so the effect disappears before the matches
                                    // run.
                                    mCallback.onRemoveView(view);
                                }

                                // Start with 5x5 eggs match to check the eliminatable eggs
                                ArrayList<MatchType> matchList = new ArrayList<>();
                                int [] range = mCenterEgg.getIndex();
                                // With the center egg at index (4,6), columns 2 to 6 and rows 4 to
                                // 8 are scanned, 25 cells in all.
                                for (int idx=(range[0] - BOMB_SIZE_FACTOR/2);
                                     idx<=(range[0] + BOMB_SIZE_FACTOR/2); idx++)
                                {
                                    for (int idy=(range[1] - BOMB_SIZE_FACTOR/2);
                                         idy<=(range[1] + BOMB_SIZE_FACTOR/2); idy++)
                                    {
                                        EggView eggView = CellData.getEggView(mEggViews, idx, idy);
                                        // Cells that yield no egg, such as indexes past the board
                                        // edge near a border, are skipped.
                                        if (eggView == null)
                                        {
                                            continue;
                                        }
                                        EggView.EGG_TYPE eggType = eggView.getType();
                                        // Only the eight regular egg types are eliminated, and
                                        // each is wrapped in its own MatchType rather than
                                        // grouped.
                                        if (eggType == EggView.EGG_TYPE.TYPE_A ||
                                            eggType == EggView.EGG_TYPE.TYPE_B ||
                                            eggType == EggView.EGG_TYPE.TYPE_C ||
                                            eggType == EggView.EGG_TYPE.TYPE_D ||
                                            eggType == EggView.EGG_TYPE.TYPE_E ||
                                            eggType == EggView.EGG_TYPE.TYPE_F ||
                                            eggType == EggView.EGG_TYPE.TYPE_G ||
                                            eggType == EggView.EGG_TYPE.TYPE_H)
                                        {
                                            MatchType match = new MatchType();
                                            match.addEgg(eggView);
                                            matchList.add(match);
                                        }
                                    }
                                }

                                // The operation is started only from the initialization callback,
                                // after it has taken the match list.
                                mMatchOperation.setMatchList(matchList, new MatchOperation.OnInitialized()
                                {
                                    @Override
                                    public void finish(MatchOperation instance)
                                    {
                                        instance.start();
                                    }
                                });
                            }
                        };

                @Override
                public void onFinish()
                {
                    // Clean the tool view
                    mCallback.onRemoveView(mBomb);

                    // Show the bomb effect view
                    mBombEffect.setVisibility(View.VISIBLE);
                    // Enable the bomb effects here, after a 1000 ms wait
                    ArrayList<View> views = new ArrayList<>();
                    views.add(mBombEffect);
                    ZoomInAnimation zoomInAnimation = new ZoomInAnimation(views,
                                                               mZoomInAnimationEvent,
                                                               1.0f, BOMB_SIZE_FACTOR);
                    // Waits 1000 ms before the effect starts growing.
                    zoomInAnimation.startWithWait(1000);
                }
            };

    public Tool3Effect(Context context, OnEvent onEvent, EggView [] eggViews)
    {
        mContext = context;
        mCallback = onEvent;
        mEggViews = eggViews;
    }

    /**
     * Stores matchOperation and the center egg, which the animation handlers read later, then uses
     * up one tool count and starts the bomb's flight and sound.
     */
    public void start(ToolView toolView, EggView eggView, MatchOperation matchOperation)
    {
        mMatchOperation = matchOperation;
        resetToolView(toolView);

        Log.d(LOG_TAG, String.format("Start of (%.3f,%.3f)", eggView.getX(), eggView.getY()));

        // Store the center egg
        mCenterEgg = eggView;

        // Locate the bomb tool view and the bomb effect view
        int eggWidth = mCenterEgg.getWidth();
        int eggHeight = mCenterEgg.getHeight();

        // A fresh TOOL_TYPE_3 view with its count hidden serves as the flying bomb.
        mBomb = new ToolView(ToolView.TOOL_TYPE.TYPE_3, null, mContext);
        mBomb.hideCount(true);
        mBomb.setLayoutParams(new ConstraintLayout.LayoutParams(
                eggWidth * BOMB_SIZE_FACTOR,
                eggHeight * BOMB_SIZE_FACTOR));
        // This is only a placeholder position; the path animation is given every point of the
        // flight.
        mBomb.setX(0);
        mBomb.setY(0);
        mBomb.setVisibility(View.VISIBLE);
        mCallback.onAddView(mBomb);

        // Starts at exactly the center egg's size and position and stays invisible until the
        // flight ends.
        mBombEffect = new BombEffectView(mContext);
        mBombEffect.setLayoutParams(new ConstraintLayout.LayoutParams(mCenterEgg.getWidth(), mCenterEgg.getHeight()));
        mBombEffect.setX(mCenterEgg.getX());
        mBombEffect.setY(mCenterEgg.getY());
        mBombEffect.setVisibility(View.INVISIBLE); // Shown once the bomb path ends
        mCallback.onAddView(mBombEffect);

        // Find the 5x5 range (left top)
        int [] id = mCenterEgg.getIndex();

        // dx and dy are the distances between neighboring cells' reference left-tops, so the path
        // offsets are counted in whole cells.
        float dx = CellData.getRefLeftTop(1, 0)[0] - CellData.getRefLeftTop(0, 0)[0];
        float dy = CellData.getRefLeftTop(0, 1)[1] - CellData.getRefLeftTop(0, 0)[1];

        // Start
        float [] refS = CellData.getRefLeftTop(id[0], id[1]);
        // Each point reads the cell's reference left-top again and shifts it so the bomb is
        // centered on the egg. For a width of 80 that is +40-200=-160 px. The start adds a further
        // three cells left and one cell up.
        refS[0] = refS[0] + eggWidth/2 - eggWidth*BOMB_SIZE_FACTOR/2 - 3.0f*dx;
        refS[1] = refS[1] + eggHeight/2 - eggHeight*BOMB_SIZE_FACTOR/2 - 1.0f*dy;

        // Control 1
        float [] refC1 = CellData.getRefLeftTop(id[0], id[1]);
        refC1[0] = refC1[0] + eggWidth/2 - eggWidth*BOMB_SIZE_FACTOR/2 - 2.0f*dx;
        refC1[1] = refC1[1] + eggHeight/2 - eggHeight*BOMB_SIZE_FACTOR/2 - 2.0f*dy;

        // Control 2
        float [] refC2 = CellData.getRefLeftTop(id[0], id[1]);
        refC2[0] = refC2[0] + eggWidth/2 - eggWidth*BOMB_SIZE_FACTOR/2 - 1.0f*dx;
        refC2[1] = refC2[1] + eggHeight/2 - eggHeight*BOMB_SIZE_FACTOR/2 - 1.0f*dy;

        // End
        float [] refE = CellData.getRefLeftTop(id[0], id[1]);
        // The end leaves the bomb centered on the target cell. The control points at two left and
        // two up, then one left and one up, bend the arc into it.
        refE[0] = refE[0] + eggWidth/2 - eggWidth*BOMB_SIZE_FACTOR/2;
        refE[1] = refE[1] + eggHeight/2 - eggHeight*BOMB_SIZE_FACTOR/2;

        // Set animation arguments
        BezierPathAnimation pathAnimation = new BezierPathAnimation(mBomb, mBezierPathAnimationEvent);
        pathAnimation.start(refS, refC1, refC2, refE);

        Utility.playAudio(mContext, R.raw.effect_n7);
    }

    /**
     * Uses up one tool count and unchecks the tool's view.
     */
    private void resetToolView(ToolView toolView)
    {
        toolView.adjustCount(-1);
        toolView.setChecked(false);
        toolView.invalidate();
    }
}
