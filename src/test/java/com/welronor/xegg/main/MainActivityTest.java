/*
 * Plays the board end to end through touches and the moving clock: the opening animation and
 * layout, a swap that clears, scores and refills, a missed swap, the arrow that turns with
 * refills, timed hints, the score board on back, leaving and returning, and game over. Boards are
 * arranged before the opening by planting eggs over Game.noMoves. Sounds serve as evidence of
 * events: initial_n14 for an accepted drag, initial_n1 for a refill or a hint, and the error
 * sounds for misses.
 */
package com.welronor.xegg.main;

import android.app.Dialog;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.welronor.xegg.main.view.EggView.EGG_TYPE.TYPE_B;
import static com.welronor.xegg.main.view.EggView.EGG_TYPE.TYPE_C;
import static com.welronor.xegg.main.view.EggView.EGG_TYPE.TYPE_H;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    /**
     * Equals the y of the origin in Game.centre; x has no offset, so an egg's x is its cell centre
     * less 72, half its 144 px width.
     */
    private static final int TOP = 81; // (1920 - (1920 - 162)) / 2: the board's origin on a 1080x1920 screen

    @Test
    public void boardLaysOutAtTheSurfaceScaleAndOrigin() {
        Game game = Game.play();
        Host.attachSurface(game.main);
        // Half a second in, the opening animation is still running: the first egg is more than 100
        // px above its final top.
        Host.idle(500);
        EggView first = game.egg(2, 2);
        assertTrue("eggs drop in", first.getY() < BackgroundGrid.EggCellCenterY(2) - 72 + TOP - 100);
        game.drag(2, 2, 3, 2);
        // A drag the game accepts plays initial_n14, so a count of zero shows the drag during the
        // opening was ignored.
        assertEquals("no input during the opening", 0, Game.played(R.raw.initial_n14));

        // 500 + 800 ms matches the 1000 + SOUND_MS that Host.open waits, so the opening is over.
        Host.idle(800);
        assertEquals(0, game.score());
        assertEquals(BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM, game.background.getArrowDirection());
        for (int n = 1; n <= 6; n++) {
            ToolView tool = game.tool(n);
            // Tools sit 150 px apart from x 165, so tool 1 is at 165 and tool 6 at 915; y is 1653
            // - 72 + 81 = 1662.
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

    /** Also row 1 at columns 0 and 1, and (2,2), are H: a second move that the first leaves alone. */
    private static void twoMoves(Game game) {
        tripleInColumn3(game);
        game.set(0, 1, TYPE_H);
        game.set(1, 1, TYPE_H);
        game.set(2, 2, TYPE_H);
    }

    @Test
    public void swapThatLinesUpThreeClearsScoresAndRefillsFromTheTop() {
        Game game = Game.start(MainActivityTest::twoMoves);
        EggView above = game.egg(3, 3);
        EggView[] cleared = {game.egg(3, 4), game.egg(3, 5), game.egg(2, 6)};

        game.drag(2, 6, 3, 6);
        // The cleared views are reused: they shrink, then reappear above the board in column 3,
        // which is where a TOP_TO_BOTTOM arrow refills from.
        Game.await("the cleared eggs shrink", 1000, () -> cleared[0].getWidth() < 144);
        Game.await("the cleared eggs come back above the board", 1000, () -> {
            for (EggView egg : cleared) if (egg.getY() >= 195 + TOP || egg.getIndex()[0] != 3) return false;
            return true;
        });
        Game.settle(2000);

        assertTrue(game.score() >= 3);
        // Three eggs were cleared below it in column 3, so the egg from row 3 lands in row 6.
        assertEquals("the eggs above fall three cells", 6, above.getIndex()[1]);
        assertEquals(3, above.getIndex()[0]);
        for (EggView egg : game.eggs()) {
            int[] id = egg.getIndex();
            assertEquals(BackgroundGrid.EggCellCenterY(id[1]) - 72 + TOP, egg.getY(), 0.5);
            assertEquals(View.VISIBLE, egg.getVisibility());
        }
        game.drag(0, 1, 0, 2);
        assertEquals("input is allowed again", 2, Game.played(R.raw.initial_n14));
    }

    @Test
    public void swapWithNoMatchSwapsBackWithTheErrorSound() {
        Game game = Game.start(MainActivityTest::tripleInColumn3);
        EggView left = game.egg(0, 1), right = game.egg(0, 2);

        // Swapping (0,1) and (0,2) forms no line on this board, so both eggs return to rows 1 and
        // 2 and nothing scores.
        game.drag(0, 1, 0, 2);
        Game.settle(500);
        assertEquals(1, Game.played(R.raw.error_n13));
        assertEquals(1, left.getIndex()[1]);
        assertEquals(2, right.getIndex()[1]);
        assertEquals(BackgroundGrid.EggCellCenterY(1) - 72 + TOP, left.getY(), 0.5);
        assertEquals(0, game.score());

        game.drag(0, 1, 0, 2);
        Game.settle(500);
        assertEquals("input is allowed again; later misses sound the second error", 1, Game.played(R.raw.error_n19));
    }

    /**
     * Arrow directions in turning order; refillUntil expects index (refills / 5) % 4, so
     * LEFT_TO_RIGHT after 5 refills and TOP_TO_BOTTOM again after 20.
     */
    private static final BackgroundView.ARROW_DIRECTION[] CLOCKWISE = {
            BackgroundView.ARROW_DIRECTION.TOP_TO_BOTTOM, BackgroundView.ARROW_DIRECTION.LEFT_TO_RIGHT,
            BackgroundView.ARROW_DIRECTION.BOTTOM_TO_TOP, BackgroundView.ARROW_DIRECTION.RIGHT_TO_LEFT};

    /** Clears column 3 rows 4 to 6 until the given number of refills has been made. */
    private static int refillUntil(Game game, int count) {
        int refills = 0;
        while (refills < count) {
            // Planted again each round, since the last clear and refill replaced those eggs.
            twoMoves(game);
            game.drag(2, 6, 3, 6);
            Game.settle(1500);
            refills = Game.played(R.raw.initial_n1) - 1; // the opening sounds it once; each refill once
            assertEquals("after " + refills + " refills", CLOCKWISE[(refills / 5) % 4], game.background.getArrowDirection());
        }
        return refills;
    }

    @Test
    public void everyFifthRefillTurnsTheArrowClockwiseAndRefillsComeFromTheNewSide() {
        Game game = Game.start(MainActivityTest::twoMoves);
        // refillUntil stops at the first count of 5 or more, and one drag can raise it by more
        // than one; the sideways check below runs only when fewer than 9 were made.
        int refills = refillUntil(game, 5);
        // Row 4 at columns 3 and 4, and (5,5), are C: moving (5,5) up lines up three at the right end.
        twoMoves(game);
        game.set(3, 4, TYPE_C);
        game.set(4, 4, TYPE_C);
        game.set(5, 5, TYPE_C);
        EggView left = game.egg(2, 4);
        // Moving (5,5) up clears (3,4) to (5,4); with the arrow LEFT_TO_RIGHT after five refills,
        // the eggs to their left shift three cells right, taking (2,4) to (5,4).
        game.drag(5, 5, 5, 4);
        Game.settle(1500);
        if (refills < 9) {
            assertEquals("the eggs on the left move right", 5, left.getIndex()[0]);
            assertEquals(4, left.getIndex()[1]);
        }
        // Goes on for at least 21 refills, checking the arrow after each round; by 20 it has
        // turned all the way back to TOP_TO_BOTTOM.
        refillUntil(game, 21);
    }

    @Test
    public void hintShakesAPossibleMoveEveryFiveSeconds() {
        Game game = Game.start(MainActivityTest::twoMoves);
        int sounds = Game.played(R.raw.initial_n1);
        Game.settle(4600); // the opening ended 300 ms ago
        assertEquals(sounds, Game.played(R.raw.initial_n1));
        // Within 200 ms more, about 5 s after the opening ended, the hint sounds initial_n1 once.
        Game.await("a hint", 200, () -> Game.played(R.raw.initial_n1) == sounds + 1);
        Game.await("its eggs shake", 100, () -> shaken(game));
        // This brings the clock to roughly 4.8 to 5 s after the first hint, so the second has not
        // sounded yet; the 400 ms wait that follows allows for that spread.
        Game.settle(4800);
        assertEquals(sounds + 1, Game.played(R.raw.initial_n1));
        Game.await("the hint again", 400, () -> Game.played(R.raw.initial_n1) == sounds + 2);
    }

    /**
     * An egg more than 1 px off its resting x (cell centre less 72) counts as shaking.
     */
    private static boolean shaken(Game game) {
        for (EggView egg : game.eggs()) {
            if (Math.abs(egg.getX() - (BackgroundGrid.EggCellCenterX(egg.getIndex()[0]) - 72)) > 1) return true;
        }
        return false;
    }

    @Test
    public void backKeyOpensADismissableScoreBoardAndTheGameGoesOn() {
        Game game = Game.start(MainActivityTest::twoMoves);
        game.drag(2, 6, 3, 6);
        Game.settle(1500);
        int score = game.score();

        game.main.onBackPressed();
        Host.idle(Host.FRAME_MS);
        Dialog board = Game.dialog();
        assertTrue(board.isShowing());
        // Game.drawnText draws the score view and reads its first text, which must equal the score
        // after the first clear.
        assertEquals(String.valueOf(score), Game.drawnText(board.findViewById(R.id.score)));
        int sounds = Game.played(R.raw.initial_n1);
        // Six seconds is longer than the 5 s between hints, so a running hint timer would have
        // sounded.
        Game.settle(6000);
        assertEquals("no hint while the board is open", sounds, Game.played(R.raw.initial_n1));

        board.onBackPressed();
        assertFalse(board.isShowing());
        // Exactly one hint within 5200 ms of closing shows the hints resume on their usual period.
        Game.settle(5200);
        assertEquals("hints go on", sounds + 1, Game.played(R.raw.initial_n1));

        game.main.onBackPressed();
        Host.idle(Host.FRAME_MS);
        board = Game.dialog();
        board.findViewById(R.id.btn_close).performClick();
        assertFalse(board.isShowing());
        game.drag(0, 1, 0, 2);
        // The first accepted drag was the one before the board opened, so a count of 2 means this
        // drag was taken.
        assertEquals("input goes on", 2, Game.played(R.raw.initial_n14));
    }

    @Test
    public void leavingStopsMusicAndHintsAndComingBackStartsThem() {
        Game game = Game.start(MainActivityTest::twoMoves);
        ShadowMediaPlayer music = Game.music();
        int sounds = Game.played(R.raw.initial_n1);

        // Taking the activity through pause and stop, as leaving the app does, must stop the
        // looping music.
        game.controller.pause().stop();
        assertNotEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        Game.settle(6000);
        assertEquals("no hint while away", sounds, Game.played(R.raw.initial_n1));

        game.controller.start().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, Game.music().getState());
        Game.settle(5200);
        assertEquals("hints again", sounds + 1, Game.played(R.raw.initial_n1));
    }

    @Test
    public void withNoMoveCoinOrToolTheGameIsOverAndItsBoardStays() {
        Game game = Game.start(Game::noMoves);
        // With no move on the board the game ends by itself and shows the score board within 5 s;
        // effect_n16 sounds once for it.
        Game.await("the score board", 5000, () -> Game.dialog() != null && Game.dialog().isShowing());
        assertEquals(1, Game.played(R.raw.effect_n16));
        Dialog board = Game.dialog();
        board.onBackPressed();
        board.findViewById(R.id.btn_close).performClick();
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        Host.idle(Host.FRAME_MS);
        assertTrue("neither back, close nor a tap outside dismisses it", board.isShowing());
        assertEquals(0, game.score());

        // Restart is the way out: it dismisses the board and finishes the activity.
        board.findViewById(R.id.btn_restart).performClick();
        assertFalse("restart closes it all the same", board.isShowing());
        assertTrue(game.main.isFinishing());
    }
}
