/*
 * Robolectric tests of the six tools. A coin dragged onto a tool's collecting cell adds one use to
 * that tool. A checked tool with a use then changes what a tap, or for tool 4 a drawn path, does
 * to the board. Most tests start from Game.noMoves so that no match clears eggs on its own, place
 * a coin with coinFor and spend it with collect. They then read the tool's count, its checked
 * state and the score. Tools are numbered 1 to 6 and index COLLECT as tool - 1.
 */
package com.welronor.xegg.main;

import android.view.MotionEvent;
import android.view.View;

import com.welronor.xegg.Game;
import com.welronor.xegg.Host;
import com.welronor.xegg.R;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.welronor.xegg.main.view.EggView.EGG_TYPE.COIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ToolsTest {
    /** Each tool's collecting cell, and the cell next to it that a coin is brought from. */
    private static final int[][] COLLECT = {
            {-1, 0, 0, 0}, {-1, 3, 0, 3}, {-1, 6, 0, 6}, {1, 8, 1, 7}, {5, 8, 5, 7}, {3, 8, 3, 7}};

    /** A no-move board but for a coin next to the given tool's collecting cell. */
    private static void coinFor(Game game, int tool) {
        // Each COLLECT row reads collecting x, y, then source x, y; tool 4's row {1, 8, 1, 7}
        // drags the coin from (1,7) down onto (1,8).
        int[] cell = COLLECT[tool - 1];
        game.noMoves();
        // The coin sits on the source cell, one step from the collecting cell, so a single drag
        // reaches it.
        game.set(cell[2], cell[3], COIN);
    }

    /** Brings the coin onto the tool's collecting cell. */
    private static void collect(Game game, int tool) {
        int[] cell = COLLECT[tool - 1];
        game.drag(cell[2], cell[3], cell[0], cell[1]);
        // 1500 ms lets the coin's move and any falls finish before counts are read.
        Game.settle(1500);
    }

    @Test
    public void aCoinOnACollectingCellAddsOneToItsTool() {
        // The start arrangement already holds tool 1's coin; the loop's first coinFor sets the
        // same cell again.
        Game game = Game.start(g -> coinFor(g, 1));
        for (int tool = 1; tool <= 6; tool++) {
            coinFor(game, tool);
            collect(game, tool);
            for (int other = 1; other <= 6; other++) {
                // Counts build up: after the coin for tool 3, tools 1 to 3 hold 1 and tools 4 to 6
                // hold 0.
                assertEquals("tool " + other + " after a coin for " + tool, other <= tool ? 1 : 0, game.tool(other).getCount());
            }
        }
        // Each collected coin scores one point, six in all.
        assertEquals("each coin scores as it leaves", 6, game.score());

        game.noMoves();
        game.set(2, 2, COIN);
        EggView coin = game.egg(2, 2);
        // (3,2) is not a collecting cell, so the drag is refused: the coin keeps column 2, the
        // error sound plays once and the score stays 6.
        game.drag(2, 2, 3, 2);
        Game.settle(1000);
        assertEquals("a coin anywhere else stays", 2, coin.getIndex()[0]);
        assertEquals(COIN, coin.getType());
        assertEquals(1, Game.played(R.raw.error_n13));
        assertEquals(6, game.score());
    }

    /** Earns one use of the tool through a coin, then checks it. */
    private static Game armed(int tool) {
        // Collecting runs with no tool checked. noMoves then puts back the known pattern, so the
        // tests that follow find, for example, TYPE_G at (2,4).
        Game game = Game.start(g -> coinFor(g, tool));
        collect(game, tool);
        game.noMoves();
        ToolView view = game.tool(tool);
        assertEquals(1, view.getCount());
        game.tapTool(tool);
        assertTrue(view.getChecked());
        return game;
    }

    /**
     * A spent tool holds 0 and is unchecked again.
     */
    private static void usedUp(Game game, int tool) {
        assertEquals(0, game.tool(tool).getCount());
        assertFalse(game.tool(tool).getChecked());
    }

    @Test
    public void aToolChecksOnATapAndUnchecksOnASecondOnlyWithACount() {
        Game game = Game.start(g -> coinFor(g, 1));
        // With a count of 0, the tap leaves the tool unchecked.
        game.tapTool(1);
        assertFalse("no count, no check", game.tool(1).getChecked());
        collect(game, 1);
        game.tapTool(1);
        assertTrue(game.tool(1).getChecked());
        // The second tap unchecks the tool without spending it, so the count stays 1.
        game.tapTool(1);
        assertFalse(game.tool(1).getChecked());
        assertEquals(1, game.tool(1).getCount());
    }

    @Test
    public void tool1RemovesTheTappedEgg() {
        Game game = armed(1);
        int score = game.score();
        EggView egg = game.egg(2, 4);
        game.tap(2, 4);
        Game.settle(1500);
        usedUp(game, 1);
        assertEquals(score + 1, game.score());
        // After the eggs above drop one row, the removed egg's view sits at row 0 of its column.
        assertEquals("the column falls onto it", 0, egg.getIndex()[1]);
    }

    @Test
    public void tool2SwapsTheTwoTappedEggs() {
        Game game = armed(2);
        EggView first = game.egg(2, 4), second = game.egg(4, 6);
        EggView.EGG_TYPE firstType = first.getType(), secondType = second.getType();
        game.tap(2, 4);
        // Tool 2 waits for a second egg and spends nothing on the first tap.
        assertEquals("one egg is not enough", 1, game.tool(2).getCount());
        game.tap(4, 6);
        Game.settle(1500);
        usedUp(game, 2);
        // The views keep their cells and exchange their types.
        assertEquals(secondType, first.getType());
        assertEquals(firstType, second.getType());
    }

    @Test
    public void tool3BombsTheFiveByFiveAroundTheTappedEgg() {
        Game game = armed(3);
        int score = game.score();
        game.tap(2, 4);
        Game.settle(5000);
        usedUp(game, 3);
        // Columns 0 to 4 and rows 2 to 6 around (2,4) all lie on the board, 25 eggs; later matches
        // may add more, hence >=.
        assertTrue(game.score() >= score + 25);
    }

    @Test
    public void tool4TakesAPathOfFiveEggsAndLiftingEarlyCancels() {
        Game game = armed(4);
        // The touch view shows while tool 4 is checked and takes the finger's path.
        View touch = game.main.findViewById(R.id.touch);
        assertEquals(View.VISIBLE, touch.getVisibility());
        // A path of two eggs is short of five, so lifting cancels: the touch view hides and the
        // count is kept.
        path(game, 2);
        assertEquals(View.GONE, touch.getVisibility());
        assertFalse(game.tool(4).getChecked());
        assertEquals(1, game.tool(4).getCount());

        int score = game.score();
        // Checking the tool again shows the touch view anew.
        game.tapTool(4);
        assertEquals(View.VISIBLE, touch.getVisibility());
        path(game, 5);
        assertEquals(View.GONE, touch.getVisibility());
        Game.settle(1500);
        usedUp(game, 4);
        assertTrue(game.score() >= score + 5);
    }

    /** A finger drawn along row 4 over the given number of eggs, then lifted. */
    private static void path(Game game, int eggs) {
        // Goes down at the centre of (0,4), moves through each cell up to (eggs - 1,4) and lifts
        // there; for eggs = 2 it moves only to (1,4).
        float[] at = Game.centre(0, 4);
        Host.touch(game.main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int x = 1; x < eggs; x++) {
            at = Game.centre(x, 4);
            Host.touch(game.main, MotionEvent.ACTION_MOVE, at[0], at[1]);
        }
        Host.touch(game.main, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    @Test
    public void tool5FiresAcrossTheRowsAndColumnsAroundTheTappedEgg() {
        Game game = armed(5);
        int score = game.score();
        game.tap(2, 4);
        Game.settle(5000);
        usedUp(game, 5);
        // Three rows of 6 and three columns of 8 around the tapped egg share 9 cells, which count
        // once: 18 + 24 - 9 = 33.
        assertTrue(game.score() >= score + 3 * 6 + 3 * 8 - 9);
    }

    @Test
    public void tool6TurnsTheTappedEggIntoAnEye() {
        Game game = armed(6);
        EggView egg = game.egg(2, 4);
        // In the no-move pattern (2,4) holds TYPE_G, so the eye it becomes is EYE_G.
        assertEquals(EggView.EGG_TYPE.TYPE_G, egg.getType());
        game.tap(2, 4);
        Game.settle(500);
        usedUp(game, 6);
        assertEquals(EggView.EGG_TYPE.EYE_G, egg.getType());
    }

    @Test
    public void checkingAToolUnchecksTheOtherTurnsDragsOffAndTool2OnOneEggCancels() {
        Game game = Game.start(g -> coinFor(g, 1));
        collect(game, 1);
        coinFor(game, 2);
        collect(game, 2);
        game.noMoves();
        game.tapTool(1);
        // Checking tool 2 unchecks tool 1.
        game.tapTool(2);
        assertFalse(game.tool(1).getChecked());
        assertTrue(game.tool(2).getChecked());

        // The count of initial_n14 plays must not grow while a tool is checked.
        int swaps = Game.played(R.raw.initial_n14);
        game.drag(1, 2, 2, 2);
        Game.settle(300);
        assertEquals("no swap while a tool is checked", swaps, Game.played(R.raw.initial_n14));

        game.tap(2, 4);
        // Tapping the same egg twice leaves tool 2 with one egg, which cancels it; both tools keep
        // their use.
        game.tap(2, 4);
        Game.settle(300);
        assertFalse(game.tool(2).getChecked());
        assertEquals(1, game.tool(2).getCount());
        assertEquals(1, game.tool(1).getCount());
    }
}
