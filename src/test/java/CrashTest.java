import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashTest {

    /**
     * distance is kept times SCALE; the checks below are in plain units.
     */
    private static final int SCALE = SlidingCanvas.scale;

    @Test
    public void crashesCostOneLifeEachUntilTheGameIsOver() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        // Stages 0 to 2 become open, so level select lists the third stage.
        Phone.saveProgress(2);

        // The first stage's second platform must be jumped onto: running into its side costs a
        // life, and the run goes on from the checkpoint before it.
        Phone.playStage(game, 0);
        int restart = restartDistance(game, 1500);
        assertTrue("at the checkpoint: " + restart, restart >= 1400 && restart < 1540);

        // Back to the main menu through the in-game menu and its prompt.
        Phone.press(Phone.RIGHT_SOFT, 1);
        // Item 11 opens a prompt, state 10, whose left soft key leaves for the main menu.
        Phone.toItem(game, 11);
        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.LEFT_SOFT, 1);
        assertEquals(0, Phone.number(game, "menuPage"));

        // The third stage opens with a gap: falling in costs one life, and the run restarts.
        Phone.playStage(game, 2);
        assertTrue("at the start", restartDistance(game, 500) < 500);

        gameOver(game);
        // Item 1 of the retry menu restarts the same stage with three lives.
        Phone.toItem(game, 1);
        Phone.press(Phone.FIRE, 3);
        assertEquals("the stage restarted", 3, Phone.number(game, "lives"));
        assertEquals(2, Phone.number(game, "stage"));

        gameOver(game);
        Phone.toItem(game, 11);
        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.LEFT_SOFT, 1);
        assertEquals(0, Phone.number(game, "menuPage"));
    }

    /**
     * Waits for the first crash, and returns the least distance that the run shows after it, up
     * to the one given; the life count must have dropped by one only.
     */
    private static int restartDistance(SlidingCanvas game, int until) throws Exception {
        Phone.waitUntil(game, "lives", 2);
        // A one-element array lets the lambda keep the least distance seen.
        int[] least = {Integer.MAX_VALUE};
        Phone.waitUntil("the run to go on", () -> {
            int distance = Phone.number(game, "distance") / SCALE;
            least[0] = Math.min(least[0], distance);
            // The run has gone on once jumpPhase has left 3 and the distance has passed the mark.
            return Phone.number(game, "jumpPhase") != 3 && distance > until;
        });
        // A second crash before the mark would show here as fewer than two lives.
        assertEquals(2, Phone.number(game, "lives"));
        return least[0];
    }

    /** Waits for the game-over picture and then the retry menu. */
    private static void gameOver(SlidingCanvas game) throws Exception {
        // State 5 is the game-over picture; the retry menu that follows is page 1 of state 1.
        Phone.waitUntil(game, 5);
        assertEquals(0, Phone.number(game, "lives"));
        Phone.waitUntil(game, 1);
        assertEquals(1, Phone.number(game, "menuPage"));
    }
}
