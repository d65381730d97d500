package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.Utility;
import com.welronor.xegg.main.view.EggView;

import org.jetbrains.annotations.Nullable;

/**
 * Slides two neighbouring eggs toward each other's position, then swaps their indices.
 */
public class SwapEggAnimation
{
    private static final String LOG_TAG = "SwapEggAnimation";

    /**
     * Define the callback interface for finished event
     */
    public interface OnEvent
    {
        void onFinished(EggView eggViewA, EggView eggViewB);
    }

    /**
     * Define the move direction
     */
    private enum DIRECTION
    {
        INVALID,
        LEFT_2_RIGHT,
        RIGHT_2_LEFT,
        TOP_2_BOTTOM,
        BOTTOM_2_TOP
    }

    /**
     * Define the moving duration for the entire distance of two view
     */
    private static final int DURATION = 125;

    /**
     * define the new audio reference if any
     */
    public static final int NULL_AUDIO = -1;
    private int mAudioResId = NULL_AUDIO;

    /**
     * Container of the original view
     */
    private EggView[] mEggViews = new EggView[2];

    /**
     * Local context
     */
    private Context mContext = null;

    /**
     * Define the moving direction
     */
    private DIRECTION mDirection = DIRECTION.INVALID;

    /**
     * Calculated distance between two egg
     */
    private float mDistance = 0.0f;

    /**
     * Callback interface
     */
    private OnEvent mCallback = null;

    /**
     * Specify how the animation update himself
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        // Shared by the one animator built in start(). Calling start() a second time would compute
        // deltas from the old value of 1.
        private float mLastValue = 0.0f;

        @Override
        public void onAnimationUpdate(ValueAnimator value)
        {
            float val = (float)value.getAnimatedValue();

            //Calculate the offset of the move
            float newOffset = (val - mLastValue) * mDistance;
            mLastValue = val;

            //Check the move direction
            switch (mDirection)
            {
                case LEFT_2_RIGHT:
                    mEggViews[0].setX(mEggViews[0].getX() + newOffset);
                    mEggViews[1].setX(mEggViews[1].getX() - newOffset);
                    break;

                case RIGHT_2_LEFT:
                    mEggViews[0].setX(mEggViews[0].getX() - newOffset);
                    mEggViews[1].setX(mEggViews[1].getX() + newOffset);
                    break;

                case TOP_2_BOTTOM:
                    mEggViews[0].setY(mEggViews[0].getY() + newOffset);
                    mEggViews[1].setY(mEggViews[1].getY() - newOffset);
                    break;

                case BOTTOM_2_TOP:
                    mEggViews[0].setY(mEggViews[0].getY() - newOffset);
                    mEggViews[1].setY(mEggViews[1].getY() + newOffset);
                    break;
            }
        }
    };

    /**
     * Define how the animation interact with external
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animator)
        {

        }

        @Override
        public void onAnimationEnd(Animator animator)
        {
            processEnd();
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

    /**
     * Process the swap when the animation finished
     */
    private void processEnd()
    {
        //Swap two eggs
        int[] indexA = mEggViews[0].getIndex();
        int[] indexB = mEggViews[1].getIndex();

        //=== Assign new id ===
        mEggViews[0].setIndex(indexB[0], indexB[1]);
        mEggViews[1].setIndex(indexA[0], indexA[1]);

        //=== check callback ===
        if (null != mCallback)
        {
            mCallback.onFinished(mEggViews[0], mEggViews[1]);
        }
    }

    /**
     * Main public constructor
     * @param context Activity context
     * @param eggA First egg view reference
     * @param eggB Second egg view reference
     * @param event Finish callback reference
     */
    public SwapEggAnimation(Context context, EggView eggA, EggView eggB, @Nullable OnEvent event, int audioRef)
    {
        mContext = context;
        mCallback = event;
        mAudioResId = audioRef;
        mEggViews[0] = eggA;
        mEggViews[1] = eggB;

        //Get move direction
        int[] indexA = eggA.getIndex();
        int[] indexB = eggB.getIndex();

        //Check on vertical
        if ((indexA[0] == indexB[0]))
        {
            if (indexA[1] > indexB[1]) mDirection = DIRECTION.BOTTOM_2_TOP;
            if (indexA[1] < indexB[1]) mDirection = DIRECTION.TOP_2_BOTTOM;
        }
        //Check on horizontal
        if (indexA[1] == indexB[1])
        {
            if (indexA[0] > indexB[0]) mDirection = DIRECTION.RIGHT_2_LEFT;
            if (indexA[0] < indexB[0]) mDirection = DIRECTION.LEFT_2_RIGHT;
        }

        //Calculate the distance between two eggs
        float deltaX = eggA.getX() - eggB.getX();
        float deltaY = eggA.getY() - eggB.getY();
        // Straight-line pixel gap measured at construction, so both views have to be at their
        // final positions already.
        mDistance = (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Main public function to start the move
     */
    public void start()
    {
        ValueAnimator distanceAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        distanceAnimator.addUpdateListener(mAnimatorUpdateListener);
        distanceAnimator.addListener(mAnimatorListener);
        distanceAnimator.setInterpolator(new LinearInterpolator());
        distanceAnimator.setDuration(DURATION);
        distanceAnimator.start();

        if (NULL_AUDIO != mAudioResId)
        {
            Utility.playAudio(mContext, mAudioResId);
        }
    }
}
