/*
 * Checks both answers to the sound prompt. With sound on, the intro's MIDI player is started, and
 * after the logo animation the game's own player takes over while the intro's stops. With sound
 * off, the intro creates no player and the menu opens with the music off.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void soundOnPlaysTheIntroTuneThenTheGameMusic() throws Exception {
        IntroCanvas intro = Phone.start();
        // Nothing starts until the prompt is answered.
        assertFalse("the sound prompt waits", (Boolean) Phone.get(intro, "started"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("the intro tune", () -> Phone.get(intro, "midiPlayer") != null
                && ((Player) Phone.get(intro, "midiPlayer")).getState() == Player.STARTED);

        Phone.waitUntil("the logo animation", () -> Phone.number(intro, "tick") > 20);
        SlidingCanvas game = Phone.mainMenu();
        assertTrue((Boolean) Phone.get(game, "musicPlaying"));
        assertEquals(Player.STARTED, ((Player) Phone.get(game, "player")).getState());
        // By the time the menu shows, the intro's player has left STARTED.
        assertTrue(((Player) Phone.get(intro, "midiPlayer")).getState() != Player.STARTED);
    }

    @Test
    public void soundOffOpensTheMenuInSilence() throws Exception {
        IntroCanvas intro = Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        SlidingCanvas game = Phone.mainMenu();
        // No player is created at all when sound is refused.
        assertNull(Phone.get(intro, "midiPlayer"));
        assertFalse((Boolean) Phone.get(game, "musicPlaying"));
    }
}
