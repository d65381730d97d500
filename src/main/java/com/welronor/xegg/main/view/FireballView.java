/*
 * Draws one effect bitmap turned to face the way a shot travels between two grid cells, and works
 * out where such a shot ends. reDrawSource pads the resource into a transparent square and rotates
 * it according to mDirection. setPos stores the start and end cells and the direction the caller
 * passes, then rebuilds the bitmap and invalidates. onSizeChanged derives the destination rect
 * from the source rect through Utility.scaleWithRatio, and onDraw paints the bitmap into it. The
 * static createFireball extends a start cell to the end of its row or column through a Boundary
 * callback.
 */
package com.welronor.xegg.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;

import org.jetbrains.annotations.NotNull;

public class FireballView extends View {

    private static final String LOG_TAG = "FireballView";

    public enum DIRECTION {
        FIXED,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
    }

    private Bitmap mBitmapSource = null;
    private Rect mRectSrc = null;
    private Rect mRectDest = null;

    private int[] mPosStartCell = new int[2];
    private int[] mPosEndCell = new int[2];

    private DIRECTION mDirection = DIRECTION.FIXED;

    public FireballView(Context context) {
        super(context);
        constructor();
    }

    public FireballView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public FireballView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FireballView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor();
    }

    /**
     * Both cells start at (0,0), so checkDirection here always yields FIXED and the first bitmap
     * is not rotated. The rects must be built after reDrawSource because they read mBitmapSource's
     * size.
     */
    private void constructor() {

        mPosStartCell[0] = 0;
        mPosStartCell[1] = 0;

        mPosEndCell[0] = 0;
        mPosEndCell[1] = 0;

        mDirection = checkDirection();

        reDrawSource();

        // The source rect covers the whole padded square, whose side is the larger of the
        // resource's width and height.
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

        // Only the source rect and the new view size feed the destination rect, which onDraw uses
        // on the next pass.
        mRectDest = Utility.scaleWithRatio(mRectSrc, w, h);

        invalidate();
    }

    /**
     * The values are copied into the view's own arrays, so later changes to the caller's arrays
     * have no effect. The direction is taken as given and is not checked against the cells.
     */
    public void setPos(int[] start, int[] end, DIRECTION direction) {
        mPosStartCell[0] = start[0];
        mPosStartCell[1] = start[1];

        mPosEndCell[0] = end[0];
        mPosEndCell[1] = end[1];

        Log.d(LOG_TAG, String.format("(%d,%d) -> (%d,%d)", mPosStartCell[0], mPosStartCell[1], mPosEndCell[0], mPosEndCell[1]));

        mDirection = direction;

        // mRectSrc keeps its old size, which only matches because the rotated square stays the same
        // size for multiples of 90 degrees.
        reDrawSource();
        invalidate();
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes the stored cell.
     */
    public int[] getPosStart() {
        return mPosStartCell;
    }

    public int[] getPosEnd() {
        return mPosEndCell;
    }

    /**
     * Index 0 is compared as the column and index 1 as the row. For example, (3,5) to (3,1) keeps
     * the column and lowers the row, so it gives TOP. Identical cells and diagonal moves both fall
     * to FIXED.
     */
    private DIRECTION checkDirection() {
        DIRECTION direction;

        if (mPosStartCell[0] == mPosEndCell[0] && mPosStartCell[1] == mPosEndCell[1]) {
            direction = DIRECTION.FIXED;
        } else if (mPosStartCell[0] == mPosEndCell[0] && mPosStartCell[1] > mPosEndCell[1]) {
            direction = DIRECTION.TOP;
        } else if (mPosStartCell[0] == mPosEndCell[0] && mPosStartCell[1] < mPosEndCell[1]) {
            direction = DIRECTION.BOTTOM;
        } else if (mPosStartCell[0] > mPosEndCell[0] && mPosStartCell[1] == mPosEndCell[1]) {
            direction = DIRECTION.LEFT;
        } else if (mPosStartCell[0] < mPosEndCell[0] && mPosStartCell[1] == mPosEndCell[1]) {
            direction = DIRECTION.RIGHT;
        } else {
            direction = DIRECTION.FIXED;
        }

        return direction;
    }

    public DIRECTION getDirection() {
        return mDirection;
    }

    private void reDrawSource() {
        int degree = 0;
        // BOTTOM and FIXED keep 0 degrees, so the resource's own orientation is the one used for
        // downward travel.
        switch (mDirection) {
            case RIGHT:
                degree = -90;
                break;
            case LEFT:
                degree = 90;
                break;
            case TOP:
                degree = 180;
                break;
            default:
                break;
        }

        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.effect_t6);
        // Padding to a square keeps the rotated result the same size for every quarter turn. For
        // example, a 40x100 image becomes 100x100 with a 30 px transparent margin on each side.
        int length = Math.max(temp.getWidth(), temp.getHeight());

        Bitmap fireball = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fireball);

        Paint paint = new Paint();
        paint.setColor(0x00000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        // These offsets centre the image in the square; integer division drops the half pixel when
        // the difference is odd.
        int left = (canvas.getWidth() - temp.getWidth()) / 2;
        int top = (canvas.getHeight() - temp.getHeight()) / 2;

        canvas.drawBitmap(temp, left, top, null);

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        // The filter flag smooths the rotated pixels. For multiples of 90 degrees the result stays
        // length by length.
        mBitmapSource = Bitmap.createBitmap(fireball, 0, 0, length, length, matrix, true);
    }

    /**
     * Returns {startX, startY, endX, endY}, or null when the boundary has no range for the row or
     * column. LEFT and RIGHT replace only the end x, and TOP and BOTTOM replace only the end y.
     * For example, start (2,4) going RIGHT with boundary.x(4) = {0,6} gives {2,4,6,4}. FIXED
     * returns the start cell as both ends.
     */
    public static int[] createFireball(int[] startIdx, DIRECTION direction, @NotNull Boundary boundary) {
        int[] index = new int[4];
        int[] idxStart = new int[2];
        int[] idxEnd = new int[2];

        idxStart[0] = startIdx[0];
        idxStart[1] = startIdx[1];

        idxEnd[0] = startIdx[0];
        idxEnd[1] = startIdx[1];

        switch (direction) {
            case LEFT: {
                int[] range = boundary.x(idxStart[1]);
                if (range == null) {
                    return null;
                }
                idxEnd[0] = range[0];
                break;
            }
            case RIGHT: {
                int[] range = boundary.x(idxStart[1]);
                if (range == null) {
                    return null;
                }
                idxEnd[0] = range[1];
                break;
            }
            case TOP: {
                int[] range = boundary.y(idxStart[0]);
                if (range == null) {
                    return null;
                }
                idxEnd[1] = range[0];
                break;
            }
            case BOTTOM: {
                int[] range = boundary.y(idxStart[0]);
                if (range == null) {
                    return null;
                }
                idxEnd[1] = range[1];
                break;
            }
            default:
                break;
        }

        index[0] = idxStart[0];
        index[1] = idxStart[1];
        index[2] = idxEnd[0];
        index[3] = idxEnd[1];

        return index;
    }

    /**
     * x(y) gives a row's range, where index 0 is used as the left end and index 1 as the right
     * end. y(x) gives a column's range, top then bottom. Null means no range.
     */
    public interface Boundary {
        int[] x(int y);

        int[] y(int x);
    }
}
