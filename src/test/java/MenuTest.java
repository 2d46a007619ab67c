/*
 * Starts one game for the whole class, and @Before requires every test to begin on the main menu
 * (state 1, menuPage 0). A test that ends anywhere else therefore fails the one after it. The
 * tests cover the cursor's ring of items, the page or prompt behind each item, and the music
 * switch in settings.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    private static SlidingCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.toMainMenu(false);
    }

    @Before
    public void onTheMainMenu() throws Exception {
        assertEquals(1, SlidingCanvas.state);
        assertEquals(0, Phone.number(game, "menuPage"));
    }

    /** The title strip shows the cell of the item under the cursor. */
    private static int title() throws Exception {
        // menuItems maps a cursor position to an item id.
        return ((byte[]) Phone.get(game, "menuItems"))[Phone.number(game, "cursor")];
    }

    @Test
    public void arrowsMoveThroughTheItemsBothWays() throws Exception {
        Phone.toItem(game, 6);
        int[] seen = new int[6];
        for (int i = 0; i < seen.length; i++) {
            seen[i] = title();
            int cursor = Phone.number(game, "cursor");
            Phone.press(Phone.UP);
            Phone.waitUntil("the next item", () -> Phone.number(game, "cursor") != cursor);
        }
        // Six UP presses from item 6 visit six distinct items and come back to 6, so the main menu
        // rings through exactly these six.
        assertArrayEquals(new int[]{6, 0, 5, 4, 17, 3}, seen);
        assertEquals("past the last item comes the first", 6, title());
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the item before", () -> title() == 3);
        // RIGHT steps the same way as UP, from 3 forward to 6.
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the item after", () -> title() == 6);
    }

    @Test
    public void fireOpensEachPageAndTheRightSoftKeyComesBack() throws Exception {
        Phone.openLevels(game);
        Phone.press(Phone.RIGHT_SOFT, 1);

        Phone.toItem(game, 0);
        // The number after FIRE is the state that item's page or prompt opens in, and the right
        // soft key returns to state 1.
        Phone.press(Phone.FIRE, 10);
        assertEquals(2, Phone.number(game, "exitChoice"));
        Phone.press(Phone.RIGHT_SOFT, 1);

        Phone.toItem(game, 17);
        Phone.press(Phone.FIRE, 9);
        Phone.press(Phone.RIGHT_SOFT, 1);

        Phone.toItem(game, 5);
        Phone.press(Phone.FIRE);
        // Item 5 opens menuPage 6 without leaving state 1, and items 12 and 13 are chosen on that
        // page.
        Phone.waitUntil(game, "menuPage", 6);
        Phone.toItem(game, 12);
        Phone.press(Phone.FIRE, 8);
        Phone.press(Phone.RIGHT_SOFT, 1);
        Phone.toItem(game, 13);
        Phone.press(Phone.FIRE, 6);
        Phone.press(Phone.RIGHT_SOFT, 1);
        // A right soft key on page 6 itself goes back to menuPage 0.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "menuPage", 0);
    }

    @Test
    public void settingsTurnTheMusicOnAndOff() throws Exception {
        Phone.toItem(game, 4);
        Phone.press(Phone.FIRE);
        // Item 4 opens page 3, and FIRE there opens page 4, where each further FIRE toggles the
        // music.
        Phone.waitUntil(game, "menuPage", 3);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(game, "menuPage", 4);
        // The music starts off because start answered the sound prompt with no.
        assertFalse((Boolean) Phone.get(game, "musicPlaying"));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the music", () -> (Boolean) Phone.get(game, "musicPlaying"));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("silence", () -> !(Boolean) Phone.get(game, "musicPlaying"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "menuPage", 3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "menuPage", 0);
        assertTrue(SlidingCanvas.state == 1);
    }
}
