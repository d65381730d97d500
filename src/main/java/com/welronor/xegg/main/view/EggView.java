/*
 * Shows one square game tile (an egg, a monster in one of three looks, an eye, a coin or an effect
 * sprite) as a cached bitmap drawn inside a centered square image rect. setType stores the type,
 * works out its letter class and rebuilds the bitmap, and onSizeChanged recomputes the rect and
 * rebuilds it again, so the cached bitmap always has the rect's exact size. Touches become select
 * and move callbacks in raw screen coordinates through OnEvent. The two invalidate overloads arm
 * listeners that fire once and are then cleared. The grid indices are kept for callers and drawn
 * as a debug label outside release builds.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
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

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;

public class EggView extends View {
    private static final String LOG_TAG = "EggView";
    /**
     * Starting and fallback side length of the image rect, so a bitmap can be built before the
     * view has a size; Bitmap.createBitmap rejects a zero width or height.
     */
    private static final int INIT_SIZE = 10;
    public static final int EGG_TYPE_CNT_INIT = 5;
    public static final int EGG_TYPE_CNT_200 = 6;
    public static final int EGG_TYPE_CNT_500 = 7;
    public static final int EGG_TYPE_CNT_1000 = 8;
    public static final int SCORE_EGG_TYPE_F = 200;
    public static final int SCORE_EGG_TYPE_G = 500;
    public static final int SCORE_EGG_TYPE_H = 1000;
    private Bitmap mBitmapSource = null;
    /**
     * The square area, in view coordinates, where the cached bitmap is drawn; onSizeChanged resets
     * it and getImageRect hands out this same instance.
     */
    private Rect mRectDest = new Rect(0, 0, INIT_SIZE, INIT_SIZE);
    private EGG_TYPE mType = EGG_TYPE.TYPE_A;
    private Paint mPaint = null;
    private PorterDuffColorFilter mColorFilter = null;
    private OnEvent mOnEvent = null;
    /**
     * A value of -1 means no gesture is under way; a move or select callback is only made while a
     * touch-down position is recorded.
     */
    private float mTouchDownX = -1.0f, mTouchDownY = -1.0f;
    /**
     * Grid position of this tile, shown by the debug label and returned by getIndex.
     */
    private int mIdX = 0, mIdY = 0;
    /**
     * Listener that fires once, on the next size change after invalidate(OnSizeChanged), and is
     * then cleared.
     */
    private OnSizeChanged mSizeChangedEvent = null;
    private EGG_TYPE_CLASS mTypeClass = EGG_TYPE_CLASS.A;
    /**
     * Only stored and returned here; this class never reads the value itself.
     */
    private MONSTER_DIRECTION mMonsterDirection = MONSTER_DIRECTION.NONE;
    private TextPaint mTextPaint = null;
    /**
     * Listener that fires once, after the next draw that follows invalidate(OnDraw), and is then
     * cleared.
     */
    private OnDraw mDrawEvent = null;

    public EggView(EGG_TYPE type, int idx, int idy, Context context) {
        super(context);
        constructor(type, idx, idy);
    }

    public EggView(EGG_TYPE type, int idx, int idy, Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor(type, idx, idy);
    }

    public EggView(EGG_TYPE type, int idx, int idy, Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(type, idx, idy);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EggView(EGG_TYPE type, int idx, int idy, Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(type, idx, idy);
    }

    /**
     * setType runs first and already builds the bitmap at the initial 10x10 rect; onSizeChanged
     * rebuilds it at the real size later.
     */
    private void constructor(EGG_TYPE type, int idx, int idy) {
        setType(type);
        setIndex(idx, idy);

        mPaint = new Paint();
        mColorFilter = new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);

        // for text
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(12.0f);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Right alignment makes the debug label drawn at (width, height) end at the bottom-right
        // corner, with its baseline on the bottom edge.
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Maps the current type to a drawable id and loads it fitted to the image rect's size. The
     * three looks of a monster letter share one drawable, eggs may use a screen-specific image,
     * and any unlisted type falls back to egg_a. The caller owns the result and recycles it after
     * compositing.
     */
    private Bitmap getBitmap() {
        int resId;
        switch (mType) {
            case TYPE_A:
            case TYPE_B:
            case TYPE_C:
            case TYPE_D:
            case TYPE_E:
            case TYPE_F:
            case TYPE_G:
            case TYPE_H:
                resId = getEggBitmap(mType);
                break;
            case MONSTER_A:
            case MONSTER_A2:
            case MONSTER_A3:
                resId = R.drawable.monster_a;
                break;
            case MONSTER_B:
            case MONSTER_B2:
            case MONSTER_B3:
                resId = R.drawable.monster_b;
                break;
            case MONSTER_C:
            case MONSTER_C2:
            case MONSTER_C3:
                resId = R.drawable.monster_c;
                break;
            case MONSTER_D:
            case MONSTER_D2:
            case MONSTER_D3:
                resId = R.drawable.monster_d;
                break;
            case MONSTER_E:
            case MONSTER_E2:
            case MONSTER_E3:
                resId = R.drawable.monster_e;
                break;
            case MONSTER_F:
            case MONSTER_F2:
            case MONSTER_F3:
                resId = R.drawable.monster_f;
                break;
            case MONSTER_G:
            case MONSTER_G2:
            case MONSTER_G3:
                resId = R.drawable.monster_g;
                break;
            case MONSTER_H:
            case MONSTER_H2:
            case MONSTER_H3:
                resId = R.drawable.monster_h;
                break;
            case COIN:
                resId = R.drawable.coin_t11;
                break;
            case EYE_A:
                resId = R.drawable.eye_a5;
                break;
            case EYE_B:
                resId = R.drawable.eye_b5;
                break;
            case EYE_C:
                resId = R.drawable.eye_c5;
                break;
            case EYE_D:
                resId = R.drawable.eye_d5;
                break;
            case EYE_E:
                resId = R.drawable.eye_e5;
                break;
            case EYE_F:
                resId = R.drawable.eye_f5;
                break;
            case EYE_G:
                resId = R.drawable.eye_g5;
                break;
            case EYE_H:
                resId = R.drawable.eye_h5;
                break;
            case EFFECT_CLOUD:
                resId = R.drawable.effect_t3;
                break;
            case EFFECT_1:
                resId = R.drawable.effect_t1;
                break;
            case EFFECT_2:
                resId = R.drawable.effect_t2;
                break;
            case EFFECT_FIREBALL:
                resId = R.drawable.fireball_t9;
                break;
            case EFFECT_EXPLOSION:
                resId = R.drawable.effect_t14;
                break;
            case EFFECT_COMBUSTION:
                resId = R.drawable.effect_t15;
                break;
            case EFFECT_GAME_OVER:
                resId = R.drawable.effect_t16;
                break;
            default:
                resId = R.drawable.egg_a;
        }
        return Utility.getFitSizeBitmap(getContext(), resId, mRectDest.width(), mRectDest.height());
    }

    /**
     * The bitmap is drawn unscaled at the image rect's corner, so it must already match the rect's
     * size; createBitmap keeps that true after each resize or type change.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmapSource, mRectDest.left, mRectDest.top, mPaint);
        // The debug label is left out of release builds.
        if (!Utility.isRelease())
            canvas.drawText(String.format("%d,%d", mIdX, mIdY), canvas.getWidth(), canvas.getHeight(), mTextPaint);

        // Clearing the listener after the call keeps later redraws from firing it again.
        if (mDrawEvent != null) {
            mDrawEvent.onDraw();
            mDrawEvent = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image rect is the largest square that fits, centered; for w=120, h=100 the size is
        // 100, so left=10, right=110, top=0, bottom=100.
        int size = Math.min(w, h);
        if (size > 0) {
            mRectDest.left = (w - size) / 2;
            mRectDest.right = mRectDest.left + size;
            mRectDest.top = (h - size) / 2;
            mRectDest.bottom = mRectDest.top + size;
        } else {
            // A zero-sized view falls back to the 10x10 rect so that createBitmap still has a
            // positive size.
            mRectDest.left = 0;
            mRectDest.right = INIT_SIZE;
            mRectDest.top = 0;
            mRectDest.bottom = INIT_SIZE;
        }

        // The bitmap is rebuilt before the redraw is requested, so onDraw never draws a bitmap of
        // the old size.
        createBitmap();
        invalidate();

        if (mSizeChangedEvent != null) {
            // The listener gets the new image-rect size, not the view size, and is cleared so it
            // runs only once.
            mSizeChangedEvent.onSizeChanged(this, mRectDest.right - mRectDest.left, mRectDest.bottom - mRectDest.top);
            mSizeChangedEvent = null;
        }
    }

    /**
     * Returns the live rect, so a caller that changes it also moves where onDraw draws the bitmap.
     */
    public Rect getImageRect() {
        return mRectDest;
    }

    public EGG_TYPE getType() {
        return mType;
    }

    /**
     * Stores the type, sets its letter class and rebuilds the bitmap at the current rect size. An
     * egg, its three monster looks and its eye all share one class. Effects, the coin and every
     * other type fall to OTHERS.
     */
    public void setType(EGG_TYPE type) {
        mType = type;
        switch (type) {
            case TYPE_A:
            case MONSTER_A:
            case MONSTER_A2:
            case MONSTER_A3:
            case EYE_A:
                mTypeClass = EGG_TYPE_CLASS.A;
                break;
            case TYPE_B:
            case MONSTER_B:
            case MONSTER_B2:
            case MONSTER_B3:
            case EYE_B:
                mTypeClass = EGG_TYPE_CLASS.B;
                break;
            case TYPE_C:
            case MONSTER_C:
            case MONSTER_C2:
            case MONSTER_C3:
            case EYE_C:
                mTypeClass = EGG_TYPE_CLASS.C;
                break;
            case TYPE_D:
            case MONSTER_D:
            case MONSTER_D2:
            case MONSTER_D3:
            case EYE_D:
                mTypeClass = EGG_TYPE_CLASS.D;
                break;
            case TYPE_E:
            case MONSTER_E:
            case MONSTER_E2:
            case MONSTER_E3:
            case EYE_E:
                mTypeClass = EGG_TYPE_CLASS.E;
                break;
            case TYPE_F:
            case MONSTER_F:
            case MONSTER_F2:
            case MONSTER_F3:
            case EYE_F:
                mTypeClass = EGG_TYPE_CLASS.F;
                break;
            case TYPE_G:
            case MONSTER_G:
            case MONSTER_G2:
            case MONSTER_G3:
            case EYE_G:
                mTypeClass = EGG_TYPE_CLASS.G;
                break;
            case TYPE_H:
            case MONSTER_H:
            case MONSTER_H2:
            case MONSTER_H3:
            case EYE_H:
                mTypeClass = EGG_TYPE_CLASS.H;
                break;
            case EFFECT_1:
            case EFFECT_2:
            case EFFECT_CLOUD:
            default:
                mTypeClass = EGG_TYPE_CLASS.OTHERS;
                break;
        }
        createBitmap();
    }

    public void setMonsterDirection(MONSTER_DIRECTION direction) {
        mMonsterDirection = direction;
    }

    public MONSTER_DIRECTION getMonsterDirection() {
        return mMonsterDirection;
    }

    /**
     * Always returns true so the view keeps the whole gesture and gets the MOVE and UP events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getRawX();
                mTouchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A select is reported only if the gesture is still open; after it the touch-down
                // position is cleared until the next DOWN.
                if (mOnEvent != null && mTouchDownX >= 0.0f && mTouchDownY >= 0.0f) {
                    mOnEvent.onSelect(mTouchDownX, mTouchDownY, event.getRawX(), event.getRawY());
                    mTouchDownX = -1.0f;
                    mTouchDownY = -1.0f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOnEvent != null && mTouchDownX >= 0.0f && mTouchDownY >= 0.0f) {
                    // onMove may run many times while it returns false; once it returns true the
                    // gesture is closed, so no later move or the UP produces another callback.
                    if (mOnEvent.onMove(mTouchDownX, mTouchDownY, event.getRawX(), event.getRawY())) {
                        mTouchDownX = -1.0f;
                        mTouchDownY = -1.0f;
                    }
                }
                break;
        }
        return true;
    }

    public void setOnEvent(OnEvent onEvent) {
        mOnEvent = onEvent;
    }

    /**
     * Returns a new array, so changing it leaves the stored indices unchanged.
     */
    public int[] getIndex() {
        return new int[]{mIdX, mIdY};
    }

    public void setIndex(int idx, int idy) {
        mIdX = idx;
        mIdY = idy;
    }

    /**
     * Only arms the listener; it fires from onSizeChanged on the next size change, not on the
     * redraw requested here. A listener that has not fired yet is replaced.
     */
    public void invalidate(OnSizeChanged listener) {
        mSizeChangedEvent = listener;
        invalidate();
    }

    /**
     * The listener runs inside the next onDraw, after the bitmap is drawn, and replaces any
     * listener that has not fired yet.
     */
    public void invalidate(OnDraw onDraw) {
        mDrawEvent = onDraw;
        invalidate();

    }

    public EGG_TYPE_CLASS getTypeClass() {
        return mTypeClass;
    }

    /**
     * Frees the old bitmap and composes a new ARGB_8888 one the size of the image rect. For a
     * second-look monster it stretches background_t4 over the whole area and draws the monster on
     * top. For a third-look monster it draws the monster first and then background_t19 over the
     * bottom half. Every other type draws just its sprite. Each loaded source bitmap is recycled
     * once it has been drawn.
     */
    private void createBitmap() {
        if (mBitmapSource != null) {
            // The field is set to null after recycle so that a recycled bitmap is not left in it.
            mBitmapSource.recycle();
            mBitmapSource = null;
        }
        Bitmap monster;
        Bitmap background;
        Canvas canvas;
        // Target rect at the origin, because coordinates on the new bitmap's canvas start at (0,0)
        // whatever the image rect's offset in the view is.
        Rect rect = new Rect(0, 0, mRectDest.width(), mRectDest.height());

        switch (mType) {
            case MONSTER_A2:
            case MONSTER_B2:
            case MONSTER_C2:
            case MONSTER_D2:
            case MONSTER_E2:
            case MONSTER_F2:
            case MONSTER_G2:
            case MONSTER_H2:
                monster = getBitmap();
                background = Utility.getFitSizeBitmap(getContext(), R.drawable.background_t4, mRectDest.width(), mRectDest.height());
                mBitmapSource = Bitmap.createBitmap(mRectDest.width(), mRectDest.height(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(mBitmapSource);
                canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), rect, null);
                background.recycle();
                canvas.drawBitmap(monster, new Rect(0, 0, monster.getWidth(), monster.getHeight()), rect, null);
                monster.recycle();
                break;
            case MONSTER_A3:
            case MONSTER_B3:
            case MONSTER_C3:
            case MONSTER_D3:
            case MONSTER_E3:
            case MONSTER_F3:
            case MONSTER_G3:
            case MONSTER_H3:
                monster = getBitmap();
                background = Utility.getFitSizeBitmap(getContext(), R.drawable.background_t19, mRectDest.width(), mRectDest.height());
                mBitmapSource = Bitmap.createBitmap(mRectDest.width(), mRectDest.height(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(mBitmapSource);
                canvas.drawBitmap(monster, new Rect(0, 0, monster.getWidth(), monster.getHeight()), rect, null);
                monster.recycle();
                // Drawn after the monster, so it covers the monster's lower half; for a 100x100
                // rect the destination is (0,50)-(100,100).
                canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, mRectDest.height() / 2, mRectDest.width(), mRectDest.height()), null);
                background.recycle();
                break;
            default:
                monster = getBitmap();
                mBitmapSource = Bitmap.createBitmap(mRectDest.width(), mRectDest.height(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(mBitmapSource);
                canvas.drawBitmap(monster, new Rect(0, 0, monster.getWidth(), monster.getHeight()), rect, null);
                monster.recycle();
        }
    }

    /**
     * Returns the drawable id for an egg letter. An alternate image is used only when the screen
     * height is exactly 1280 and the width exactly 800, and any type other than TYPE_A..TYPE_H
     * returns egg_a.
     */
    private int getEggBitmap(EGG_TYPE type) {
        int resId = R.drawable.egg_a;
        switch (type) {
            case TYPE_A:
                resId = R.drawable.egg_a;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_a_1280_800;
                }
                break;
            case TYPE_B:
                resId = R.drawable.egg_b;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_b_1280_800;
                }
                break;
            case TYPE_C:
                resId = R.drawable.egg_c;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_c_1280_800;
                }
                break;
            case TYPE_D:
                resId = R.drawable.egg_d;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_d_1280_800;
                }
                break;
            case TYPE_E:
                resId = R.drawable.egg_e;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_e_1280_800;
                }
                break;
            case TYPE_F:
                resId = R.drawable.egg_f;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_f_1280_800;
                }
                break;
            case TYPE_G:
                resId = R.drawable.egg_g;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_g_1280_800;
                }
                break;
            case TYPE_H:
                resId = R.drawable.egg_h;
                if (Utility.SCREEN_HEIGHT == 1280 && Utility.SCREEN_WIDTH == 800) {
                    resId = R.drawable.egg_h_1280_800;
                }
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Every MONSTER_x, MONSTER_x2 and MONSTER_x3 uses the same drawable; the suffix only changes
     * how createBitmap composes it.
     */
    public enum EGG_TYPE {
        TYPE_A,
        TYPE_B,
        TYPE_C,
        TYPE_D,
        TYPE_E,
        TYPE_F,
        TYPE_G,
        TYPE_H,
        EFFECT_1,
        EFFECT_2,
        EFFECT_CLOUD,
        MONSTER_A,
        MONSTER_B,
        MONSTER_C,
        MONSTER_D,
        MONSTER_E,
        MONSTER_F,
        MONSTER_G,
        MONSTER_H,
        EYE_A,
        EYE_B,
        EYE_C,
        EYE_D,
        EYE_E,
        EYE_F,
        EYE_G,
        EYE_H,
        MONSTER_A2,
        MONSTER_B2,
        MONSTER_C2,
        MONSTER_D2,
        MONSTER_E2,
        MONSTER_F2,
        MONSTER_G2,
        MONSTER_H2,
        COIN,
        MONSTER_A3,
        MONSTER_B3,
        MONSTER_C3,
        MONSTER_D3,
        MONSTER_E3,
        MONSTER_F3,
        MONSTER_G3,
        MONSTER_H3,
        EFFECT_FIREBALL,
        EFFECT_EXPLOSION,
        EFFECT_COMBUSTION,
        EFFECT_GAME_OVER
    }

    /**
     * Letter shared by an egg, its monsters and its eye, as set by setType; OTHERS covers every
     * other type.
     */
    public enum EGG_TYPE_CLASS {
        A,
        B,
        C,
        D,
        E,
        F,
        G,
        H,
        OTHERS
    }

    public enum MONSTER_DIRECTION {
        NONE,
        HORIZONTAL,
        VERTICAL,
        SHAPE,
    }

    /**
     * In both callbacks old is the raw screen position of the touch-down and new is the current
     * raw position.
     */
    public interface OnEvent {
        void onSelect(float oldX, float oldY, float newX, float newY);

        // returning true resets the touch-down position
        boolean onMove(float oldX, float oldY, float newX, float newY);
    }

    public interface OnSizeChanged {
        /**
         * target is the view that changed size; w and h are the size of its image rect.
         */
        void onSizeChanged(EggView target, int w, int h);
    }

    public interface OnDraw {
        void onDraw();
    }

}
