/*
 * Runs a two-egg swap. setTarget1 and then setTarget2 each record the chosen egg's size and
 * center, add it to mSelectList and enlarge it. When the second egg's zoom ends, both eggs are
 * drawn as double-size clouds around their saved centers and shrunk. Then the swapped types are
 * applied, the original geometry is restored and OnEvent.onFinish receives the selection. The
 * size, center and target-type maps are keyed by EggView and shared by the setters and both
 * animation handlers, so setTarget1 must run before setTarget2.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Effects for tool 2
 * </P>
 * **/
public class Tool2Effect
{
    /**
     * Callbacks to the owner: onBring2TopView is called for each egg as it is selected, before it
     * is enlarged, and onFinish receives mSelectList once both eggs hold their swapped types at
     * their original size.
     */
    public interface OnEvent
    {
        void onFinish(ArrayList<EggView> views);
        void onBring2TopView(View view);
    }

    private static final String LOG_TAG = "Tool2Effect";

    private Context mContext = null;
    private ToolView mToolView = null;

    // Store original params
    private HashMap<EggView, Integer> mHashOrgWidth = null;
    private HashMap<EggView, Integer> mHashOrgHeight = null;
    /**
     * Centers are kept instead of left-top corners so the cloud stage can double an egg's size
     * around the same point and the final stage can place it back.
     */
    private HashMap<EggView, Float> mHashOrgCenterX = null;
    private HashMap<EggView, Float> mHashOrgCenterY = null;

    // Store selected eggs
    private ArrayList<EggView> mSelectList = null;
    // Stored pair swap egg type
    private HashMap<EggView, EggView.EGG_TYPE> mHashTargetType = null;

    // Callback
    private OnEvent mCallback = null;


    /**
     * Runs when the second egg's enlarge zoom ends. It computes the swap, turns both eggs into
     * double-size clouds and starts the shrinking zoom.
     */
    private ZoomInAnimation.OnEvent mZoomInAnimationEvent = new ZoomInAnimation.OnEvent()
    {
        // Final stage after the cloud zoom: applies the swapped types and puts each egg back at
        // its recorded size and position.
        private ZoomInAnimation.OnEvent mZoomInAnimationEventCloud = new ZoomInAnimation.OnEvent()
        {
            @Override
            public void onFinish(ArrayList<View> views)
            {
                Log.d(LOG_TAG, String.format("Select 1 = (%.3f, %.3f, %d, %d)",
                                             views.get(0).getX(), views.get(0).getY(),
                                             views.get(0).getWidth(), views.get(0).getHeight()));
                Log.d(LOG_TAG, String.format("Select 2 = (%.3f, %.3f, %d, %d)",
                                             views.get(1).getX(), views.get(1).getY(),
                                             views.get(1).getWidth(), views.get(1).getHeight()));
                // The casts expect the views to be the two EggViews, first and second, from the
                // zoom list built in the outer handler.
                EggView [] eggViews = new EggView[] {
                        (EggView)views.get(0),
                        (EggView)views.get(1)
                };

                // Each egg takes the type its partner had before the cloud replaced both types.
                eggViews[0].setType(mHashTargetType.get(eggViews[0]));
                eggViews[1].setType(mHashTargetType.get(eggViews[1]));

                // Restore original size and position
                for (EggView eggView : eggViews)
                {
                    eggView.setLayoutParams(
                            new ConstraintLayout.LayoutParams(mHashOrgWidth.get(eggView),
                                                              mHashOrgHeight.get(eggView)));
                    // Uses the same integer halving as the recorded center. For x=100 and width 81
                    // the center is 100+40=140, so x returns to 140-40=100.
                    eggView.setX(mHashOrgCenterX.get(eggView) - mHashOrgWidth.get(eggView)/2);
                    eggView.setY(mHashOrgCenterY.get(eggView) - mHashOrgHeight.get(eggView)/2);
                    eggView.invalidate();
                }

                // Unlike the setters, this path checks the callback for null.
                if (mCallback != null)
                {
                    mCallback.onFinish(mSelectList);
                }
            }
        };

        @Override
        public void onFinish(ArrayList<View> views)
        {
            for (EggView eggView : mSelectList)
            {
                Log.d(LOG_TAG, String.format("Select %d (%d,%d) = (%.3f, %.3f, %d, %d)",
                                             mSelectList.indexOf(eggView),
                                             eggView.getIndex()[0], eggView.getIndex()[1],
                                             eggView.getX(), eggView.getY(),
                                             eggView.getWidth(), eggView.getHeight()));
            }

            EggView [] eggViews = new EggView[] {
                    mSelectList.get(0),
                    mSelectList.get(1)
            };

            // The types are read before either egg is set to EFFECT_CLOUD, which would otherwise
            // overwrite them. If the first egg is TYPE_A and the second TYPE_C, the first maps to
            // TYPE_C and the second to TYPE_A.
            mHashTargetType.put(eggViews[0], eggViews[1].getType());
            mHashTargetType.put(eggViews[1], eggViews[0].getType());

            // Use cloud picture
            ArrayList<View> zoomList = new ArrayList<>();

            for (EggView eggView : eggViews)
            {
                // While the cloud shows, the eggs' real future types exist only in
                // mHashTargetType.
                eggView.setType(EggView.EGG_TYPE.EFFECT_CLOUD);

                // Doubles the size around the saved center. For width 80 and center x 140, the
                // cloud is 160 wide at x=140-80=60, so it spans 60 to 220, still centered on 140.
                eggView.setLayoutParams(new ConstraintLayout.LayoutParams(2*mHashOrgWidth.get(eggView),
                                                                          2*mHashOrgHeight.get(eggView)));
                eggView.setX(mHashOrgCenterX.get(eggView) - mHashOrgWidth.get(eggView));
                eggView.setY(mHashOrgCenterY.get(eggView) - mHashOrgHeight.get(eggView));

                Log.d(LOG_TAG, String.format(
                              "Set %d (%d,%d) = (%.3f, %.3f, %.3f, %.3f, %d, %d)",
                        mSelectList.indexOf(eggView),
                        eggView.getIndex()[0], eggView.getIndex()[1],
                        mHashOrgCenterX.get(eggView), mHashOrgCenterY.get(eggView),
                        mHashOrgCenterX.get(eggView) - mHashOrgWidth.get(eggView),
                        mHashOrgCenterY.get(eggView) - mHashOrgHeight.get(eggView),
                        2*mHashOrgWidth.get(eggView),
                        2*mHashOrgHeight.get(eggView)));

                eggView.invalidate();

                zoomList.add(eggView);
            }

            // The arguments 1.0 and 0.5 match those reset() uses to shrink the eggs, and the cloud
            // handler then restores the exact original layout.
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(zoomList,
                    mZoomInAnimationEventCloud, 1.0f, 0.5f);
            zoomInAnimation.start();
        }

    };

