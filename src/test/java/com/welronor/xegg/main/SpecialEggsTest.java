package com.welronor.xegg.main;

import android.view.View;

import com.welronor.xegg.Game;
import com.welronor.xegg.R;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.EggView.EGG_TYPE;
import com.welronor.xegg.main.view.FireballView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.welronor.xegg.main.view.EggView.EGG_TYPE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SpecialEggsTest {

    /** A no-move board with the given cells set to type. */
    private static Game board(EGG_TYPE type, int[]... cells) {
        return Game.start(game -> {
            game.noMoves();
            // Cells are set after noMoves, so they override its no-move pattern.
            for (int[] cell : cells) game.set(cell[0], cell[1], type);
        });
    }

    /** Drags (x1,y1) onto (x2,y2) and waits for the dragged egg to become the given type. */
    private static void dragMakes(Game game, int x1, int y1, int x2, int y2, EGG_TYPE type) {
        EggView dragged = game.egg(x1, y1);
        game.drag(x1, y1, x2, y2);
        // The dragged view is followed rather than its cell, so the checks below prove that this
        // very egg turned special and ended on the target cell.
        Game.await(type + " made", 2000, () -> dragged.getType() == type && dragged.getVisibility() == View.VISIBLE);
        assertEquals(x2, dragged.getIndex()[0]);
        assertEquals(y2, dragged.getIndex()[1]);
    }

    @Test
    public void fourInALineMakeAMonsterAnLOrTAShapeMonsterAndFiveAnEye() {
        // Row 4 at columns 0, 1 and 3, and (2,5): moving (2,5) up lines up four.
        Game game = board(TYPE_C, new int[]{0, 4}, new int[]{1, 4}, new int[]{3, 4}, new int[]{2, 5});
        dragMakes(game, 2, 5, 2, 4, MONSTER_C);
        // A horizontal line of four gives a monster that sweeps vertically.
        assertEquals("a row's monster sweeps its column", EggView.MONSTER_DIRECTION.VERTICAL,
                game.egg(2, 4).getMonsterDirection());

        // Row 4 at columns 0 and 1, column 2 at rows 5 and 6, and (3,4): moving (3,4) left makes an L.
        game = board(TYPE_A, new int[]{0, 4}, new int[]{1, 4}, new int[]{2, 5}, new int[]{2, 6}, new int[]{3, 4});
        // An L or T shape gives the 2 variant of the colour's monster, not the plain monster.
        dragMakes(game, 3, 4, 2, 4, MONSTER_A2);

        // Row 4 at columns 0, 1, 3 and 4, and (2,5): moving (2,5) up lines up five.
        game = board(TYPE_E, new int[]{0, 4}, new int[]{1, 4}, new int[]{3, 4}, new int[]{4, 4}, new int[]{2, 5});
        // Five in a line outranks four and gives an eye.
        dragMakes(game, 2, 5, 2, 4, EYE_E);
    }

    /**
     * Puts first at (2,4) and second at (3,4), arranges the board further by more, and swaps them.
     * Row 1 at columns 0 and 1, and (2,2), are H: a move is left, so the game is not over at once.
     */
    private static Game swap(EGG_TYPE first, EGG_TYPE second, Game.Arrangement more) {
        Game game = Game.start(g -> {
            g.noMoves();
            g.set(2, 4, first);
            g.set(3, 4, second);
            g.set(0, 1, TYPE_H);
            g.set(1, 1, TYPE_H);
            g.set(2, 2, TYPE_H);
            // Runs last, so it can override any cell set above.
            more.arrange(g);
        });
        // No wait here: each caller waits for what it checks.
        game.drag(2, 4, 3, 4);
        return game;
    }

    /** Swaps first and second and waits for the effect's sound and for eggs to be cleared. */
    private static Game combine(EGG_TYPE first, EGG_TYPE second, int sound) {
        Game game = swap(first, second, g -> { });
        Game.await("the effect's sound", 3000, () -> Game.played(sound) > 0);
        Game.settle(8000);
        // The swapped pair alone scores 2, so more than 2 means the effect cleared further eggs.
        assertTrue(first + " + " + second + " clears eggs", game.score() > 2);
        return game;
    }

    @Test
    public void swappedSpecialEggsRunTheirEffects() {
        combine(EYE_A, TYPE_B, R.raw.effect_n8);
        combine(EYE_A, EYE_C, R.raw.effect_n20);
        combine(MONSTER_A, MONSTER_C, R.raw.effect_n6);
        combine(MONSTER_A, MONSTER_C2, R.raw.effect_n6);
        combine(MONSTER_A2, MONSTER_C2, R.raw.effect_n7);
        // With no plain C egg for the eye to pull in, the pair is still cleared.
        Game game = swap(EYE_A, MONSTER_C, g -> {
            // With every plain C turned to G, the eye has no egg of the monster's colour left to
            // pull in.
            for (EggView egg : g.eggs()) if (egg.getType() == TYPE_C) egg.setType(TYPE_G);
        });
        Game.settle(8000);
        // At least 2: the swapped pair itself.
        assertTrue(game.score() >= 2);
    }

    @Test
    public void aMonsterThatAMonsterAndShapeMonsterReachInTheirColumnsFiresDownItsColumn() {
        // The monster at (3,1) is expected to fire from (3,2), the cell just below it.
        Game game = swap(MONSTER_A, MONSTER_C2, g -> g.set(3, 1, MONSTER_G));
        Game.await("(3,1)'s fireball down from (3,2)", 8000, () -> {
            // Fireballs are looked for among the children of game.object.
            for (int i = 0; i < game.object.getChildCount(); i++) {
                View child = game.object.getChildAt(i);
                if (child instanceof FireballView && ((FireballView) child).getDirection() == FireballView.DIRECTION.BOTTOM
                        && ((FireballView) child).getPosStart()[0] == 3 && ((FireballView) child).getPosStart()[1] == 2) return true;
            }
            return false;
        });
    }

    @Test
    public void anEyeWithACoinIsNoCombinationAndSwapsBack() {
        Game game = Game.start(g -> {
            g.noMoves();
            g.set(2, 4, EGG_TYPE.EYE_A);
            g.set(3, 4, COIN);
        });
        EggView eye = game.egg(2, 4);
        game.drag(2, 4, 3, 4);
        Game.settle(500);
        // Exactly one error sound and no eye effect; the eye stays in column 2 and nothing scores.
        assertEquals(1, Game.played(R.raw.error_n13));
        assertEquals(0, Game.played(R.raw.effect_n8));
        assertEquals(2, eye.getIndex()[0]);
        assertEquals(0, game.score());
    }
}
