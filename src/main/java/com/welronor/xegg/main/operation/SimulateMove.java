/*
 * Looks for the first egg on a copy of the board that can make a match. The constructor copies
 * each egg's type and index into new EggView objects, so the swaps tried here change only the
 * copies. simulate() walks the array in order. An eye egg with any neighbour counts at once.
 * Otherwise each of the four one-cell swaps is made, checked with CheckMatch at the egg's new
 * cell, and then followed by the opposite move. The first success returns the index pairs of the
 * matched eggs; if none succeeds, it returns null.
 */
package com.welronor.xegg.main.operation;

import android.content.Context;
import android.util.Log;

import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class SimulateMove {

    private static final String             LOG_TAG             = "SimulateMove";
    /**
     * Fixed at 54 slots, and simulate() reads every one. The constructor must therefore fill all
     * 54, and more than 54 views would overflow the array.
     */
    private EggView[]                       mEggViews           = new EggView[54];

    /**
     * Only type and index are copied. The move methods later change the indices of these new
     * objects, never those of the caller's views.
     */
    public SimulateMove(Context context, EggView[] views) {

        //1. create EggView[]
        for (int index = 0; index < views.length; index++) {
            int[] id = views[index].getIndex();
            mEggViews[index] = new EggView(views[index].getType(), id[0], id[1], context);
        }

    }

    /**
     * Returns the index pairs of the first match found, in the order checkEye or MatchType lists
     * the eggs, or null when no egg in the array can make one.
     */
    public ArrayList<int[]> simulate() {
        ArrayList<int[]> result = null;
        ArrayList<EggView> list = null;
        for (int index = 0; index < mEggViews.length; index++) {
            // step 1 : Check if the egg is an eye
            list = checkEye(index);
            // An eye needs only a neighbour in any direction, so it succeeds before any swap is
            // tried for that egg.
            if (list != null) {
                Log.d(LOG_TAG, String.format("EggView(%d,%d) is EYE",
                                            mEggViews[index].getIndex()[0],
                                            mEggViews[index].getIndex()[1]));
                break;
            }
            // step 2 : Test move to up to see if it makes any match
            if (moveUp(index)) {
                // The check runs while the swap is in place. moveDown is then called before list
                // is looked at, on both the success and the failure path. Steps 3 to 5 follow the
                // same pattern with their own opposite moves.
                list = checkAnyMatched(index);
                moveDown(index);
                if (list != null) {
                    Log.d(LOG_TAG, String.format("EggView(%d,%d) can be moved to UP",
                                                mEggViews[index].getIndex()[0],
                                                mEggViews[index].getIndex()[1]));
                    break;
                }
            }
            // step 3 : Test move to down to see if it makes any match
            if (moveDown(index)) {
                list = checkAnyMatched(index);
                moveUp(index);
                if (list != null) {
                    Log.d(LOG_TAG, String.format("EggView(%d,%d) can be moved to DOWN",
                                                mEggViews[index].getIndex()[0],
                                                mEggViews[index].getIndex()[1]));
                    break;
                }
            }
            // step 4 : Test move to left to see if it makes any match
            if (moveLeft(index)) {
                list = checkAnyMatched(index);
                moveRight(index);
                if (list != null) {
                    Log.d(LOG_TAG, String.format("EggView(%d,%d) can be moved to LEFT",
                                                mEggViews[index].getIndex()[0],
                                                mEggViews[index].getIndex()[1]));
                    break;
                }
            }
            // step 5 : Test move to right to see if it makes any match
            if (moveRight(index)) {
                list = checkAnyMatched(index);
                moveLeft(index);
                if (list != null) {
                    Log.d(LOG_TAG, String.format("EggView(%d,%d) can be moved to RIGHT",
                                                mEggViews[index].getIndex()[0],
                                                mEggViews[index].getIndex()[1]));
                    break;
                }
            }
        }

        // if not null, create ArrayList of id(int[])
        if ( list != null ) {
            // list is null here only if the last egg tried gave neither an eye pair nor a swap
            // match, since every success breaks out with list set.
            result = new ArrayList<>();
            for ( EggView view : list ) {
                result.add(view.getIndex());
            }
        }

        return result;
    }

    /**
     * Swaps this egg with the one whose index[1] is one less, each taking the other's index.
     * Example: an egg at 2,4 goes to 2,3 and the egg there takes 2,4. An egg at -1,3, or with
     * index[1] of 0, stays put and false is returned.
     */
    private boolean moveUp(int index) {
        boolean result = false;
        int[] id = mEggViews[index].getIndex();
        // Top edge: index[0] = -1 with index[1] = 0,3,6, or index[1] = 0
        if ( (id[0] == -1 && (id[1] == 0 || id[1] == 3 || id[1] == 6)) || (id[1] == 0) ) {
            // ignore top edge
        } else {
            // Move index <-> index(row,col-1)
            EggView view = CellData.getEggView(mEggViews, id[0], id[1] - 1);
            if ( view == null ) {
                // A missing neighbour away from an edge is logged to Crashlytics instead of
                // thrown, and the move reports false with nothing changed.
                Crashlytics.log(String.format("moveUp(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
            } else {
                view.setIndex(id[0], id[1]);
                mEggViews[index].setIndex(id[0], id[1] - 1);
                result = true;
            }
        }
        return result;
    }

    /**
     * Swaps with the egg at index[1] plus one, with the same handling of a missing neighbour as
     * moveUp. Example: 0,6 moves to 0,7 but 0,7 cannot move, while 3,7 can still move to 3,8, and
     * -1,4 can move to -1,5.
     */
    private boolean moveDown(int index) {
        boolean result = false;
        int[] id = mEggViews[index].getIndex();
        // Bottom edge:
        // index[0] = -1 with index[1] = 0,3,6
        // index[0] = 1,3,5 with index[1] = 8
        // other index[0] with index[1] = 7
        if ( id[0] == -1 ) {
            if ( id[1] == 0 || id[1] == 3 || id[1] == 6 ) {
                // ignore bottom edge
            } else {
                // move down
                EggView view = CellData.getEggView(mEggViews, id[0], id[1]+1);
                if ( view == null ) {
                    Crashlytics.log(String.format("moveDown(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
                } else {
                    view.setIndex(id[0], id[1]);
                    mEggViews[index].setIndex(id[0], id[1]+1);
                    result = true;
                }
            }
        } else if ( id[0] == 1 || id[0] == 3 || id[0] == 5 ) {
            if ( id[1] == 8 ) {
                // ignore bottom edge
            } else {
                // move down
                EggView view = CellData.getEggView(mEggViews, id[0], id[1]+1);
                if ( view == null ) {
                    Crashlytics.log(String.format("moveDown(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
                } else {
                    view.setIndex(id[0], id[1]);
                    mEggViews[index].setIndex(id[0], id[1]+1);
                    result = true;
                }
            }
        } else if ( id[1] == 7 ) {
            // ignore bottom edge
        } else {
            // move down
            EggView view = CellData.getEggView(mEggViews, id[0], id[1]+1);
            if ( view == null ) {
                Crashlytics.log(String.format("moveDown(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
            } else {
                view.setIndex(id[0], id[1]);
                mEggViews[index].setIndex(id[0], id[1]+1);
                result = true;
            }
        }

        return result;
    }

    /**
     * Swaps with the egg at index[0] minus one. Example: 2,4 swaps with 1,4 and 0,4 is blocked.
     * Yet 0,3 may move to -1,3, because index[1] 3 only blocks index[0] -1, while 1,8 is blocked.
     */
    private boolean moveLeft(int index) {
        boolean result = false;
        int[] id = mEggViews[index].getIndex();
        // Left edge:
        // 1. index[1] = 0,3,6 with index[0] = -1
        // 2. index[1] = 8 with index[0] = 1,3,5
        // 3. other index[1] with index[0] = 0
        if ( id[1] == 0 || id[1] == 3 || id[1] == 6 ) {
            if ( id[0] == -1 ) {
                // ignore 1
            } else {
                EggView view = CellData.getEggView(mEggViews, id[0]-1, id[1]);
                if ( view == null ) {
                    Crashlytics.log(String.format("moveLeft(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
                } else {
                    view.setIndex(id[0], id[1]);
                    mEggViews[index].setIndex(id[0]-1, id[1]);
                    result = true;
                }
            }
        } else if ( id[1] == 8 ){
            if ( id[0] == 1 || id[0] == 3 || id[0] == 5 ) {
                // ignore 2
            } else {
                EggView view = CellData.getEggView(mEggViews, id[0]-1, id[1]);
                if ( view == null ) {
                    Crashlytics.log(String.format("moveLeft(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
                } else {
                    view.setIndex(id[0], id[1]);
                    mEggViews[index].setIndex(id[0]-1, id[1]);
                    result = true;
                }
            }
        } else {
            if ( id[0] == 0 ) {
                // ignore 3
            } else {
                EggView view = CellData.getEggView(mEggViews, id[0]-1, id[1]);
                if ( view == null ) {
                    Crashlytics.log(String.format("moveLeft(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
                } else {
                    view.setIndex(id[0], id[1]);
                    mEggViews[index].setIndex(id[0]-1, id[1]);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Swaps with the egg at index[0] plus one. Example: 4,8 cannot move right even though index[0]
     * is not 5, because index[1] 8 blocks it too.
     */
    private boolean moveRight(int index) {
        boolean result = false;
        int[] id = mEggViews[index].getIndex();

        // Right edge: index[0] = 5 or index[1] = 8
        if ( id[0] == 5 || id[1] == 8 ) {
            // ignore right edge
        } else {
            EggView view = CellData.getEggView(mEggViews, id[0]+1, id[1]);
            if ( view == null ) {
                Crashlytics.log(String.format("moveRight(%d) -> getEggView(%d,%d) is null", index, id[0], id[1]));
            } else {
                view.setIndex(id[0], id[1]);
                mEggViews[index].setIndex(id[0]+1, id[1]);
                result = true;
            }
        }

        return result;
    }

    /**
     * A new CheckMatch is built on each call, so it sees the current swapped indices. Only the
     * moved egg's new cell is tested, and the MatchType's list is returned unless its direction is
     * NONE.
     */
    private ArrayList<EggView> checkAnyMatched(int index) {
        ArrayList<EggView> list = null;
        CheckMatch checkMatch = new CheckMatch(mEggViews);
        int[] id = mEggViews[index].getIndex();
        MatchType matchType = checkMatch.isMatched(id[0], id[1]);
        if ( matchType.getDirection() == MatchType.DIRECTION.NONE ) {
            // Not matched, do nothing
        } else {
            list = matchType.getList();
        }
        return list;
    }

    /**
     * For an eye egg, returns the eye followed by the first neighbour found, looking at
     * index[0]-1, index[0]+1, index[1]-1 and then index[1]+1, whatever that neighbour's type.
     * Returns null for a non-eye egg or an eye with no neighbour. Example: an eye at 0,0 with no
     * egg at -1,0 pairs with the egg at 1,0 if there is one.
     */
    private ArrayList<EggView> checkEye(int index) {
        ArrayList<EggView> list = null;
        EggView.EGG_TYPE type = mEggViews[index].getType();
        // Check if is eye
        if (type == EggView.EGG_TYPE.EYE_A ||
                type == EggView.EGG_TYPE.EYE_B ||
                type == EggView.EGG_TYPE.EYE_C ||
                type == EggView.EGG_TYPE.EYE_D ||
                type == EggView.EGG_TYPE.EYE_E ||
                type == EggView.EGG_TYPE.EYE_F ||
                type == EggView.EGG_TYPE.EYE_G ||
                type == EggView.EGG_TYPE.EYE_H) {
            list = new ArrayList<>();
            list.add(mEggViews[index]);
            int[] id = mEggViews[index].getIndex();

            // left,right,up,down
            boolean isMatched = false;
            EggView eggView = null;
            // Check left
            if ( !isMatched ) {
                // Once a neighbour is taken, isMatched skips the later checks, so the list never
                // holds more than two eggs.
                eggView = CellData.getEggView(mEggViews, id[0] - 1, id[1]);
                if ( eggView != null ) {
                    list.add(eggView);
                    isMatched = true;
                }
            }
            // Check right
            if ( !isMatched ) {
                eggView = CellData.getEggView(mEggViews, id[0] + 1, id[1]);
                if ( eggView != null ) {
                    list.add(eggView);
                    isMatched = true;
                }
            }
            // Check up
            if ( !isMatched ) {
                eggView = CellData.getEggView(mEggViews,id[0], id[1] - 1);
                if ( eggView != null ) {
                    list.add(eggView);
                    isMatched = true;
                }
            }
            // Check down
            if ( !isMatched ) {
                eggView = CellData.getEggView(mEggViews, id[0], id[1] + 1);
                if ( eggView != null ) {
                    list.add(eggView);
                    isMatched = true;
                }
            }
            if ( !isMatched ) {
                // No neighbour found
                list = null;
            }
        }

        return list;
    }
}
