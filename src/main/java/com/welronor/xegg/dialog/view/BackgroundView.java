/*
 * Draws one background bitmap scaled to the view's width with its aspect ratio kept. It also
 * offers a static aspect ratio that ScoreBoardDialog uses to size its window. Each view decodes
 * the bitmap once in its constructor, and the destination rectangle starts at bitmap size and is
 * rescaled on every size change.
 */
package com.welronor.xegg.dialog.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;

public class BackgroundView extends View {
    private static final float BTN_QUIT_REGION = 0.188f;
    private static final float BTN_CONTROL_REGION = 0.094f;
    private static final String LOG_TAG = "Background";
    private Bitmap mSource = null;
    private Rect mRectSrc = null;
    private Rect mRectView = null;

    public BackgroundView(Context context) {
        super(context);
        constructor();
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public BackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(21)
    public BackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }


    private void constructor() {
        // mRectSrc always covers the full bitmap; only mRectView changes with the view size.
        mSource = BitmapFactory.decodeResource(getResources(), R.drawable.background_t26);
        mRectSrc = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
        // Set initial size of view
        mRectView = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mSource, mRectSrc, mRectView, null);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Scales from the current destination width rather than the bitmap width, so repeated size
        // changes build on the last one. For example, a 400x300 bitmap in an 800-wide view gives
        // ratio 2 and an 800x600 rect. The view's height plays no part.
        float ratio = width / (float)mRectView.width();
        Log.d(LOG_TAG, String.format("Original mRectView = %d,%d,%d,%d", mRectView.left, mRectView.top, mRectView.right, mRectView.bottom));
        mRectView.right *= ratio;
        mRectView.bottom *= ratio;

        invalidate();
        Log.d(LOG_TAG, String.format("onSizeChanged(%d,%d -> %d,%d) = (%.3f) = (%d,%d,%d,%d)",
                oldWidth, oldHeight, width, height, ratio, mRectView.left, mRectView.top, mRectView.right, mRectView.bottom));
    }

    public static float getAspectRatio(Context context) {
        // Decodes the bitmap again on each call, so it works without any view instance.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_t26);
        Log.d(LOG_TAG, String.format("Bitmap size = %d,%d", bitmap.getWidth(), bitmap.getHeight()));
        // Widens by BTN_QUIT_REGION and heightens by that plus BTN_CONTROL_REGION. For example,
        // 400x300 gives 475.2/384.6, about 1.236.
        float width = bitmap.getWidth() * (1.000f + BTN_QUIT_REGION);
        float height = bitmap.getHeight() * (1.000f + BTN_QUIT_REGION + BTN_CONTROL_REGION);
        return width / height;
    }
}
