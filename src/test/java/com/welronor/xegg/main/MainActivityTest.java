package com.welronor.xegg.main;

import android.view.View;

import com.welronor.xegg.Game;
import com.welronor.xegg.Host;
import com.welronor.xegg.R;
import com.welronor.xegg.main.data.BackgroundGrid;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ToolView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.welronor.xegg.main.view.EggView.EGG_TYPE.TYPE_B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    private static final int TOP = 81; // (1920 - (1920 - 162)) / 2: the board's origin on a 1080x1920 screen

    @Test
    public void boardLaysOutAtTheSurfaceScaleAndOrigin() {
        Game game = Game.play();
        Host.attachSurface(game.main);
        Host.idle(500);
        EggView first = game.egg(2, 2);
        assertTrue("eggs drop in", first.getY() < BackgroundGrid.EggCellCenterY(2) - 72 + TOP - 100);
        game.drag(2, 2, 3, 2);
        assertEquals("no input during the opening", 0, Game.played(R.raw.initial_n14));

        Host.idle(800);
        assertEquals(0, game.score());
        assertEquals(BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM, game.background.getArrowDirection());
        for (int n = 1; n <= 6; n++) {
            ToolView tool = game.tool(n);
            assertEquals(165 + 150 * (n - 1), tool.getX(), 0.5);
            assertEquals(1653 - 72 + TOP, tool.getY(), 0.5);
            assertEquals(144, tool.getWidth());
        }
        assertEquals(54, game.eggs().size());
        for (EggView egg : game.eggs()) {
            int[] id = egg.getIndex();
            assertEquals(BackgroundGrid.EggCellCenterX(id[0]) - 72, egg.getX(), 0.5);
            assertEquals(id[0] + "," + id[1], BackgroundGrid.EggCellCenterY(id[1]) - 72 + TOP, egg.getY(), 0.5);
            assertEquals(144, egg.getWidth());
            assertEquals(View.VISIBLE, egg.getVisibility());
        }
        game.drag(2, 2, 3, 2);
        assertEquals("input is allowed after the opening", 1, Game.played(R.raw.initial_n14));
    }

    /** Column 3 rows 4 and 5 and cell (2,6) are B: moving (2,6) right lines up three. */
    private static void tripleInColumn3(Game game) {
        game.noMoves();
        game.set(3, 4, TYPE_B);
        game.set(3, 5, TYPE_B);
        game.set(2, 6, TYPE_B);
    }

    @Test
    public void swapThatLinesUpThreeClearsScoresAndRefillsFromTheTop() {
        Game game = Game.start(MainActivityTest::tripleInColumn3);
        EggView above = game.egg(3, 3);
        EggView[] cleared = {game.egg(3, 4), game.egg(3, 5), game.egg(2, 6)};

        game.drag(2, 6, 3, 6);
        Game.settle(2000);

        assertTrue(game.score() >= 3);
        assertEquals("the eggs above fall three cells", 6, above.getIndex()[1]);
        assertEquals(3, above.getIndex()[0]);
        for (int y = 0; y < 3; y++) {
            assertSame(cleared, y, game.egg(3, y));
        }
        for (EggView egg : game.eggs()) {
            int[] id = egg.getIndex();
            assertEquals(BackgroundGrid.EggCellCenterY(id[1]) - 72 + TOP, egg.getY(), 0.5);
            assertEquals(View.VISIBLE, egg.getVisibility());
        }
        game.drag(0, 1, 0, 2);
        assertEquals("input is allowed again", 2, Game.played(R.raw.initial_n14));
    }

    private static void assertSame(EggView[] any, int y, EggView egg) {
        assertTrue("a cleared egg refills (3," + y + ")", java.util.Arrays.asList(any).contains(egg));
    }

    @Test
    public void swapWithNoMatchSwapsBackWithTheErrorSound() {
        Game game = Game.start(Game::noMoves);
        EggView left = game.egg(1, 2), right = game.egg(2, 2);

        game.drag(1, 2, 2, 2);
        Game.settle(500);
        assertEquals(1, Game.played(R.raw.error_n13));
        assertEquals(1, left.getIndex()[0]);
        assertEquals(2, right.getIndex()[0]);
        assertEquals(BackgroundGrid.EggCellCenterX(1) - 72, left.getX(), 0.5);
        assertEquals(0, game.score());

        game.drag(1, 2, 1, 3);
        Game.settle(500);
        assertEquals("input is allowed again; later misses sound the second error", 1, Game.played(R.raw.error_n19));
    }
}
