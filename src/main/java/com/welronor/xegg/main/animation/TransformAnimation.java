/*
 * Shows a short cloud effect on a list of eggs before revealing their own types. The constructor
 * records each egg's current type and switches the egg to EFFECT_CLOUD straight away. start()
 * plays a sound and runs a 100 ms linear animator from 0 to 1; once progress passes 0.7, every egg
 * gets its recorded type back. The end listener sets the types once more and passes the same list
 * to onFinish.
 */
package com.welronor.xegg.main.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;
import java.util.HashMap;

public class TransformAnimation
{
    private static final String LOG_TAG = "TransformAnimation";

    /**
     * Animation length in milliseconds; with the 0.7 threshold, eggs show their own type again
     * after about 70 ms.
     */
    private static final int DURATION = 100;

    private OnEvent mCallback = null;
    private ArrayList<EggView> mList = null;
    /**
     * Type each egg had before the cloud effect, restored during and at the end of the animation.
     */
    private HashMap<EggView, EggView.EGG_TYPE> mTargetType = null;
    private Context mContext = null;

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener()
    {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            //get animation progress
            float currentAngle = (float)valueAnimator.getAnimatedValue();

            for (EggView eggView : mList)
            {
                // Once progress passes 0.7, each frame sets the recorded type again; repeating
                // this on later frames gives the same result.
                if (currentAngle > 0.7f)
                {
                    eggView.setType(mTargetType.get(eggView));
                    eggView.invalidate();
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

        @Override
        public void onAnimationEnd(Animator animator)
        {
            // Set the types again here so they are restored even if no frame passed 0.7.
            for (EggView eggView : mList)
            {
                eggView.setType(mTargetType.get(eggView));
                eggView.invalidate();
            }

            if (null != mCallback) mCallback.onFinish(mList);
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

    public interface OnEvent
    {
        void onFinish(ArrayList<EggView> list);
    }

    public TransformAnimation(Context context, ArrayList<EggView> list, OnEvent onEvent)
    {
        // Stores the caller's list itself, so onFinish hands back that same list.
        mList = list;
        mCallback = onEvent;
        mContext = context;

        mTargetType = new HashMap<EggView, EggView.EGG_TYPE>();

        for (EggView eggView : mList)
        {
            // Record the type before overwriting it with EFFECT_CLOUD; the cloud shows as soon as
            // the object is built, before start() is called.
            mTargetType.put(eggView, eggView.getType());
            eggView.setType(EggView.EGG_TYPE.EFFECT_CLOUD);
            eggView.invalidate();
        }
    }

    public void start()
    {
        ValueAnimator distanceAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        distanceAnimator.addUpdateListener(mAnimatorUpdateListener);
        distanceAnimator.addListener(mAnimatorListener);
        distanceAnimator.setInterpolator(new LinearInterpolator());
        distanceAnimator.setDuration(DURATION);
        distanceAnimator.start();

        Utility.playAudio(mContext, R.raw.effect_n3);
    }
}
