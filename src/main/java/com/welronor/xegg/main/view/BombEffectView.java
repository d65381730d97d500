/*
 * Shows one effect image stretched to fill the whole view. The bitmap is decoded once at
 * construction. onSizeChanged resizes the destination rectangle to the view's bounds and
 * invalidates, and onDraw then copies the full source into that rectangle.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.welronor.xegg.R;

public class BombEffectView extends View
{
    private Bitmap  mBitmapSource   = null;
    private Rect    mRectSrc        = null, mRectDest = null;

    public BombEffectView(Context context) {super(context); constructor();}
    public BombEffectView(Context context, @Nullable AttributeSet attrs) {super(context, attrs); constructor();}
    public BombEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr); constructor();}
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)    public BombEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes); constructor();}

    private void constructor()
    {
        mBitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.effect_t7);
        mRectSrc = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
        // The destination starts at the image's own size, so a draw before onSizeChanged shows the
        // image unscaled at the top left.
        mRectDest = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(mBitmapSource, mRectSrc, mRectDest, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        mRectDest.left = 0;
        // The destination covers the whole view, so the image is stretched without keeping its
        // proportions; invalidate makes onDraw use the new size.
        mRectDest.right = w;
        mRectDest.top = 0;
        mRectDest.bottom = h;
        invalidate();
    }
}
