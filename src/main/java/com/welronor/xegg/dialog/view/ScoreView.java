/*
 * Draws a score as centred black text over a background bitmap. setScore stores the value and
 * redraws, and onSizeChanged sets the bitmap's box and the text size from the view's size.
 */
package com.welronor.xegg.dialog.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;

public class ScoreView extends View {
    private static final String LOG_TAG = "ScoreView";
    private Bitmap mSource = null;
    private Rect mRectSrc = null;
    private Rect mRectView = null;
    private int mScore = 0;
    private TextPaint mPaintScore = null;

    public ScoreView(Context context) {
        super(context);
        constructor();
    }

    public ScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(21)
    public ScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }

    private void constructor() {
        mSource = BitmapFactory.decodeResource(getResources(), R.drawable.main_t12);
        mRectSrc = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
        mRectView = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
        mPaintScore = new TextPaint();
        mPaintScore.setColor(Color.BLACK);
        mPaintScore.setAntiAlias(true);
        mPaintScore.setTextAlign(Paint.Align.CENTER);
        // Used only until onSizeChanged sets the size from the view height.
        mPaintScore.setTextSize(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mSource, mRectSrc, mRectView, null);
        // Uses integer arithmetic: x is the box centre, and the text baseline sits at two-thirds
        // of top plus bottom. For example, a 200x100 view gives box (10,0,190,100), x 100 and
        // baseline 66.
        canvas.drawText(String.format("%d", mScore), (mRectView.left + mRectView.right) / 2, (mRectView.top + mRectView.bottom) * 2 / 3, mPaintScore);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The bitmap box is inset 5% horizontally on each side and fills the full height, so the
        // bitmap is stretched. Text size is half the height, so a height of 100 gives 50.
        mRectView = new Rect(w *  5 / 100, 0, w * 95 / 100, h);
        mPaintScore.setTextSize(h / 2);

        Log.d(LOG_TAG, String.format("onSizeChanged():%d,%d,%d,%d", mRectView.left, mRectView.top, mRectView.right, mRectView.bottom));

        // forced to redraw
        invalidate();
    }

    public void setScore(int score) {
        // May be called before layout; the value is drawn once the view has a size.
        mScore = score;
        invalidate();
    }
}
