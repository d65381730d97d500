/*
 * Converts a plain egg of type A to H into its matching eye type and plays a transform animation.
 * When the egg converts, one tool use is consumed. For any other type, the tool is only unchecked.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.util.Log;

import com.welronor.xegg.main.animation.TransformAnimation;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;

public class Tool6Effect {
    private static final String LOG_TAG = "Tool6Effect";

    private ToolView mToolView = null;
    private Context mContext = null;

    public Tool6Effect (Context context, ToolView view) {
        mToolView = view;
        mContext = context;
    }

    /**
     * Each plain type maps one-to-one to its eye type; only one egg is animated per call.
     */
    public void start(EggView eggView) {
        ArrayList<EggView> viewList = new ArrayList<>();

        switch (eggView.getType()) {
            case TYPE_A:
                eggView.setType(EggView.EGG_TYPE.EYE_A);
                break;
            case TYPE_B:
                eggView.setType(EggView.EGG_TYPE.EYE_B);
                break;
            case TYPE_C:
                eggView.setType(EggView.EGG_TYPE.EYE_C);
                break;
            case TYPE_D:
                eggView.setType(EggView.EGG_TYPE.EYE_D);
                break;
            case TYPE_E:
                eggView.setType(EggView.EGG_TYPE.EYE_E);
                break;
            case TYPE_F:
                eggView.setType(EggView.EGG_TYPE.EYE_F);
                break;
            case TYPE_G:
                eggView.setType(EggView.EGG_TYPE.EYE_G);
                break;
            case TYPE_H:
                eggView.setType(EggView.EGG_TYPE.EYE_H);
                break;
            // Non-plain eggs leave the tool's count unchanged and skip the animation, but the tool
            // is still unchecked.
            default:
                mToolView.setChecked(false);
                mToolView.invalidate();
                return;
        }

        viewList.add(eggView);
        // The animation is given a null third argument and starts immediately.
        new TransformAnimation(mContext, viewList, null).start();
        resetToolView();

        Log.d(LOG_TAG, "start");
    }

    /**
     * Decrements the tool count by one, unchecks it and redraws it; called only after a successful
     * conversion.
     */
    private void resetToolView() {
        mToolView.adjustCount(-1);
        mToolView.setChecked(false);
        mToolView.invalidate();
    }
}
