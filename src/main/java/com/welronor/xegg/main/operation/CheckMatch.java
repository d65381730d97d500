/*
 * Decides whether the egg at a grid cell completes a match and, if so, which eggs belong to it.
 * isMatched tries patterns in a fixed priority and returns the first hit: straight lines of 9 down
 * to 5, then a shape made of a horizontal and a vertical run through the cell, then lines of 4 and
 * 3. Every pattern is built from checkHorizontal and checkVertical. These slide a window of the
 * requested length along the row or column so that it always covers the origin cell, and
 * isSameType decides which neighbours count. The board array given to the constructor is only
 * passed on to CellData lookups.
 */
package com.welronor.xegg.main.operation;

import android.util.Log;

import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class CheckMatch {
    private static final String LOG_TAG = "CheckMatch";

    /**
     * Board views handed to every CellData lookup; set once in the constructor.
     */
    private EggView[] mEggViews = null;

    public CheckMatch(@NotNull EggView[] eggView) {
        mEggViews = eggView;
    }

    /**
     * Returns the first pattern found in priority order, or a freshly constructed MatchType, the
     * value used throughout as the no-match result. Because longer lines are tried first, a run of
     * 6 is reported as 6 rather than as the 5 it also contains. A line of 5 outranks a shape,
     * which in turn outranks lines of 4 and 3.
     */
    public MatchType isMatched(int idX, int idY) {
        MatchType matchType;

        // Coins never match: the cell is rejected before any pattern search.
        if (CellData.getEggView(mEggViews, idX, idY).getType() == EggView.EGG_TYPE.COIN) {
            return new MatchType();
        }

        // Lengths run in descending order so the longest line wins, and the first length that
        // produces a direction ends the search.
        for (int cnt=9; cnt >= 5; --cnt) {
            matchType = checkLine(idX, idY, cnt);
            if (matchType.getDirection() != MatchType.DIRECTION.NONE) {
                return matchType;
            }
        }

        matchType = checkShape(idX, idY);
        if (matchType.getDirection() != MatchType.DIRECTION.NONE) {
            return matchType;
        }

        matchType = checkLine(idX, idY, 4);
        if (matchType.getDirection() != MatchType.DIRECTION.NONE) {
            return matchType;
        }

        matchType = checkLine(idX, idY, 3);
        if (matchType.getDirection() == MatchType.DIRECTION.NONE) {
            return new MatchType();
        }

        return matchType;
    }

    /**
     * Horizontal is tried first, so a cell that completes both a horizontal and a vertical line of
     * the same length reports only the horizontal one.
     */
    private MatchType checkLine(int idX, int idY, int cnt) {
        MatchType matchType = checkHorizontal(idX, idY, cnt);
        if (matchType.getDirection() == MatchType.DIRECTION.NONE) {
            matchType = checkVertical(idX, idY, cnt);
        }

        return matchType;
    }

    /**
     * Tries up to cnt windows of cnt cells. Window matchCnt spans idX-matchCnt to
     * idX-matchCnt+cnt-1, so every window includes idX. For cnt=3 and idX=4 the windows are 4..6,
     * then 3..5, then 2..4. The first window whose every cell exists and matches the origin wins,
     * and its eggs are listed with the origin first and the rest left to right.
     */
    private MatchType checkHorizontal(int idX, int idY, int cnt) {
        int[] idXs = CellData.getBoundaryIdX(mEggViews, idY);
        int minIdX = idXs[0];
        int maxIdX = idXs[1];
        int maxMatchCnt = cnt - 1;

        MatchType matchType = new MatchType();

        EggView eggViewRef = CellData.getEggView(mEggViews, idX, idY);
        if (eggViewRef == null) {
            return matchType;
        }

        for (int matchCnt=0; matchCnt<=maxMatchCnt; ++matchCnt) {
            boolean isMatch = true;
            // A missing cell ends this window, so gaps and board edges break a run.
            for (int x=idX-matchCnt; x<(idX-matchCnt+cnt); ++x) {
                EggView eggViewTarget = CellData.getEggView(mEggViews, x, idY);
                if (eggViewTarget == null) {
                    isMatch = false;
                    break;
                } else if (!isSameType(eggViewRef, eggViewTarget)) {
                    isMatch = false;
                    break;
                }
            }

            if (isMatch) {
                matchType.setDirection(MatchType.DIRECTION.HORIZONTAL);

                // The origin is added first and skipped in the loop below, so it is listed once
                // and always at the front.
                matchType.addEgg(CellData.getEggView(mEggViews, idX, idY));

                for (int x=idX-matchCnt; x<(idX-matchCnt+cnt); ++x) {
                    if (x == idX) {
                        continue;
                    } else {
                        EggView eggViewAdd = CellData.getEggView(mEggViews, x, idY);
                        if (eggViewAdd == null) {
                            Log.d(LOG_TAG, String.format("eggViewAdd(%d,%d) is not existed", x, idY));
                        } else {
                            matchType.addEgg(eggViewAdd);
                        }
                    }
                }

                // Stop at the first matching window; later windows are not reported even if they
                // also match.
                break;
            }
        }
        return matchType;
    }

    /**
     * Same sliding-window search as checkHorizontal, run along column idX by varying y, with the
     * result tagged VERTICAL.
     */
    private MatchType checkVertical(int idX, int idY, int cnt) {
        int[] idYs = CellData.getBoundaryIdY(mEggViews, idX);
        int minIdY = idYs[0];
        int maxIdY = idYs[1];
        int maxMatchCnt = cnt - 1;

        MatchType matchType = new MatchType();

        EggView eggViewRef = CellData.getEggView(mEggViews, idX, idY);
        if (eggViewRef == null) {
            return matchType;
        }

        for (int matchCnt=0; matchCnt<=maxMatchCnt; ++matchCnt) {
            boolean isMatch = true;
            for (int y=idY-matchCnt; y<(idY-matchCnt+cnt); ++y) {
                EggView eggViewTarget = CellData.getEggView(mEggViews, idX, y);
                if (eggViewTarget == null) {
                    isMatch = false;
                    break;
                } else if (!isSameType(eggViewRef, eggViewTarget)) {
                    isMatch = false;
                    break;
                }
            }

            if (isMatch) {
                matchType.setDirection(MatchType.DIRECTION.VERTICAL);

                matchType.addEgg(CellData.getEggView(mEggViews, idX, idY));

                for (int y=idY-matchCnt; y<(idY-matchCnt+cnt); ++y) {
                    if (y == idY) {
                        continue;
                    } else {
                        EggView eggViewAdd = CellData.getEggView(mEggViews, idX, y);
                        if (eggViewAdd == null) {
                            Log.d(LOG_TAG, String.format("eggViewAdd(%d,%d) is not existed", idX, y));
                        } else {
                            matchType.addEgg(eggViewAdd);
                        }
                    }
                }

                break;
            }
        }
        return matchType;
    }

    /**
     * Succeeds only if the cell has both a horizontal and a vertical run of 3 or 4; if either is
     * missing, an empty MatchType is returned. The horizontal eggs are copied first, then the
     * vertical ones not already present. The origin, which both runs contain, therefore appears
     * once, so a 3-by-3 cross through the origin yields 5 eggs.
     */
    private MatchType checkShape(int idX, int idY) {
        MatchType matchType = new MatchType();
        matchType.setDirection(MatchType.DIRECTION.SHAPE);
        MatchType horizontal3Match = checkHorizontal(idX, idY, 3);
        MatchType horizontal4Match = checkHorizontal(idX, idY, 4);
        if (horizontal3Match.getDirection() == MatchType.DIRECTION.NONE && horizontal4Match.getDirection() == MatchType.DIRECTION.NONE) {
            return new MatchType();
        } else {
            ArrayList<EggView> matchEggViews;
            // A run of 4 is preferred over a run of 3 when both exist.
            if (horizontal4Match.getDirection() != MatchType.DIRECTION.NONE) {
                matchEggViews = horizontal4Match.getList();
            } else {
                matchEggViews = horizontal3Match.getList();
            }
            for (EggView eggView : matchEggViews) {
                matchType.addEgg(eggView);
            }
        }

        MatchType vertical3Match = checkVertical(idX, idY, 3);
        MatchType vertical4Match = checkVertical(idX, idY, 4);
        if (vertical3Match.getDirection() == MatchType.DIRECTION.NONE && vertical4Match.getDirection() == MatchType.DIRECTION.NONE) {
            return new MatchType();
        } else {
            ArrayList<EggView> matchEggViews;
            if (vertical4Match.getDirection() != MatchType.DIRECTION.NONE) {
                matchEggViews = vertical4Match.getList();
            } else {
                matchEggViews = vertical3Match.getList();
            }
            for (EggView eggView : matchEggViews) {
                boolean isExisted = false;
                ArrayList<EggView> list = matchType.getList();
                // Linear duplicate scan using equals against everything collected so far.
                for (EggView eggViewExist : list) {
                    if (eggViewExist.equals(eggView)) {
                        isExisted = true;
                        break;
                    }
                }
                if (!isExisted) {
                    matchType.addEgg(eggView);
                }
            }
        }

        return matchType;
    }

    /**
     * Eye eggs match nothing, not even each other; any other pair matches when getTypeClass is
     * equal. Every window in checkHorizontal and checkVertical compares the origin with itself, so
     * an eye at the origin never forms a line or a shape.
     */
    private boolean isSameType(EggView eggViewA, EggView eggViewB) {
        if (eggViewA.getType() == EggView.EGG_TYPE.EYE_A
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_B
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_C
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_D
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_E
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_F
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_G
                || eggViewA.getType() == EggView.EGG_TYPE.EYE_H) {
            return false;
        }
        if (eggViewB.getType() == EggView.EGG_TYPE.EYE_A
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_B
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_C
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_D
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_E
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_F
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_G
                || eggViewB.getType() == EggView.EGG_TYPE.EYE_H) {
            return false;
        }

        if (eggViewA.getTypeClass() == eggViewB.getTypeClass()) {
            return true;
        } else {
            return false;
        }
    }
}
