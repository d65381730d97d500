/*
 * Draws a lighting sprite turned a quarter turn counterclockwise and placed in the right half of a
 * bitmap twice its width, so the left half stays transparent. The composed bitmap is stretched
 * over the whole view. setGeometry makes the view twice length wide, puts its middle on a given
 * point and rotates it by angle degrees about its center (the default pivot). The visible half
 * therefore runs from that point out to a distance of length in the direction set by angle.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;

public class EyeLightingView extends View {
    private static final String LOG_TAG = "EyeLightingView";
    private Bitmap mBitmapSource = null;
    private Rect mRectSrc = null;
    private Rect mRectDest = null;

    public EyeLightingView(Context context) {
        super(context);
        constructor();
    }

    public EyeLightingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public EyeLightingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EyeLightingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }

    private void constructor() {
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.lighting_t8);
        Matrix matrix = new Matrix();
        // A rotation of -90 degrees is a quarter turn counterclockwise; createBitmap is called
        // with filtering on.
        matrix.postRotate(-90);
        Bitmap tmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // twice as wide, with the rotated image in the right half
        mBitmapSource = Bitmap.createBitmap(tmp.getWidth() * 2, tmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBitmap = new Canvas(mBitmapSource);
        // Drawing at x = tmp width puts the rotated sprite in the right half.
        canvasBitmap.drawBitmap(tmp, tmp.getWidth(), 0.0f, null);

        mRectSrc = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
        // The destination starts at the bitmap's own size and is stretched to the view's size in
        // onSizeChanged.
        mRectDest = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmapSource, mRectSrc, mRectDest, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The destination covers the whole view, so the composed bitmap is scaled to fill it.
        mRectDest.left = 0;
        mRectDest.right = w;
        mRectDest.top = 0;
        mRectDest.bottom = h;
        invalidate();
    }

    public void setGeometry(float[] center, float angle, float length, int width) {
        setLayoutParams(new ConstraintLayout.LayoutParams((int) (length * 2.0f), width));
        // place the view so that its middle lies on center
        float x = center[0] - length;
        // For center (300,200), length 50 and width 20 the view is 100x20 at (250,190); width/2
        // uses integer division, so a width of 21 gives an offset of 10.
        float y = center[1] - width/2;
        setX(x);
        setY(y);
        setRotation(angle);
        Log.d(LOG_TAG, String.format("setGeometry(%.3f) = (%.3f,%.3f) - (%.3f,%d)",
                angle, center[0], center[1], length, width));
    }
}
