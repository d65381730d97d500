/*
 * Shows one fixed effect bitmap stretched over the whole view. The bitmap is decoded once at
 * construction. onSizeChanged sets the destination rect to the full view size without keeping the
 * aspect ratio, and onDraw paints the entire source into it.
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

public class LightingView extends View {

    private Bitmap mBitmapSource = null;
    private Rect mRectSrc = null;
    private Rect mRectDest = null;

    public LightingView(Context context) {
        super(context);
        constructor();
    }

    public LightingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public LightingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LightingView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }

    /**
     * Until the first size change, the destination matches the bitmap's own size at the origin.
     */
    private void constructor() {
        mBitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.lighting_t5);

        mRectSrc = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
        mRectDest = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmapSource, mRectSrc, mRectDest, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rect is changed in place to span the full view, so a 64x64 source drawn in a 300x100
        // view is stretched unevenly.
        mRectDest.left = 0;
        mRectDest.right = w;
        mRectDest.top = 0;
        mRectDest.bottom = h;

        invalidate();
    }
}
