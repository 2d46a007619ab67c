/*
 * Skips to the end of a stage by marking its last checkpoint reached and letting the unguided
 * runner crash at the next obstacle. The tests then check the finish sequence: on stage 0, that
 * the next stage is saved and loaded with the score kept; on the last stage, that the game ends
 * and all four stages stay open, even after a restart.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StageClearTest {

    /**
     * Plays the stage from its last checkpoint: the runner, left alone, crashes at the next
     * obstacle and goes on from the checkpoint that the test has marked as reached.
     */
    private static void playTheEnd(SlidingCanvas game, int stage) throws Exception {
        Phone.playStage(game, stage);
        int[] milestones = (int[]) Phone.get(game, "milestones");
        // With milestoneIndex at the last-but-one entry, the crash restarts the run from the final
        // checkpoint.
        Phone.set(game, "milestoneIndex", milestones.length - 2);
        Phone.waitUntil(game, "lives", 2);
    }

    @Test
    public void theCoinsFlyToTheScoreAndTheNextStageIsSavedAndLoaded() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        playTheEnd(game, 0);
        // jumpPhase 7 is the finish, when the coins' trail sprites exist.
        Phone.waitUntil(game, "jumpPhase", 7);
        assertTrue(((Object[]) Phone.get(game, "trailSprites")).length > 0);
        // The wait ends when stage 1 has loaded and finishing is false.
        Phone.waitUntil("the next stage, saved", () -> Phone.number(game, "stage") == 1 && !(Boolean) Phone.get(game, "finishing"));
        assertEquals(3, SlidingCanvas.state);
        assertTrue(Phone.number(game, "score") > 0);
        assertEquals(Phone.number(game, "savedScore"), Phone.number(game, "score"));
        // The progress record now holds 1.
        assertEquals(1, Phone.savedProgress());
    }

    @Test
    public void theLastStageEndsTheGameAndLeavesEveryStageOpen() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        Phone.saveProgress(3);
        playTheEnd(game, 3);
        // After the last stage the game passes through state 4 and then returns to state 1 on the
        // main menu.
        Phone.waitUntil(game, 4);
        Phone.waitUntil(game, 1);
        assertEquals(0, Phone.number(game, "menuPage"));
        assertEquals(4, Phone.savedProgress());
        assertEquals(4, Phone.openLevels(game));

        // A fresh start reads the saved progress of 4 and lists all four stages.
        assertEquals(4, Phone.openLevels(Phone.toMainMenu(false)));
    }
}
