/*
 * Slides fireball views across the board, each in its own direction, from its start cell to its
 * end cell. The constructor turns each non-FIXED view's start and end cells into a pixel distance
 * through CellData.getRefLeftTop and keeps the largest. start() runs one linear animator over that
 * largest distance, lasting 100 ms per cell of the longest row or column move. Every frame moves
 * each view by that frame's pixel increment until its own distance is used up. onFinish fires when
 * the animator ends.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.view.FireballView;

import java.util.ArrayList;
import java.util.HashMap;

public class FireballAnimation {

    private static final String LOG_TAG = "FireballAnimation";
    /**
     * Milliseconds per cell of travel; getDuration multiplies the largest cell delta by it.
     */
    private static final int DURATION_STEP = 100;

    //-----------------------------------------------------------------
    // Callback Interface
    //-----------------------------------------------------------------
    public interface OnEvent {
        void onFinish();
    }

    //-----------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------
    private OnEvent mCallback = null;
    private ArrayList<FireballView> mList = null;
    /**
     * Animated value seen on the previous frame; frames move views by the difference, so it is
     * reset to 0 before each run.
     */
    private float mLastValue = 0;
    /**
     * Remaining pixel distance per moving view; a view with no entry, either FIXED or already
     * arrived, is not moved.
     */
    private HashMap<FireballView, Float> mMapDistance = null;
    /**
     * Largest starting distance, used as the animator's end value so that the longest path is
     * fully covered.
     */
    private float mMaxDistance = 0;

    //-----------------------------------------------------------------
    // Animation Listener and Methods
    //-----------------------------------------------------------------
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();

            // The animated value is the pixel distance covered so far by every fireball, so the
            // difference from the last frame is how far each one moves now; for example, values 40
            // then 52 give a 12 px step.
            float dValue = value - mLastValue;
            mLastValue = value;

            for (FireballView view: mList){
                Float distance = mMapDistance.get(view);
                // No entry means the view is FIXED or has already reached its end.
                if (distance == null) continue;
                // The last step is cut to the remaining distance, so a fireball stops on its end.
                float step = Math.min(dValue, distance);

                // Direction picks the axis and sign; the whole distance is applied along that one
                // axis.
                switch(view.getDirection()){
                    case LEFT:
                        view.setX(view.getX() - step);
                        break;
                    case RIGHT:
                        view.setX(view.getX() + step);
                        break;
                    case TOP:
                        view.setY(view.getY() - step);
                        break;
                    case BOTTOM:
                        view.setY(view.getY() + step);
                        break;
                    default:
                        mMapDistance.remove(view);
                        break;
                }
                // Update distance
                mMapDistance.remove(view);
                distance -= step;
                // Only a positive remainder is put back, so a view whose distance reaches 0 drops
                // out of the map and later frames skip it; for example, 5 px left and a 12 px
                // frame give a 5 px step and remove the view.
                if (distance > 0) mMapDistance.put(view, distance);
            }
        }
    };

    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mCallback != null) mCallback.onFinish();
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
    public FireballAnimation(OnEvent onEvent, ArrayList<FireballView> list){
        mCallback = onEvent;
        mList = list;
        assignMapDistance();
    }

    //-----------------------------------------------------------------
    // Start
    //-----------------------------------------------------------------
    public void start(){
        // Check if any action is needed.
        int duration = getDuration();
        Log.d(LOG_TAG, "Duration = " + Integer.toString(duration));
        // A duration of 0 means no view changes cell; then no animator is built and onFinish is
        // not called.
        if (duration > 0){
            mLastValue = 0;
            // All fireballs share this one value range and so move at the same pixel speed;
            // shorter paths finish earlier and stop.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mLastValue, mMaxDistance);
            valueAnimator.addUpdateListener(mAnimatorUpdateListener);
            valueAnimator.addListener(mAnimatorListener);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

    //-----------------------------------------------------------------
    // Private Functions
    //-----------------------------------------------------------------
    private int getDuration(){
        // Takes, over all views including FIXED ones, the largest column or row change between
        // start and end cells and converts it to milliseconds; for example, a move from (1,2) to
        // (4,2) gives 3 cells, so 300 ms.
        int max = 0;
        for (FireballView view: mList){
            // Get PosStart and PosEnd
            int[] posStart = view.getPosStart();
            int[] posEnd = view.getPosEnd();
            // Compare with max
            if (Math.abs(posStart[0] - posEnd[0]) > max) max = Math.abs(posStart[0] - posEnd[0]);
            if (Math.abs(posStart[1] - posEnd[1]) > max) max = Math.abs(posStart[1] - posEnd[1]);
        }
        return max * DURATION_STEP;
    }

    @SuppressWarnings({"SuspiciousNameCombination", "JavaDoc"})
    private void assignMapDistance(){
        mMapDistance = new HashMap<>();
        mMaxDistance = 0;
        for (FireballView view: mList){
            // FIXED views get no entry, so the update listener never moves them.
            if (view.getDirection() == FireballView.DIRECTION.FIXED) continue;
            int[] posStartMap = view.getPosStart();
            int[] posEndMap = view.getPosEnd();
            Log.d(LOG_TAG, String.format("assignMapDistance from %d,%d to %d,%d",
                    posStartMap[0], posStartMap[1], posEndMap[0], posEndMap[1]));
            float[] posStartPix = CellData.getRefLeftTop(posStartMap[0], posStartMap[1]);
            float[] posEndPix = CellData.getRefLeftTop(posEndMap[0], posEndMap[1]);
            Log.d(LOG_TAG, String.format("assignMapDistance from %.3f,%.3f to %.3f,%.3f",
                    posStartPix[0], posStartPix[1], posEndPix[0], posEndPix[1]));
            // Straight-line pixel distance; for example, corners 150 px apart horizontally and 0
            // vertically give 150.
            float distance =(float) Math.sqrt((posStartPix[0] - posEndPix[0]) * (posStartPix[0] - posEndPix[0])
                    + (posStartPix[1] - posEndPix[1]) * (posStartPix[1] - posEndPix[1]));
            mMapDistance.put(view, distance);
            if (distance > mMaxDistance) mMaxDistance = distance;
        }
    }
}
