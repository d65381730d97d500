/*
 * Tests CheckMatch.isMatched on a bare array of EggViews built under Robolectric, with no game
 * running. JUnit makes a new test object for each test, so each test gets its own board in the
 * no-move pattern. Each test changes cells with set and asks match for the direction and the eggs
 * of the line or shape through one cell.
 */
package com.welronor.xegg.main.operation;

import com.welronor.xegg.Game;
import com.welronor.xegg.main.data.BackgroundGrid;
import com.welronor.xegg.main.data.CellData;
import com.welronor.xegg.main.data.MatchType;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.EggView.EGG_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.welronor.xegg.main.data.MatchType.DIRECTION.*;
import static com.welronor.xegg.main.view.EggView.EGG_TYPE.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckMatchTest {
    /** The board's cells holding the no-move pattern of Game.noMoves. */
    private final EggView[] mEggs = board();

    /**
     * Walks rows 0 to 8 and columns from -1, keeping only real cells. floorMod keeps the index in
     * 0..7 for column -1, so (-1,0) gets 7, not -1.
     */
    private static EggView[] board() {
        List<EggView> eggs = new ArrayList<>();
        for (int y = 0; y <= 8; y++) {
            for (int x = -1; x < BackgroundGrid.HORIZONTAL_CELL_CNT; x++) {
                if (BackgroundGrid.isInCell(x, y)) {
                    eggs.add(new EggView(Game.plain(Math.floorMod(x + 3 * y, 8)), x, y, RuntimeEnvironment.getApplication()));
                }
            }
        }
        return eggs.toArray(new EggView[0]);
    }

    private void set(EGG_TYPE type, int... xy) {
        // Takes x, y pairs: set(T, 1, 4, 2, 4) changes (1,4) and (2,4).
        for (int i = 0; i < xy.length; i += 2) CellData.getEggView(mEggs, xy[i], xy[i + 1]).setType(type);
    }

    private MatchType match(int x, int y) {
        // A new CheckMatch each call reads the cells as they are now.
        return new CheckMatch(mEggs).isMatched(x, y);
    }

    @Test
    public void linesOfThreeOrMoreMatchAcrossOrDown() {
        assertEquals(NONE, match(2, 4).getDirection());
        set(TYPE_C, 1, 4, 2, 4, 3, 4);
        assertEquals(HORIZONTAL, match(2, 4).getDirection());
        assertEquals(3, match(2, 4).getList().size());
        assertEquals("the checked egg comes first", CellData.getEggView(mEggs, 2, 4), match(2, 4).getList().get(0));

        set(TYPE_B, 1, 6, 1, 7, 1, 8);
        assertEquals("a collecting cell lines up too", VERTICAL, match(1, 8).getDirection());
        set(TYPE_B, 3, 8, 5, 8);
        assertEquals("holes break a line: row 8 holds columns 1, 3, 5", NONE, match(3, 8).getDirection());
    }

    @Test
    public void longerLinesWinOverShapesAndShapesOverLinesOfFour() {
        set(TYPE_C, 0, 4, 1, 4, 2, 4, 3, 4);
        assertEquals(4, match(1, 4).getList().size());
        set(TYPE_C, 2, 5, 2, 6);
        MatchType shape = match(2, 4);
        assertEquals("an L or T through the cell", SHAPE, shape.getDirection());
        assertEquals("the run of four and the run down, the cell once", 6, shape.getList().size());
        set(TYPE_C, 4, 4);
        // With (4,4) added, five in a row wins over the shape.
        assertEquals(HORIZONTAL, match(2, 4).getDirection());
        assertEquals(5, match(2, 4).getList().size());
    }

    @Test
    public void monstersMatchTheirColourButEyesAndCoinsNever() {
        set(TYPE_D, 1, 2, 3, 2);
        set(MONSTER_D2, 2, 2);
        // MONSTER_D2 counts as D, so D, monster, D lines up three.
        assertEquals(HORIZONTAL, match(1, 2).getDirection());
        set(EGG_TYPE.EYE_D, 2, 2);
        // An eye at (2,2) breaks that line.
        assertEquals(NONE, match(1, 2).getDirection());
        set(COIN, 1, 2, 2, 2, 3, 2);
        // Three coins in a row still make no match.
        assertEquals(NONE, match(2, 2).getDirection());
    }
}
