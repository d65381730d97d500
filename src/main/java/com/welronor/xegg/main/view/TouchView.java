/*
 * A layout that follows one drag across egg views to collect an ordered path of up to MAX_COUNT
 * distinct eggs, and joins their centres with red lines. setEggViews and setToolView must be
 * called before touches arrive, because the hit tests loop over those arrays. A touch over a tool
 * view is forwarded to that tool; otherwise the egg under the finger is added once. Reaching the
 * limit calls onFinished, while lifting or cancelling earlier runs cancel. The path is cleared
 * only through reset.
 */
package com.welronor.xegg.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchView extends ConstraintLayout {

    private static final String LOG_TAG = "TouchView";

    private static final int MAX_COUNT = 5;

    private Paint mPaint = null;
    private ArrayList<EggView> mList = null;

    private EggView[] mEggViews = null;
    private ToolView[] mToolViews = null;

    private OnEvent mCallback = null;

    public TouchView(Context context) {
        super(context);
        constructor();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mList = new ArrayList<>();

        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only these four actions are handled; any other action skips straight to the final
        // return.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // Tools are hit-tested first, so a touch over a tool is never counted as an egg.
            ToolView toolView = findToolView(event.getRawX(), event.getRawY());
            if (toolView != null) {
                toolView.onTouchEvent(event);
            } else {
                // Once the path is full, later events no longer collect eggs.
                if (mList.size() < MAX_COUNT) {
                    EggView eggView = findEggView(event.getRawX(), event.getRawY());
                    if (eggView != null) {
                        // Duplicates are skipped, so passing back over an egg does not add it
                        // again; the order is the order of first visits.
                        if (!mList.contains(eggView)) {
                            mList.add(eggView);
                        }
                        invalidate();
                    }
                    // The early return skips the UP and CANCEL check below, so a path finished on
                    // this event is not cancelled. onFinished receives the live list.
                    if (mList.size() == MAX_COUNT) {
                        if (mCallback != null) {
                            mCallback.onFinished(mList);
                        }

                        return true;
                    }
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Releasing with fewer than five eggs cancels, but only when a callback is set.
            if (mCallback != null && mList.size() != MAX_COUNT) {
                cancel();
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With fewer than two eggs nothing is drawn. Each neighbouring pair is joined, so three
        // eggs give two lines.
        if (mList.size() > 1) {
            int cnt = 1;
            do {
                // The width and height are halved in integer math, so the centre rounds down for
                // odd sizes.
                float startX = mList.get(cnt - 1).getX() + mList.get(cnt - 1).getWidth() / 2;
                float startY = mList.get(cnt - 1).getY() + mList.get(cnt - 1).getHeight() / 2;

                float stopX = mList.get(cnt).getX() + mList.get(cnt).getWidth() / 2;
                float stopY = mList.get(cnt).getY() + mList.get(cnt).getHeight() / 2;

                Log.d(LOG_TAG, String.format("Draw line from (%.3f,%.3f) to (%.3f,%.3f)", startX, startY, stopX, stopY));

                canvas.drawLine(startX, startY, stopX, stopY, mPaint);

                cnt++;
            } while (cnt < mList.size());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The stroke is 1/40 of the smaller side, so an 800x1200 view gets a 20 px line.
        float width = Math.min(w, h) / 40.0F;
        mPaint.setStrokeWidth(width);

        Log.d(LOG_TAG, "StrokeWidth = " + Float.toString(width));
    }

    public void setEggViews(EggView[] eggViews) {
        mEggViews = eggViews;
    }

    /**
     * The first egg in array order whose bounds contain the point wins; null if none does.
     */
    private EggView findEggView(float x, float y) {
        EggView result = null;
        for (EggView eggView : mEggViews) {
            Rect rect = new Rect((int) eggView.getX(),
                    (int) eggView.getY(),
                    (int) (eggView.getX() + eggView.getWidth()),
                    (int) (eggView.getY() + eggView.getHeight()));

            if (rect.contains((int) x, (int) y)) {
                Log.d(LOG_TAG, String.format("EggView RECT(%d,%d,%d,%d) contains (%.3f,%.3f)", rect.left, rect.top, rect.right, rect.bottom, x, y));
                result = eggView;
                break;
            }
        }
        return result;
    }

    public void reset() {
        mList.clear();

        Log.d(LOG_TAG, "reset()");
    }

    public void setToolView(ToolView[] toolViews) {
        mToolViews = toolViews;
    }

    private ToolView findToolView(float x, float y) {
        ToolView result = null;
        for (ToolView toolView : mToolViews) {
            Rect rect = new Rect((int) toolView.getX(),
                    (int) toolView.getY(),
                    (int) (toolView.getX() + toolView.getWidth()),
                    (int) (toolView.getY() + toolView.getHeight()));

            if (rect.contains((int) x, (int) y)) {
                Log.d(LOG_TAG, String.format("ToolView RECT(%d,%d,%d,%d) contains (%.3f,%.3f)", rect.left, rect.top, rect.right, rect.bottom, x, y));
                result = toolView;
                break;
            }
        }
        return result;
    }

    public void setCallback(OnEvent callback) {
        mCallback = callback;
    }

    /**
     * Unchecks every TYPE_4 tool, then reports the cancel. The path list itself is left as it is.
     */
    private void cancel() {
        for (ToolView toolView : mToolViews) {
            if (toolView.getType() == ToolView.TOOL_TYPE.TYPE_4) {
                toolView.setChecked(false);
                toolView.invalidate();
            }
        }

        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    /**
     * onFinished gets the ordered path once it is full; onCancel follows a release before then.
     */
    public interface OnEvent {
        void onFinished(ArrayList<EggView> path);

        void onCancel();
    }
}
