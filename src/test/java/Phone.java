import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * The game in MicroEmulator with no window, played as a person would: keys go to the current
 * screen through the emulator, and the tests wait on what the game's state shows.
 */
final class Phone {

    /**
     * Raw key codes, as sent to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        // Saved records go to a home of this test run's own.
        File home = new File(System.getProperty("java.io.tmpdir"), "phone-" + System.nanoTime());
        // A fresh user.home for each run, set before the emulator starts, so the file record store
        // begins empty.
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
    }

    /** Starts the MIDlet; a second start in the same run is the game restarted, its records kept. */
    static IntroCanvas start() throws Exception {
        // The old instance is kept, so the wait below sees the new MIDlet and not a screen from
        // the last start.
        SlidingMidlet before = SlidingMidlet.instance;
        // --appclassloader system loads the game from the test classpath, so reflection and
        // statics such as SlidingCanvas.state reach the same classes the game runs.
        Headless.main(new String[]{"--appclassloader", "system", "--rms", "file", "SlidingMidlet"});
        waitUntil("the intro", () -> SlidingMidlet.instance != before && current() instanceof IntroCanvas);
        return (IntroCanvas) current();
    }

    /** Starts the game, answers the sound prompt and waits for the main menu. */
    static SlidingCanvas toMainMenu(boolean sound) throws Exception {
        start();
        // The left soft key answers yes to sound, the right no.
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        return mainMenu();
    }

    /** Waits for the intro to hand over to the game's main menu. */
    static SlidingCanvas mainMenu() throws Exception {
        waitUntil("the main menu", () -> current() instanceof SlidingCanvas && SlidingCanvas.state == 1);
        SlidingCanvas game = (SlidingCanvas) current();
        waitUntil(game, 1);
        return game;
    }

    static Displayable current() {
        // null until the MIDlet has started and taken its display.
        return SlidingMidlet.instance == null || SlidingMidlet.instance.display == null
                ? null : SlidingMidlet.instance.display.getCurrent();
    }

    static void press(int key) {
        // A press and its release, so no key stays down for the next press.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /** Presses a key and waits until the state is the one given. */
    static void press(int key, int state) throws Exception {
        press(key);
        waitUntil(current(), state);
    }

    /**
     * Waits for the state, and on a menu for its first frame: a key before it would keep the
     * menu from loading its pictures.
     */
    static void waitUntil(Object game, int state) throws Exception {
        waitUntil("state " + state, () -> SlidingCanvas.state == state && (state != 1 || number(game, "frame") != 0));
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Fails after 90 seconds, checking every 2 ms.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(2);
        }
    }

    static void waitUntil(Object o, String field, int value) throws Exception {
        waitUntil(field + " = " + value, () -> number(o, field) == value);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class; setAccessible
        // opens private ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int number(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Moves the menu cursor to the item with the given id. */
    static void toItem(SlidingCanvas game, int id) throws Exception {
        // The id must be on the current menu: the cursor wraps, so otherwise this never ends.
        while (((byte[]) get(game, "menuItems"))[number(game, "cursor")] != id) {
            int cursor = number(game, "cursor");
            press(UP);
            waitUntil("the cursor to move", () -> number(game, "cursor") != cursor);
        }
    }

    /** Opens level select from the menu, and returns how many stages it lists. */
    static int openLevels(SlidingCanvas game) throws Exception {
        toItem(game, 6);
        // Item 6 opens level select through state 90, and the list exists once levelMenu is set.
        press(FIRE, 90);
        waitUntil("the level list", () -> get(game, "levelMenu") != null);
        return ((String[]) get(get(game, "levelMenu"), "items")).length;
    }

    /** Opens level select and loads the stage given, which the saved record must have unlocked. */
    static void playStage(SlidingCanvas game, int stage) throws Exception {
        openLevels(game);
        // Down steps menuResult and wraps past the last stage; the stage must be listed, or this
        // never ends.
        while (SlidingCanvas.menuResult != stage) {
            int selected = SlidingCanvas.menuResult;
            press(DOWN);
            waitUntil("the next stage", () -> SlidingCanvas.menuResult != selected);
        }
        // FIRE loads the stage; state 3 is play.
        press(FIRE, 3);
    }

    /** Writes the highest unlocked stage as the game saves it. */
    static void saveProgress(int stage) throws Exception {
        RecordStore store = RecordStore.openRecordStore("tkdz", true);
        // Four bytes with the stage in the last; the first three stay 0.
        byte[] data = {0, 0, 0, (byte) stage};
        if (store.getNumRecords() > 0) {
            // Record ids start at 1, so a store's first record is record 1.
            store.setRecord(1, data, 0, data.length);
        } else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    static int savedProgress() throws Exception {
        RecordStore store = RecordStore.openRecordStore("tkdz", true);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        // Only the last byte holds the stage.
        return data[3];
    }
}