    public Tool2Effect(Context context, ToolView toolView, OnEvent callback)
    {
        mContext = context;
        mToolView = toolView;
        mHashOrgWidth = new HashMap<>();
        mHashOrgHeight = new HashMap<>();
        mSelectList = new ArrayList<>();
        mHashTargetType = new HashMap<>();
        mHashOrgCenterX = new HashMap<>();
        mHashOrgCenterY = new HashMap<>();
        mCallback = callback;
    }

    /**
     * Records the first egg's original geometry and starts its enlarge zoom with no listener, so
     * nothing further happens until setTarget2 supplies the second egg.
     */
    public void setTarget1(EggView eggView)
    {
        mHashOrgWidth.put(eggView, eggView.getWidth());
        mHashOrgHeight.put(eggView, eggView.getHeight());
        // getWidth()/2 is integer division, so a width of 81 adds 40, not 40.5.
        mHashOrgCenterX.put(eggView, eggView.getX() + eggView.getWidth()/2);
        mHashOrgCenterY.put(eggView, eggView.getY() + eggView.getHeight()/2);

        mSelectList.add(eggView);

        // The callback is used without a null check, so a non-null callback is required here.
        mCallback.onBring2TopView(eggView);

        // Enlarge the select eggs
        ArrayList<View> zoomList = new ArrayList<>();
        zoomList.add(eggView);
        ZoomInAnimation zoomInAnimation = new ZoomInAnimation(zoomList, null, 1.0f, 2.0f);
        zoomInAnimation.start();

        Log.d(LOG_TAG, String.format("setTarget1(%d,%d) - (%d,%d) : (%.3f,%.3f)",
                                     eggView.getIndex()[0], eggView.getIndex()[1],
                                     eggView.getWidth(), eggView.getHeight(),
                                     mHashOrgCenterX.get(eggView), mHashOrgCenterY.get(eggView)));
    }

    /**
     * Adds a second, different egg and returns true; its zoom listener drives the swap. Choosing
     * an egg already in mSelectList instead unchecks the tool view and returns false, and neither
     * the list nor the maps change.
     */
    public boolean setTarget2(EggView eggView)
    {
        boolean ret = false;

        if (!mSelectList.contains(eggView))
        {
            // For the second one

            mHashOrgWidth.put(eggView, eggView.getWidth());
            mHashOrgHeight.put(eggView, eggView.getHeight());
            mHashOrgCenterX.put(eggView, eggView.getX() + eggView.getWidth()/2);
            mHashOrgCenterY.put(eggView, eggView.getY() + eggView.getHeight()/2);

            mSelectList.add(eggView);

            mCallback.onBring2TopView(eggView);

            ArrayList<View> zoomList = new ArrayList<>();
            zoomList.add(eggView);
            ZoomInAnimation zoomInAnimation = new ZoomInAnimation(
                          zoomList, mZoomInAnimationEvent, 1.0f, 2.0f);
            zoomInAnimation.start();

            ret = true;

            Log.d(LOG_TAG, String.format("setTarget2(%d,%d) - (%d,%d) : (%.3f,%.3f)",
                                         eggView.getIndex()[0], eggView.getIndex()[1],
                                         eggView.getWidth(), eggView.getHeight(),
                                         mHashOrgCenterX.get(eggView), mHashOrgCenterY.get(eggView)));
        }
        else
        {
            // For canceling

            mToolView.setChecked(false);
            mToolView.invalidate();
        }

        return ret;
    }

    /**
     * Consumes one use of the tool by lowering the tool view's count by one and unchecking it,
     * then plays the tool's sound.
     */
    public void start()
    {
        resetToolView();

        Log.d(LOG_TAG, "start");

        Utility.playAudio(mContext, R.raw.effect_n3);
    }

    private void resetToolView()
    {
        mToolView.adjustCount(-1);
        mToolView.setChecked(false);
        mToolView.invalidate();
    }

    /**
     * Shrinks every egg currently in mSelectList with the same 1.0 and 0.5 arguments the cloud
     * stage uses. It leaves mSelectList and the stored maps untouched.
     */
    public void reset()
    {
        // Shrink the select egg
        ArrayList<View> zoomList = new ArrayList<>();
        for (EggView eggView : mSelectList)
        {
            zoomList.add(eggView);
        }
        ZoomInAnimation zoomInAnimation = new ZoomInAnimation(zoomList, null, 1.0f, 0.5f);
        zoomInAnimation.start();
    }
}
