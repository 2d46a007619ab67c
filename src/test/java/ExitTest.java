import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;

public class ExitTest {

    /** What the MIDlet asked the host to open. */
    private static final List<String> requests = new Vector<String>();

    @BeforeClass
    public static void listen() {
        Message.addListener((level, title, text, cause) -> {
            if (text.indexOf("http://") >= 0) {
                requests.add(text.substring(text.indexOf("http://")));
            }
        });
    }

    private static void waitForQuit() throws Exception {
        // The 90-second limit in Phone.waitUntil applies, so a game that never quits fails the
        // test rather than hanging it.
        Phone.waitUntil("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != SlidingMidlet.instance);
    }

    @Test
    public void quitPromptNoGoesBackAndYesOffersMoreGamesThenExits() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        int asked = requests.size();
        Phone.toItem(game, 3);
        Phone.press(Phone.FIRE, 10);
        assertEquals(0, Phone.number(game, "exitChoice"));
        // The left soft key on the first prompt (exitChoice 0) goes back without quitting.
        Phone.press(Phone.LEFT_SOFT, 1);

        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "exitChoice", 1);
        // On the second prompt (exitChoice 1) the right soft key quits the game without opening
        // anything, so the list's size is unchanged.
        Phone.press(Phone.RIGHT_SOFT);
        waitForQuit();
        assertEquals(asked, requests.size());
    }

    @Test
    public void moreGamesConfirmOpensTheStoreAndQuits() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        Phone.toItem(game, 3);
        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(game, "exitChoice", 1);
        Phone.press(Phone.LEFT_SOFT);
        waitForQuit();
        // The address must match the canvas's storeUrl field. The check polls because the message
        // can arrive after the MIDlet is gone.
        Phone.waitUntil("the store URL", () -> requests.contains(Phone.get(game, "storeUrl")));
    }

    @Test
    public void gameChannelPromptGoesBackOrOpensTheChannelAndQuits() throws Exception {
        SlidingCanvas game = Phone.toMainMenu(false);
        Phone.toItem(game, 0);
        Phone.press(Phone.FIRE, 10);
        // Item 0 opens its own prompt, exitChoice 2, and the right soft key clears it back to 0.
        assertEquals(2, Phone.number(game, "exitChoice"));
        Phone.press(Phone.RIGHT_SOFT, 1);
        assertEquals(0, Phone.number(game, "exitChoice"));

        Phone.press(Phone.FIRE, 10);
        Phone.press(Phone.LEFT_SOFT);
        waitForQuit();
        Phone.waitUntil("the channel URL", () -> requests.contains(Phone.get(game, "storeUrl")));
    }
}
