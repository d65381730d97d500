/*
 * Renders a game backdrop onto a SurfaceView. A base image with a panel pasted at its top right is
 * built once. Each redraw copies that base, adds a rotated arrow and the score, and fits the
 * result over a full-screen image. Redraws happen when the surface changes, when the arrow
 * direction changes and when the score changes, and each one locks and posts the canvas itself.
 * Surface changes also report the fit scale and origin to an optional listener.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.crashlytics.android.Crashlytics;

public class BackgroundView extends SurfaceView
{
    private static final String LOG_TAG = "BackgroundView";
    /**
     * Composited base image, built once in createBackground; drawView only reads it, so it never
     * holds arrow or score marks.
     */
    private Bitmap                                      mBitmapBackground   = null;
    private boolean                                     mViewInit           = false, mViewRefreshing = false;
    private ARROW_DIRECTION                             mArrowDirection     = ARROW_DIRECTION.TOP_TO_BOTTOM;
    /**
     * Rotation in degrees applied to the arrow image, kept in step with mArrowDirection by
     * setArrowDirection.
     */
    private int                                         mArrowRotateDegree  = 180;
    /**
     * Optional listener; when it is null, surfaceChanged skips the scale report.
     */
    private BackgroundViewInterface.onScaleUpdate       mOnScaleUpdate   = null;
    private TextPaint                                   mPaintScore         = null;
    /**
     * Running total; updateScore adds to it rather than replacing it.
     */
    private int                                         mScore              = 0;
    private SurfaceHolder.Callback                      mSurfaceViewCallback   = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            Log.d(LOG_TAG,"surfaceCreated()");
            mViewInit = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            Log.d(LOG_TAG, String.format("surfaceChanged(%d,%d)", width, height));

            mViewRefreshing = true;
            // lockCanvas returns null when the surface cannot be drawn on. In that case nothing is
            // drawn, the listener is not told, and mViewInit stays false.
            Canvas canvas = holder.lockCanvas(null);
            if (canvas == null) {
                Crashlytics.log("surfaceChanged() -> canvas is null");
            }
            else {
                Rect rectDest = drawView(canvas);
                holder.unlockCanvasAndPost(canvas);
                mViewRefreshing = false;

                // The ratio is the drawn width over the base image width; for example, a 1000 px
                // wide image fitted into 500 px gives 0.5. The origin is the top-left of the
                // fitted area, so together they map base image coordinates to the screen.
                if (mOnScaleUpdate != null) {
                    mOnScaleUpdate.ratio((float)rectDest.width()/(float)mBitmapBackground.getWidth());
                    mOnScaleUpdate.origin(rectDest.left, rectDest.top);
                }
                mViewInit = true;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.d(LOG_TAG, "surfaceDestroyed()");
        }
    };

    public BackgroundView(Context context) {super(context); constructor(context);}
    public BackgroundView(Context context, AttributeSet attrs) {super(context, attrs); constructor(context);}
    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr); constructor(context);}
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes); constructor(context);}

    private void constructor(Context context)
    {
        // Builds mBitmapBackground before registering the callback, since surfaceChanged reads its
        // width.
        createBackground();
        getHolder().addCallback(mSurfaceViewCallback);

        mPaintScore = new TextPaint();
        mPaintScore.setColor(Color.BLACK);
        mPaintScore.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the middle of the text, which drawView
        // places at the panel's centre.
        mPaintScore.setTextAlign(Paint.Align.CENTER);
        mPaintScore.setTextSize(100.0f);
    }

    private void createBackground()
    {
        Bitmap bitmapBaseBackground     = BitmapFactory.decodeResource(getResources(), R.drawable.main_t18);
        Bitmap bitmapScoreBox           = BitmapFactory.decodeResource(getResources(), R.drawable.main_t12);
        Canvas canvas                   = null;
        Rect rectSrc                    = null, rectDest = null;

        // The output has the base image's size, so every fixed pixel position here and in drawView
        // is in base image coordinates.
        mBitmapBackground               = Bitmap.createBitmap(bitmapBaseBackground.getWidth(), bitmapBaseBackground.getHeight(), Bitmap.Config.ARGB_8888);
        canvas                          = new Canvas(mBitmapBackground);

        canvas.drawBitmap(bitmapBaseBackground, 0, 0, null);

        rectSrc = new Rect(0, 0, bitmapScoreBox.getWidth(), bitmapScoreBox.getHeight());
        // The panel image is stretched into x 518 to the right edge and y 0 to 195, whatever its
        // own size.
        rectDest = new Rect(518,0,mBitmapBackground.getWidth(),195);

        canvas.drawBitmap(bitmapScoreBox, rectSrc, rectDest, null);
    }


    /**
     * Draws one full frame onto canvas and returns the screen rectangle the working image was
     * fitted into. Each call decodes and rotates the images anew and draws on a fresh copy of
     * mBitmapBackground, so arrows and scores from earlier frames never build up.
     */
    private Rect drawView(Canvas canvas)
    {
        Bitmap bitmapTemp   = null, bitmapArrow = null, bitmapSrcBackground = null;
        Canvas canvasTemp   = null;
        Rect rectSrc        = null, rectDest    = null;
        Matrix matrix       = null;

        // Copy the background into a working bitmap
        bitmapTemp                  = Bitmap.createBitmap(mBitmapBackground.getWidth(),mBitmapBackground.getHeight(), Bitmap.Config.ARGB_8888);
        canvasTemp                  = new Canvas(bitmapTemp);
        canvasTemp.drawBitmap(mBitmapBackground, 0.0f, 0.0f, null);

        // Draw arrow
        bitmapArrow = BitmapFactory.decodeResource(getResources(), R.drawable.main_t13);
        matrix = new Matrix();
        matrix.postRotate(mArrowRotateDegree);
        // Rotation happens before sizing, so a 90 or 270 degree turn swaps the width and height
        // seen by rectSrc below.
        bitmapArrow = Bitmap.createBitmap(bitmapArrow,0,0,bitmapArrow.getWidth(),bitmapArrow.getHeight(),matrix,true);
        rectSrc  = new Rect(0,0,bitmapArrow.getWidth(),bitmapArrow.getHeight());
        // The rotated arrow is sized by Utility.scaleWithRatio against 130 by 194, then moved 172
        // px right with its width kept.
        rectDest = Utility.scaleWithRatio(rectSrc, 130, 194);
        rectDest.left += 172;
        rectDest.right += 172;

        canvasTemp.drawBitmap(bitmapArrow, rectSrc, rectDest, null);
        // x is the midpoint of 518 and the image width, which is the centre of the panel from
        // createBackground; 130 is the text baseline.
        canvasTemp.drawText(String.format("%d", mScore),(mBitmapBackground.getWidth()+518)/2,130,mPaintScore);

        // Draw full screen
        bitmapSrcBackground = BitmapFactory.decodeResource(getResources(), R.drawable.background_t17);
        rectSrc  = new Rect(0,0,bitmapSrcBackground.getWidth(),bitmapSrcBackground.getHeight());
        // This backdrop is stretched to the whole canvas without keeping its proportions, and it
        // is drawn first so that the fitted image lies on top of it.
        rectDest = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
        canvas.drawBitmap(bitmapSrcBackground, rectSrc, rectDest, null);

        // Draw bitmap with ratio
        rectSrc  = new Rect(0,0,bitmapTemp.getWidth(),bitmapTemp.getHeight() - 162);
        // Only the top of the working image is used, with its bottom 162 rows cut off, and that
        // source is sized by scaleWithRatio against the canvas size.
        rectDest = Utility.scaleWithRatio(rectSrc, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bitmapTemp, rectSrc, rectDest, null);


        Log.d(LOG_TAG,String.format("%d,%d,%d,%d -> %d,%d,%d,%d",rectSrc.left, rectSrc.top, rectSrc.right, rectSrc.bottom, rectDest.left, rectDest.top, rectDest.right, rectDest.bottom));

        // surfaceChanged derives the scale and origin it reports from this rectangle.
        return rectDest;
    }

    public void setArrowDirection(ARROW_DIRECTION direction)
    {
        // Each direction maps to an arrow rotation: bottom-to-top 0, left-to-right 90,
        // top-to-bottom 180, right-to-left 270 degrees.
        switch (direction) {
            case LEFT_TO_RIGHT:     mArrowDirection = direction; mArrowRotateDegree=90; break;
            case RIGHT_TO_LEFT:     mArrowDirection = direction; mArrowRotateDegree=270; break;
            case TOP_TO_BOTTOM:     mArrowDirection = direction; mArrowRotateDegree=180; break;
            case BOTTOM_TO_TOP:     mArrowDirection = direction; mArrowRotateDegree=0; break;
            default:                mArrowDirection = ARROW_DIRECTION.TOP_TO_BOTTOM; mArrowRotateDegree=180; break;
        }

        // Redraws at once; if the surface is not ready, the new direction is only stored and
        // appears with the next surfaceChanged draw.
        Canvas canvas = getHolder().lockCanvas(null);
        if (canvas == null) {
            Crashlytics.log("setArrowDirection() -> canvas is null");
        }
        else {
            drawView(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void setOnScaleUpdateListener(BackgroundViewInterface.onScaleUpdate onScaleUpdate)
    {
        this.mOnScaleUpdate = onScaleUpdate;
    }

    public ARROW_DIRECTION getArrowDirection()
    {
        return mArrowDirection;
    }

    public enum ARROW_DIRECTION
    {
        TOP_TO_BOTTOM,
        LEFT_TO_RIGHT,
        BOTTOM_TO_TOP,
        RIGHT_TO_LEFT
    }

    public void updateScore(int score)
    {
        // Adds a delta: with mScore 10, updateScore(5) shows 15, and a negative value subtracts.
        mScore = mScore + score;
        Canvas canvas = getHolder().lockCanvas(null);
        if (canvas == null) {
            Crashlytics.log("setArrowDirection() -> canvas is null");
        }
        else {
            drawView(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public int getScore()
    {
        return mScore;
    }
}
