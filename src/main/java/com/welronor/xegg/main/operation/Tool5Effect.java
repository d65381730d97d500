/*
 * Turns a selected plain egg into its monster form, zooms it in, then shoots fireballs from its
 * neighbouring cells and finally queues matches around it. The constructor records the egg's size
 * and position, and start() swaps its type and launches the zoom. When the zoom ends, fireball
 * views are added through the OnEvent callback and animated. When the fireballs end, they are
 * removed and the egg's geometry and plain type are restored. The resulting size change builds the
 * match list and hands it to the MatchOperation supplied to start(). Board layout, egg lookup and
 * view adding and removing all go through OnEvent.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;

import com.welronor.xegg.R;
import com.welronor.xegg.Utility;
import com.welronor.xegg.main.animation.FireballAnimation;
import com.welronor.xegg.main.animation.ZoomInAnimation;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.FireballView;
import com.welronor.xegg.main.view.ToolView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class Tool5Effect {
    private static final String LOG_TAG = "Tool5Effect";

    private ToolView mToolView = null;
    private EggView mEggView = null;
    private Context mContext = null;
    private OnEvent mCallback = null;

    /**
     * Geometry captured in the constructor and written back in the fireball onFinish, undoing the
     * changes made to the egg during the effect.
     */
    private int mOrgWidth = 0;
    private int mOrgHeight = 0;
    private float mOrgX = 0f;
    private float mOrgY = 0f;
    /**
     * Replaced in start() by the plain type matching the egg's class; the fireball onFinish
     * restores the egg to this type.
     */
    private EggView.EGG_TYPE mOrgType = EggView.EGG_TYPE.TYPE_A;

    /**
     * Assigned in start() and used only once the egg's size changes after the fireballs, so
     * start() must run before the animation chain.
     */
    private MatchOperation mMatchOperation = null;
    private ZoomInAnimation.OnEvent mZoomInAnimationEvent = new ZoomInAnimation.OnEvent() {
        // Null until the zoom onFinish creates it; the fireball onFinish iterates it, so the zoom
        // must finish first.
        private ArrayList<FireballView> mFireballList = null;
        private FireballView.Boundary mFireballViewBoundary = new FireballView.Boundary() {
            @Override
            public int[] x(int idxY) {
                return mCallback.onBoundaryX(idxY);
            }

            @Override
            public int[] y(int idxX) {
                return mCallback.onBoundaryY(idxX);
            }
        };
        private FireballAnimation.OnEvent mFireballAnimationEvent = new FireballAnimation.OnEvent() {
            // Runs after the restored egg is redrawn; collects every plain egg in the egg's three
            // rows and three columns as single-egg matches.
            private EggView.OnSizeChanged mEggViewOnSizeChanged = new EggView.OnSizeChanged() {
                @Override
                public void onSizeChanged(EggView eggView, int width, int height) {
                    // The tool egg goes first, with no direction set, so it is always part of the
                    // match list.
                    ArrayList<MatchType> matchList = new ArrayList<>();

                    MatchType matchType = new MatchType();
                    matchType.addEgg(eggView);
                    matchList.add(matchType);

                    int[] idx = eggView.getIndex();

                    // Scans whole rows, not just neighbours: for an egg at (3,4), rows 3, 4 and 5
                    // are walked from each row's boundaryX[0] to boundaryX[1] inclusive.
                    for (int y = idx[1] - 1; y <= idx[1] + 1; y += 1) {
                        int[] boundaryX = mCallback.onBoundaryX(y);

                        // A null boundary means the row has no cells (for example above the top
                        // edge), so it is skipped.
                        if (boundaryX == null) {
                            Log.d(LOG_TAG, String.format("mCallback.onBoundaryX(%d) return null", y));

                            continue;
                        }

                        for (int x = boundaryX[0]; x <= boundaryX[1]; x += 1) {
                            // The tool egg is already in the list, so it is skipped here to avoid
                            // adding it twice.
                            if (x == idx[0] && y == idx[1]) {
                                continue;
                            }

                            matchType = prepareMatchType(x, y, MatchType.DIRECTION.VERTICAL);

                            if (matchType != null) {
                                matchList.add(matchType);
                            }
                        }
                    }

                    // Columns idx[0]-1..idx[0]+1 are then walked the same way; cells in the 3x3
                    // block around the egg are reached by both loops and are added once per loop.
                    for (int x = idx[0] - 1; x <= idx[0] + 1; x += 1) {
                        int[] boundaryY = mCallback.onBoundaryY(x);

                        if (boundaryY == null) {
                            Log.d(LOG_TAG, String.format("mCallback.onBoundaryY(%d) return null", x));

                            continue;
                        }

                        for (int y = boundaryY[0]; y <= boundaryY[1]; y += 1) {
                            if (x == idx[0] && y == idx[1]) {
                                continue;
                            }

                            matchType = prepareMatchType(x, y, MatchType.DIRECTION.HORIZONTAL);

                            if (matchType != null) {
                                matchList.add(matchType);
                            }
                        }
                    }

                    // The operation is started only from the initialization callback, after the
                    // list has been set.
                    mMatchOperation.setMatchList(
                            matchList,
                    new MatchOperation.OnInitialized() {
                        @Override
                        public void finish(MatchOperation instance) {
                            instance.start();
                        }
                    });
                }

                // Returns null for an empty cell or a non-plain type (monster, eye or other
                // types), so only types A to H are matched.
                private MatchType prepareMatchType(int x, int y, MatchType.DIRECTION dir) {
                    MatchType matchType = null;
                    EggView egg = mCallback.getEggView(x, y);

                    if (egg != null &&
                        (egg.getType() == EggView.EGG_TYPE.TYPE_A ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_B ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_C ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_D ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_E ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_F ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_G ||
                         egg.getType() == EggView.EGG_TYPE.TYPE_H )) {

                        matchType = new MatchType();
                        matchType.addEgg(egg);
                        matchType.setDirection(dir);
                    }

                    return matchType;
                }
            };

            @Override
            public void onFinish() {
                // Fireball views are removed before the egg is restored, so none stay on the
                // layout.
                for (FireballView v : mFireballList) {
                    mCallback.onRemoveView(v);
                }

                // New layout params restore the original size, which triggers the size change that
                // invalidate(mEggViewOnSizeChanged) waits on to start matching.
                mEggView.setLayoutParams(new ConstraintLayout.LayoutParams(mOrgWidth, mOrgHeight));
                mEggView.setX(mOrgX);
                mEggView.setY(mOrgY);
                mEggView.setType(mOrgType);
                mEggView.invalidate(mEggViewOnSizeChanged);
            }
        };

        @Override
        public void onFinish(ArrayList<View> viewList) {
            mFireballList = new ArrayList<>();

            for (View v : viewList) {
                int idx[] = ((EggView) v).getIndex();

                // Twelve requests per egg: three per side. Each corner cell is requested twice,
                // e.g. (x-1,y-1) as LEFT and as TOP.
                addFireballList(idx[0] - 1, idx[1] - 1, FireballView.DIRECTION.LEFT);
                addFireballList(idx[0] - 1, idx[1]    , FireballView.DIRECTION.LEFT);
                addFireballList(idx[0] - 1, idx[1] + 1, FireballView.DIRECTION.LEFT);

                addFireballList(idx[0] + 1, idx[1] - 1, FireballView.DIRECTION.RIGHT);
                addFireballList(idx[0] + 1, idx[1]    , FireballView.DIRECTION.RIGHT);
                addFireballList(idx[0] + 1, idx[1] + 1, FireballView.DIRECTION.RIGHT);

                addFireballList(idx[0] - 1, idx[1] - 1, FireballView.DIRECTION.TOP);
                addFireballList(idx[0]    , idx[1] - 1, FireballView.DIRECTION.TOP);
                addFireballList(idx[0] + 1, idx[1] - 1, FireballView.DIRECTION.TOP);

                addFireballList(idx[0] - 1, idx[1] + 1, FireballView.DIRECTION.BOTTOM);
                addFireballList(idx[0]    , idx[1] + 1, FireballView.DIRECTION.BOTTOM);
                addFireballList(idx[0] + 1, idx[1] + 1, FireballView.DIRECTION.BOTTOM);
            }

            new FireballAnimation(mFireballAnimationEvent, mFireballList).start();
        }

        // createFireball returns start and end indices {x1,y1,x2,y2}, or null when no fireball is
        // made; only views that were actually placed are kept.
        private void addFireballList(int x, int y, FireballView.DIRECTION direction) {
            int[] idx = FireballView.createFireball(new int[] {x, y}, direction, mFireballViewBoundary);

            if (idx != null) {
                FireballView fireballView = addFireballView(idx[0], idx[1], idx[2], idx[3], direction);

                if (fireballView != null) {
                    mFireballList.add(fireballView);
                }
            }
        }

        // Returns null without adding anything when CellData has no position for (x1,y1).
        // Otherwise it adds the view through the callback.
        private FireballView addFireballView(int x1, int y1, int x2, int y2, FireballView.DIRECTION dir) {
            FireballView fireballView = new FireballView(mContext);
            float pos[] = CellData.getRefLeftTop(x1, y1);

            if (pos == null) {
                fireballView = null;
            }
            else {
                // The fireball is half the egg's current size, centred on the cell. Example: egg
                // 160x160, cell size 60 gives w=80, so x = left - (80-60)/2 = left - 10.
                int w = mEggView.getWidth() / 2;
                int h = mEggView.getHeight() / 2;

                fireballView.setLayoutParams(new ConstraintLayout.LayoutParams(w, h));
                fireballView.setX(pos[0] - (w - CellData.getCellSize()) / 2);
                fireballView.setY(pos[1] - (h - CellData.getCellSize()) / 2);

                int idx1[] = new int[2];
                int idx2[] = new int[2];

                idx1[0] = x1;
                idx1[1] = y1;
                idx2[0] = x2;
                idx2[1] = y2;

                fireballView.setPos(idx1, idx2, dir);

                mCallback.onAddView(fireballView);
            }

            return fireballView;
        }
    };

    /**
     * Must be created while the egg still has its board size and position, because these are
     * captured here as the values to restore.
     */
    public Tool5Effect (@NotNull Context context, @NotNull ToolView toolView,
                        @NotNull EggView eggView, @NotNull OnEvent callback) {
        mToolView = toolView;
        mEggView = eggView;
        mContext = context;
        mCallback = callback;

        mOrgWidth = mEggView.getWidth();
        mOrgHeight = mEggView.getHeight();

        mOrgX = mEggView.getX();
        mOrgY = mEggView.getY();

        Log.d(LOG_TAG, String.format("Original = (%.3f, %.3f), (%d,%d)", mOrgX, mOrgY, mOrgWidth, mOrgHeight));
    }

    /**
     * Returns false, with no animation, sound or tool count change, when the egg's type class is
     * not A to H. The match operation is stored either way.
     */
    public boolean start(MatchOperation matchOperation) {
        ArrayList<View> viewList = new ArrayList<>();

        mMatchOperation = matchOperation;

        switch (mEggView.getTypeClass()) {
            case A:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_A);
                mOrgType = EggView.EGG_TYPE.TYPE_A;
                break;
            case B:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_B);
                mOrgType = EggView.EGG_TYPE.TYPE_B;
                break;
            case C:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_C);
                mOrgType = EggView.EGG_TYPE.TYPE_C;
                break;
            case D:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_D);
                mOrgType = EggView.EGG_TYPE.TYPE_D;
                break;
            case E:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_E);
                mOrgType = EggView.EGG_TYPE.TYPE_E;
                break;
            case F:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_F);
                mOrgType = EggView.EGG_TYPE.TYPE_F;
                break;
            case G:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_G);
                mOrgType = EggView.EGG_TYPE.TYPE_G;
                break;
            case H:
                mEggView.setType(EggView.EGG_TYPE.MONSTER_H);
                mOrgType = EggView.EGG_TYPE.TYPE_H;
                break;
            default:
                return false;
        }

        // The egg is brought to the top through the callback before it is scaled, so the zoom is
        // drawn over neighbouring views.
        mCallback.onBring2TopView(mEggView);

        viewList.add(mEggView);
        // Scales from 1.0 to 3.0 after a wait of 1000; its onFinish begins the fireball stage. The
        // tool reset and sound run right away, without waiting for the zoom.
        new ZoomInAnimation(viewList, mZoomInAnimationEvent, 1.0f, 3.0f).startWithWait(1000);
        resetToolView();
        Utility.playAudio(mContext, R.raw.effect_n6);

        return true;
    }

    /**
     * Uses up one tool charge and unchecks the tool, then redraws it.
     */
    private void resetToolView() {
        mToolView.adjustCount(-1);
        mToolView.setChecked(false);
        mToolView.invalidate();
    }

    /**
     * Board access the effect needs: adding, removing and raising views, egg lookup by cell, and a
     * row's x range or a column's y range as {min, max} inclusive, or null.
     */
    public interface OnEvent {
        void onAddView(FireballView view);
        void onRemoveView(FireballView view);
        void onBring2TopView(View view);
        EggView getEggView(int x, int y);
        int[] onBoundaryX(int y);
        int[] onBoundaryY(int x);
    }
}
