/*
 * Drives the score board dialog in a started game: its music and effect switches, which act at
 * once and are read back on the next launch, and its share, restart and quit buttons. Each test
 * opens the board with the back key through open, which lets a frame pass so the dialog is shown
 * before Game.dialog reads the latest one.
 */
package com.welronor.xegg.dialog;

import android.app.Dialog;
import android.content.Intent;

import com.welronor.xegg.Game;
import com.welronor.xegg.Host;
import com.welronor.xegg.R;
import com.welronor.xegg.dialog.view.EnableButtonView;
import com.welronor.xegg.main.MainActivity;
import com.welronor.xegg.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScoreBoardDialogTest {
    private static Dialog open(Game game) {
        game.main.onBackPressed();
        Host.idle(Host.FRAME_MS);
        return Game.dialog();
    }

    private static EnableButtonView button(Dialog board, int id) {
        return (EnableButtonView) board.findViewById(id);
    }

    @Test
    public void musicAndEffectSwitchesTakeEffectAndAreRemembered() {
        Game game = Game.start(null);
        Dialog board = open(game);
        assertTrue(button(board, R.id.btn_music).getEnable());
        // Kept before the first click, because turning music back on is checked through
        // Game.music, which finds the last music player started, not necessarily this one.
        ShadowMediaPlayer music = Game.music();

        board.findViewById(R.id.btn_music).performClick();
        assertFalse(button(board, R.id.btn_music).getEnable());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        board.findViewById(R.id.btn_music).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, Game.music().getState());
        // A third click leaves music off, so the relaunch below starts with the switch off.
        board.findViewById(R.id.btn_music).performClick();

        board.findViewById(R.id.btn_effect).performClick();
        assertFalse(button(board, R.id.btn_effect).getEnable());
        board.onBackPressed();
        board = open(game);
        assertFalse("remembered", button(board, R.id.btn_music).getEnable());
        assertFalse("remembered", button(board, R.id.btn_effect).getEnable());

        // Host.launch clears players and stops any music, so a size of zero shows the off music
        // switch was read back at launch.
        WelcomeActivity welcome = Host.launch();
        assertEquals("no music on the next launch", 0, Host.players.size());
        Host.tap(welcome.findViewById(R.id.play));
        Host.idle(Host.FRAME_MS);
        // playAudio creates no player while effects are off, yet the next assertion shows play
        // still starts MainActivity.
        assertEquals("no sound", 0, Host.players.size());
        assertEquals("but play still leads to the game", MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRestartAndQuit() {
        Game game = Game.start(null);
        Dialog board = open(game);
        board.findViewById(R.id.btn_facebook).performClick();
        // The share text is read from the log under the ShareDialog tag and carries the score,
        // zero because no move was made.
        assertEquals("I have XEGG score - 0! https://play.google.com/store/apps/details?id=com.welronor.xegg",
                ShadowLog.getLogsForTag("ShareDialog").get(0).msg);

        board.findViewById(R.id.btn_restart).performClick();
        assertFalse(board.isShowing());
        assertTrue(game.main.isFinishing());
        Intent restart = shadowOf(game.main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Following the restart intent through Host.start builds a fresh game; its score of zero
        // shows nothing carried over from the finished one.
        Game next = new Game(Host.start(restart));
        Host.open(next.main);
        assertEquals(0, next.score());

        board = open(next);
        board.findViewById(R.id.btn_quit).performClick();
        assertFalse(board.isShowing());
        assertTrue(next.main.isFinishing());
    }
}
