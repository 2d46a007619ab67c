/*
 * Plays stage 0 twice. The first run is left to itself and must ride the slope, land on the
 * platform and finish the arc with all three lives and 300 points. The second run uses keys to
 * check the moves: a plain jump, three key presses in the air that set moveMode 1 to 3, and a held
 * LEFT that keeps jumpPhase at 4. Runner state is read through reflection while the game runs on
 * its own thread.
 */
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest {

    private static final int SCALE = SlidingCanvas.scale;

    @Test
    public void theRunnerRidesSlopesPlatformsAndArcsAndPicksUpCoins() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        Phone.playStage(game, 0);
        // The stage must have loaded for at least 35 ticks behind the bar.
        assertTrue("loaded behind the loading bar", Phone.number(game, "loadTicks") >= 35);

        // With no key pressed, the first stage takes its runner up the slope, onto the platform
        // behind it, and over the arc.
        Object[] obstacles = (Object[]) Phone.get(game, "obstacles");
        boolean[] onPlatform = {false};
        Phone.waitUntil("the arc ridden to its end", () -> {
            // Records a landing at world x 69, taken as playerX plus cameraOffset over the scale,
            // at any point before the arc ends.
            onPlatform[0] |= Phone.number(game, "jumpPhase") == 2
                    && (Phone.number(game, "playerX") + Phone.number(game, "cameraOffset")) / SCALE == 69;
            // A lost life also ends the wait, so a crash fails at the assertion below instead of
            // timing out.
            return Phone.number(game, "lives") < 3 || Phone.number(game, "jumpPhase") == 2
                    && Phone.number(obstacles[6], "currentAngle") == Phone.number(obstacles[6], "endAngle");
        });
        assertEquals(3, Phone.number(game, "lives"));
        assertTrue("slid up the slope", Phone.number(obstacles[4], "speed") > 0);
        assertTrue("landed on the platform", onPlatform[0]);
        assertEquals("three coins", 300, Phone.number(game, "savedScore"));
    }

    @Test
    public void keysJumpDoubleJumpDiveBoostAndHold() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        Phone.playStage(game, 0);

        onTheGround(game);
        Phone.press(Phone.FIRE);
        // A jump is seen as playerX passing 60 × scale, and a plain jump leaves moveMode 0.
        Phone.waitUntil("a jump", () -> Phone.number(game, "playerX") > 60 * SCALE);
        assertEquals(0, Phone.number(game, "moveMode"));

        inTheAirPress(game, Phone.FIRE, 1);
        inTheAirPress(game, Phone.DOWN, 2);
        inTheAirPress(game, Phone.UP, 3);

        // Press and release go straight to the display so the key stays down for as long as the
        // test wants.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        onTheGround(game);
        display.keyPressed(Phone.LEFT);
        Phone.waitUntil(game, "jumpPhase", 4);
        Thread.sleep(300);
        assertEquals("held", 4, Phone.number(game, "jumpPhase"));
        display.keyReleased(Phone.LEFT);
        Phone.waitUntil("the hold to end", () -> Phone.number(game, "jumpPhase") != 4);
    }

    private static void onTheGround(SlidingCanvas game) throws Exception {
        Phone.waitUntil("the runner on the ground", () -> {
            int phase = Phone.number(game, "jumpPhase");
            // Phases 0 and 2 both count as standing, 2 being the phase on a platform.
            return phase == 0 || phase == 2;
        });
    }

    /** Jumps, and presses the key in the air; a try that lands first is made again. */
    private static void inTheAirPress(SlidingCanvas game, int key, int moveMode) throws Exception {
        // Up to ten jumps, each given one second for the mode to show, since a jump that lands
        // first never sees the key in the air.
        for (int tries = 0; tries < 10; tries++) {
            onTheGround(game);
            Phone.press(Phone.FIRE);
            Phone.press(key);
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                if (Phone.number(game, "moveMode") == moveMode) {
                    return;
                }
                Thread.sleep(2);
            }
        }
        throw new AssertionError("no move " + moveMode + " in the air");
    }
}
