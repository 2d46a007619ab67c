/*
 * Starts one game with sound on and plays stage 0 once for the class. All tests share that run,
 * and each one leaves it running for the next. The tests cover pausing with the left soft key
 * (state 7, resumed as 3), the in-game menu (menuPage 2) and losing the display to another screen.
 */
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {

    private static SlidingCanvas game;

    @BeforeClass
    public static void play() throws Exception {
        game = Phone.toMainMenu(true);
        Phone.playStage(game, 0);
    }

    private static void running() throws Exception {
        int distance = Phone.number(game, "distance");
        // Passes once distance grows at all, which shows the run has started again.
        Phone.waitUntil("the run", () -> Phone.number(game, "distance") > distance);
    }

    /** Another screen takes the display, as a call would, and then gives it back. */
    private static void interrupt() throws Exception {
        // Setting a Form takes the display from the canvas. The wait then confirms the canvas is
        // no longer current before the game is put back.
        SlidingMidlet.instance.display.setCurrent(new Form("call"));
        Phone.waitUntil("the call", () -> !(Phone.current() instanceof SlidingCanvas));
        SlidingMidlet.instance.display.setCurrent(game);
        Phone.waitUntil("the game", () -> Phone.current() == game);
    }

    @Test
    public void theLeftSoftKeyPausesAndResumes() throws Exception {
        Phone.press(Phone.LEFT_SOFT, 7);
        int distance = Phone.number(game, "distance");
        // Distance unchanged after 300 ms shows that state 7 freezes the run.
        Thread.sleep(300);
        assertEquals(distance, Phone.number(game, "distance"));
        Phone.press(Phone.LEFT_SOFT, 3);
        running();
    }

    @Test
    public void theRightSoftKeyOpensTheInGameMenu() throws Exception {
        Phone.press(Phone.RIGHT_SOFT, 1);
        // The right soft key opens the in-game menu, which is menuPage 2 in state 1.
        assertEquals(2, Phone.number(game, "menuPage"));
        Phone.toItem(game, 4);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(game, "menuPage", 3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "menuPage", 2);
        Phone.toItem(game, 5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(game, "menuPage", 6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "menuPage", 2);
        Phone.toItem(game, 11);
        Phone.press(Phone.FIRE, 10);
        // Item 11's prompt (state 10) answered with the right soft key returns to the in-game menu
        // rather than the main menu.
        Phone.press(Phone.RIGHT_SOFT, 1);
        assertEquals(2, Phone.number(game, "menuPage"));
        Phone.toItem(game, 3);
        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.LEFT_SOFT, 1);
        Phone.toItem(game, 2);
        // Item 2 resumes play in state 3.
        Phone.press(Phone.FIRE, 3);
        running();
    }

    @Test
    public void losingTheScreenStopsTheMusicUntilAKey() throws Exception {
        interrupt();
        // Losing the screen during play pauses it and stops the music, and the left soft key
        // resumes both.
        assertEquals("play pauses", 7, SlidingCanvas.state);
        assertFalse((Boolean) Phone.get(game, "musicPlaying"));
        Phone.press(Phone.LEFT_SOFT, 3);
        assertTrue((Boolean) Phone.get(game, "musicPlaying"));

        Phone.press(Phone.RIGHT_SOFT, 1);
        interrupt();
        // In the in-game menu the interruption clears hasFocus instead of pausing, and the music
        // stays off until a key arrives.
        assertFalse("press any key", (Boolean) Phone.get(game, "hasFocus"));
        assertFalse((Boolean) Phone.get(game, "musicPlaying"));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the music", () -> (Boolean) Phone.get(game, "musicPlaying"));
        assertTrue((Boolean) Phone.get(game, "hasFocus"));
        // The FIRE press only restores focus and music: the menu stays in state 1 and no item is
        // chosen.
        assertEquals("the key only wakes the screen", 1, SlidingCanvas.state);
        Phone.toItem(game, 2);
        Phone.press(Phone.FIRE, 3);
    }
}
