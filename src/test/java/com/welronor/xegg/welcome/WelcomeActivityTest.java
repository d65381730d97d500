/*
 * Launches WelcomeActivity under Robolectric through Host. It checks the version text and the
 * music, and checks that the play button plays a sound and opens MainActivity only after
 * Host.SOUND_MS.
 */
package com.welronor.xegg.welcome;

import android.content.Intent;
import android.widget.TextView;

import com.welronor.xegg.Game;
import com.welronor.xegg.Host;
import com.welronor.xegg.R;
import com.welronor.xegg.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WelcomeActivityTest {
    @Test
    public void launchShowsVersionAndPlaysMusic() {
        WelcomeActivity welcome = Host.launch();
        assertEquals("1.4.17.0918.1", ((TextView) welcome.findViewById(R.id.version)).getText().toString());
        // The newest player made is the background music.
        ShadowMediaPlayer music = Host.players.get(Host.players.size() - 1);
        assertEquals(R.raw.background_n15, music.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
    }

    @Test
    public void playSoundsThenOpensTheGame() {
        WelcomeActivity welcome = Host.launch();
        Host.tap(welcome.findViewById(R.id.play));
        assertEquals(1, Game.played(R.raw.welcome_n17));
        // No activity has started right after the tap.
        assertNull("the game waits for the sound", shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // Running the clock 100 ms past the sound's length lets the delayed start run.
        Host.idle(Host.SOUND_MS + 100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The delayed start does not play the sound again.
        assertEquals("one tap plays once", 1, Game.played(R.raw.welcome_n17));
    }
}
