package com.welronor.xegg;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.welronor.xegg.main.MainActivity;
import com.welronor.xegg.main.data.BackgroundGrid;
import com.welronor.xegg.main.view.BackgroundView;
import com.welronor.xegg.main.view.EggView;
import com.welronor.xegg.main.view.ObjectView;
import com.welronor.xegg.main.view.ToolView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game started from the welcome screen, with its board reached through the game's own views.
 */
public class Game {
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final ObjectView object;
    public final BackgroundView background;

    public Game(ActivityController<MainActivity> controller) {
        this.controller = controller;
        main = controller.get();
        object = (ObjectView) main.findViewById(R.id.object);
        background = (BackgroundView) main.findViewById(R.id.background);
    }

    /** Plays from the welcome screen into the game, before its board has a surface. */
    public static Game play() {
        return new Game(Host.play(Host.launch()));
    }

    /** Plays into the board; the board is arranged before the opening animation runs. */
    public static Game start(Arrangement arrangement) {
        Game game = play();
        // With null, the board stays as the game generated it.
        if (arrangement != null) arrangement.arrange(game);
        Host.open(game.main);
        return game;
    }

    public interface Arrangement {
        void arrange(Game game);
    }

    /** A board with no move: colour (x + 3y) mod 8 never lines two alike within reach. */
    public void noMoves() {
        for (EggView egg : eggs()) {
            int[] id = egg.getIndex();
            // floorMod keeps colours in 0 to 7 even for negative indexes. Cell (2,1) gets 5, (3,1)
            // gets 6, and (2,2) gets 0.
            egg.setType(plain(Math.floorMod(id[0] + 3 * id[1], 8)));
        }
    }

    /**
     * The colour indexes EGG_TYPE's declaration order, so 0 to 7 pick its first eight constants.
     */
    public static EggView.EGG_TYPE plain(int colour) {
        return EggView.EGG_TYPE.values()[colour];
    }

    public List<EggView> eggs() {
        List<EggView> eggs = new ArrayList<>();
        for (int i = 0; i < object.getChildCount(); i++) {
            View child = object.getChildAt(i);
            // Only cells inside the grid count, and the game-over effect is left out. A full board
            // gives 54.
            if (child instanceof EggView && ((EggView) child).getType() != EggView.EGG_TYPE.EFFECT_GAME_OVER
                    && BackgroundGrid.isInCell(((EggView) child).getIndex()[0], ((EggView) child).getIndex()[1])) {
                eggs.add((EggView) child);
            }
        }
        return eggs;
    }

    public EggView egg(int x, int y) {
        for (EggView egg : eggs()) {
            if (egg.getIndex()[0] == x && egg.getIndex()[1] == y) return egg;
        }
        // The test fails here with the missing cell named.
        throw new AssertionError("no egg at " + x + "," + y);
    }

    public void set(int x, int y, EggView.EGG_TYPE type) {
        egg(x, y).setType(type);
    }

    public ToolView tool(int number) {
        for (int i = 0; i < object.getChildCount(); i++) {
            View child = object.getChildAt(i);
            // Tools are numbered from 1, so tool n has ordinal n - 1.
            if (child instanceof ToolView && ((ToolView) child).getType().ordinal() == number - 1) {
                return (ToolView) child;
            }
        }
        throw new AssertionError("no tool " + number);
    }

    /** Screen centre of a cell. */
    public static float[] centre(int x, int y) {
        // The board sits 81 px down on the 1080x1920 screen, as MainActivityTest's TOP works out.
        // x needs no offset.
        float[] origin = {0, 81};
        return new float[]{BackgroundGrid.EggCellCenterX(x) + origin[0], BackgroundGrid.EggCellCenterY(y) + origin[1]};
    }

    /** A finger put on one egg and moved onto its neighbour. */
    public void drag(int x1, int y1, int x2, int y2) {
        float[] from = centre(x1, y1), to = centre(x2, y2);
        Host.touch(main, MotionEvent.ACTION_DOWN, from[0], from[1]);
        Host.touch(main, MotionEvent.ACTION_MOVE, to[0], to[1]);
        Host.touch(main, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    public void tap(int x, int y) {
        float[] at = centre(x, y);
        Host.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Host.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** Taps a tool, then lets a frame pass, as a finger would before its next touch. */
    public void tapTool(int number) {
        Host.tap(tool(number));
        Host.idle(Host.FRAME_MS);
    }

    public int score() {
        return background.getScore();
    }

    public static void settle(long ms) {
        Host.idle(ms);
    }

    /** Settles until the condition holds, failing after ms of game time. */
    public static void await(String what, long ms, BooleanSupplier condition) {
        // This polls in 16 ms steps. The check after the loop lets a condition that became true on
        // the last step pass.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 16) Host.idle(16);
        assertTrue(what, condition.getAsBoolean());
    }

    /** How many times a raw sound has been played since launch. */
    public static int played(int resId) {
        int count = 0;
        for (ShadowMediaPlayer player : Host.players) {
            if (player.getSourceResId() == resId) count++;
        }
        return count;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The background music's player: the last one started for it. */
    public static ShadowMediaPlayer music() {
        ShadowMediaPlayer music = null;
        for (ShadowMediaPlayer player : Host.players) {
            // The last match is kept: stopping music releases its player, and restarting creates a
            // new one.
            if (player.getSourceResId() == R.raw.background_n15) music = player;
        }
        return music;
    }

    /** The text a view draws. */
    public static String drawnText(View view) {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Only the first text drawn is returned.
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
