import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The class that the phone's runtime starts: it opens the game on the logo and the sound prompt.
 */
public final class SlidingMidlet extends MIDlet {

    static SlidingMidlet instance;

    Display display;

    public SlidingMidlet() {
        // quitApp and the tests reach the running MIDlet through this field; each new construction
        // replaces it.
        instance = this;
    }

    protected void startApp() {
        // A resumed MIDlet keeps the screen it had.
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.display.setCurrent(new IntroCanvas());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    static void quitApp() throws MIDletStateChangeException {
        // destroyApp first, then notifyDestroyed, which tells the runtime the MIDlet is done.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
