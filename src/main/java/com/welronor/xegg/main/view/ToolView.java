/*
 * A tappable tool button that draws one of six bitmaps chosen by TOOL_TYPE, with an optional check
 * overlay and a count drawn in its top-right corner. prepareBitmap composes the source and, when
 * checked, the overlay into mBitmapFinal. setChecked, adjustCount and hideCount rebuild that
 * bitmap and redraw. A press darkens the image through a colour filter on mPaint, and a release
 * that follows a press reports the view through OnEvent.onSelected. onSizeChanged fits the image
 * into the largest centred square.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welronor.xegg.BuildConfig;
import com.welronor.xegg.R;

public class ToolView extends View {

    private static final String LOG_TAG = "ToolView";

    public enum TOOL_TYPE {
        TYPE_1,
        TYPE_2,
        TYPE_3,
        TYPE_4,
        TYPE_5,
        TYPE_6,
    }

    private static final float TEXT_SIZE = 24;

    private Bitmap mBitmapSource = null;
    private Rect mRectSrc = null;
    private Rect mRectDest = null;

    private Paint mPaint = null;
    private PorterDuffColorFilter mColorFilter = null;

    private TOOL_TYPE mType = TOOL_TYPE.TYPE_1;

    private int mCount = 0;
    private TextPaint mPaintCount = null;

    private Bitmap mBitmapFinal = null;
    private boolean mChecked = false;

    private boolean mTouchDown = false;

    private OnEvent mCallback = null;

    private boolean mHideCount = false;

    public ToolView(TOOL_TYPE type, @Nullable OnEvent onEvent, Context context) {
        super(context);
        constructor(type, onEvent);
    }

    public ToolView(TOOL_TYPE type, @Nullable OnEvent onEvent, Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor(type, onEvent);
    }

    public ToolView(TOOL_TYPE type, @Nullable OnEvent onEvent, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(type, onEvent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolView(TOOL_TYPE type, @Nullable OnEvent onEvent, Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(type, onEvent);
    }

    /**
     * mType must be set before getBitmap, which picks the resource from it. The rects in turn need
     * the decoded bitmap.
     */
    private void constructor(TOOL_TYPE type, OnEvent onEvent) {
        mCallback = onEvent;
        mType = type;

        mBitmapSource = getBitmap();

        mRectSrc = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());
        mRectDest = new Rect(0, 0, mBitmapSource.getWidth(), mBitmapSource.getHeight());

        // The starting count depends on the build type: 10 for debug, 99 for verification, and 0
        // for release or any other value.
        switch (BuildConfig.BUILD_TYPE) {
            case "release":
                mCount = 0;
                break;
            case "debug":
                mCount = 10;
                break;
            case "verification":
                mCount = 99;
                break;
            default:
                mCount = 0;
                break;
        }

        mPaint = new Paint();
        // Semi-transparent black with SRC_ATOP darkens only the drawn pixels of the image and
        // leaves transparent areas transparent.
        mColorFilter = new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

        mPaintCount = new TextPaint();
        mPaintCount.setColor(Color.BLACK);
        mPaintCount.setAntiAlias(true);
        mPaintCount.setTextSize(TEXT_SIZE);
        mPaintCount.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Right alignment lets onDraw anchor the number's right edge at 95% of the width.
        mPaintCount.setTextAlign(Paint.Align.RIGHT);

        prepareBitmap();
    }

    private Bitmap getBitmap() {
        Bitmap bitmap;
        int resourceId;

        switch (mType) {
            case TYPE_1:
                resourceId = R.drawable.tool_1;
                break;
            case TYPE_2:
                resourceId = R.drawable.tool_2;
                break;
            case TYPE_3:
                resourceId = R.drawable.tool_3;
                break;
            case TYPE_4:
                resourceId = R.drawable.tool_4;
                break;
            case TYPE_5:
                resourceId = R.drawable.tool_5;
                break;
            case TYPE_6:
                resourceId = R.drawable.tool_6;
                break;
            default:
                resourceId = R.drawable.tool_1;
                break;
        }

        bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                mPaint.setColorFilter(mColorFilter);
                invalidate();
                break;
            // There is no break here, so UP falls into CANCEL and clears the pressed look after
            // notifying. onSelected fires only if a DOWN was seen first.
            case MotionEvent.ACTION_UP:
                if (mTouchDown) {
                    if (mCallback != null) {
                        mCallback.onSelected(this);
                    }
                }
            case MotionEvent.ACTION_CANCEL:
                mTouchDown = false;
                mPaint.setColorFilter(null);
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmapFinal, mRectSrc, mRectDest, mPaint);

        if (!mHideCount) {
            // The count is drawn straight onto the view canvas each frame, not into mBitmapFinal.
            // Its baseline sits at y = TEXT_SIZE.
            canvas.drawText(String.format("%d", mCount), (float) (canvas.getWidth() * 0.95), TEXT_SIZE, mPaintCount);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, w=200 and h=120 give a 120 px square from (40,0) to (160,120). The image is
        // scaled into that square whatever its own aspect ratio.
        int length = Math.min(w, h);

        mRectDest.left = (w - length) / 2;
        mRectDest.right = mRectDest.left + length;
        mRectDest.top = (h - length) / 2;
        mRectDest.bottom = mRectDest.top + length;

        invalidate();
    }

    /**
     * Returns the internal source-bounds rect itself, not a copy.
     */
    public Rect getImageRect() {
        return mRectSrc;
    }

    /**
     * The offset may be negative, and nothing here stops the count from going below zero.
     */
    public void adjustCount(int offset) {
        mCount += offset;

        prepareBitmap();

        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Each call allocates a new bitmap. The check overlay is inset by 12.5% on every side, so an
     * 80x80 source gets it at (10,10,70,70).
     */
    private void prepareBitmap() {
        mBitmapFinal = Bitmap.createBitmap(mBitmapSource.getWidth(), mBitmapSource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapFinal);

        canvas.drawBitmap(mBitmapSource, 0, 0, null);

        if (mChecked) {
            Bitmap check = BitmapFactory.decodeResource(getResources(), R.drawable.effect_t10);

            Rect src = new Rect(0, 0, check.getWidth(), check.getHeight());
            Rect dest = new Rect((int) (canvas.getWidth() * 0.125F),
                    (int) (canvas.getHeight() * 0.125F),
                    (int) (canvas.getWidth() * 0.875F),
                    (int) (canvas.getHeight() * 0.875F));

            canvas.drawBitmap(check, src, dest, null);
        }
    }

    public void setChecked(boolean checked) {
        mChecked = checked;

        prepareBitmap();

        invalidate();
    }

    public boolean getChecked() {
        return mChecked;
    }

    public TOOL_TYPE getType() {
        return mType;
    }

    public void hideCount(boolean hide) {
        mHideCount = hide;

        prepareBitmap();

        invalidate();
    }

    /**
     * Called on a release that follows a press on the view, with the view itself.
     */
    public interface OnEvent {
        void onSelected(ToolView view);
    }
}
