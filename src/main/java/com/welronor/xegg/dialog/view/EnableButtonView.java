/*
 * Draws a button image chosen by TYPE, fitted and centred in the view, and lays a cross image over
 * it while the button is disabled. setType swaps the base bitmap, setEnable toggles the cross and
 * redraws, and onSizeChanged refits both images to the view. Instances start as DISMISS and
 * disabled, so callers set the type and state after inflation.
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
import android.view.View;

import com.welronor.xegg.R;

public class EnableButtonView extends View {
    public enum TYPE {
        EFFECT, MUSIC, DISMISS
    }

    private Bitmap mSource = null;
    private Bitmap mCross = null;
    private Rect mRectSource = null;
    private Rect mRectCross = null;
    private Rect mRectViewSource = null;
    private Rect mRectViewCross = null;

    private TYPE mType = TYPE.DISMISS;
    private boolean mEnable = false;

    public EnableButtonView(Context context) {
        super(context);
        constructor();
    }

    public EnableButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }


    public EnableButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(21)
    public EnableButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }

    private void constructor() {
        // Starts disabled, so the cross shows until setEnable(true).
        mEnable = false;

        // Set cross bitmap
        mCross = BitmapFactory.decodeResource(getResources(), R.drawable.effect_t19);
        mRectCross = new Rect(0, 0, mCross.getWidth(), mCross.getHeight());
        mRectViewCross = new Rect(0, 0, mCross.getWidth(), mCross.getHeight());

        // Gives mSource and its rects values so onDraw and onSizeChanged have a bitmap before any
        // caller picks a type.
        setType(TYPE.DISMISS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mSource, mRectSource, mRectViewSource, null);
        // The cross is drawn after the base image so it appears on top.
        if(!mEnable)
            canvas.drawBitmap(mCross, mRectCross, mRectViewCross, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fit-centre: the smaller axis ratio scales the bitmap so it fits whole, then the rect is
        // centred. For example, a 100x50 bitmap in a 300x300 view gives ratios 3 and 6, scale 3,
        // size 300x150 and rect (0,75,300,225).
        float ratioW = w / (float)mRectSource.width();
        float ratioH = h / (float)mRectSource.height();
        float ratioMin = Math.min(ratioW, ratioH);
        float width = ratioMin * mRectSource.width();
        float height = ratioMin * mRectSource.height();

        mRectViewSource = new Rect((int)((w - width) / 2.0f), (int)((h - height) / 2.0f),
                (int)((w + width) / 2.0f), (int)((h + height) / 2.0f));

        // The cross is fitted the same way using its own size, so its rect can differ from the
        // base image's.
        ratioW = w / (float)mRectCross.width();
        ratioH = h / (float)mRectCross.height();
        ratioMin = Math.min(ratioW, ratioH);
        width = ratioMin * mRectCross.width();
        height = ratioMin * mRectCross.height();
        mRectViewCross = new Rect((int)((w - width) / 2.0f), (int)((h - height) / 2.0f),
                (int)((w + width) / 2.0f), (int)((h + height) / 2.0f));

        invalidate();
    }

    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Each call decodes a fresh bitmap, and any type not listed falls through to the DISMISS
        // image.
        switch(mType) {
            case EFFECT:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_t24);
                break;
            case MUSIC:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_t23);
                break;
            case DISMISS:
            default:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_t25);
                break;
        }
        return bitmap;
    }

    // Enable: mark not cross, disable: mark cross
    public void setEnable(boolean enable) {
        mEnable = enable;
        invalidate();
    }

    public boolean getEnable() {
        return mEnable;
    }

    public void setType(TYPE type) {
        mType = type;
        mSource = getBitmap();
        mRectSource = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
        // The destination rect stays at the bitmap's natural size until the next onSizeChanged
        // refits it.
        mRectViewSource = new Rect(0, 0, mSource.getWidth(), mSource.getHeight());
    }
}
