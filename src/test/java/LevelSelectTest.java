/*
 * Saves progress up to stage 2 and restarts the game so the record is read. It then checks that
 * level select lists three stages, that the arrow keys move the selection and wrap, and that a
 * pick loads the stage behind the loading bar with three lives. Last, it draws a PagedMenu with no
 * cursor image.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelSelectTest {

    @Test
    public void listsTheUnlockedStagesAndLoadsThePickedOneOnTheFirstStart() throws Exception {
        Phone.toMainMenu(false);
        // The record is written after a first start and read by the second, as on a later launch
        // of the game.
        Phone.saveProgress(2);
        SlidingCanvas game = Phone.toMainMenu(false);

        assertEquals(3, Phone.openLevels(game));
        assertEquals(0, SlidingCanvas.menuResult);
        // Pairs of key and expected selection: DOWN from 2 wraps to 0, and UP from 0 wraps back to
        // 2.
        int[] moves = {Phone.DOWN, 1, Phone.DOWN, 2, Phone.DOWN, 0, Phone.UP, 2};
        for (int i = 0; i < moves.length; i += 2) {
            int selected = moves[i + 1];
            Phone.press(moves[i]);
            Phone.waitUntil("stage " + selected, () -> SlidingCanvas.menuResult == selected);
        }
        Phone.press(Phone.RIGHT_SOFT, 1);

        Phone.openLevels(game);
        Phone.press(Phone.FIRE, 2);
        // Waits for the bar to fill before the stage starts in state 3.
        Phone.waitUntil("the loading bar to fill", () -> Phone.number(game, "loadTicks") > 20);
        Phone.waitUntil(game, 3);
        assertEquals(2, Phone.number(game, "stage"));
        Phone.waitUntil("the run", () -> Phone.number(game, "distance") > 300 * SlidingCanvas.scale);
        assertEquals(3, Phone.number(game, "lives"));

        // Drawing the items with cursorImage null must not throw.
        PagedMenu.cursorImage = null;
        PagedMenu menu = new PagedMenu(null, new String[]{"1", "2", "3"}, 22, 12, 3, 1, 10);
        menu.drawItems(Image.createImage(320, 240).getGraphics());
    }
}
