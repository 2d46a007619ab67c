/*
 * Runs the start-up sequence. First it shows a logo screen that asks whether to play sound, then
 * it plays a scripted logo animation, then it hands the display to a SlidingCanvas game screen. A
 * thread started in the constructor advances tick every 100 ms once a soft-key choice has set
 * started, and requests a repaint on each pass. paint reads tick to pick the phase and the script
 * row to draw. keyPressed records the sound choice and may start a MIDI player; once tick passes
 * 50, paint releases the images, closes that player, applies the choice to the game screen and
 * ends the thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class IntroCanvas
        extends Canvas implements Runnable {
    public IntroCanvas() {
        // These values act as vertical offsets, and for frame 5 they also select which picture is
        // drawn.
        this.lanes = new int[]{18, 15, -2, 0};
        this.step = 40;
        // Column centres; each image is drawn 30 pixels left of its column's x.
        this.columnX = new int[]{50, 120, 190};
        // Built from offsets, which its field initializer has already set, because field
        // initializers run before this constructor body. paint reads row tick - 10 for ticks 11 to
        // 40, so it reads rows 1 to 30.
        this.script = new int[][]{
                {2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500},
                {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], this.step},
                {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], this.step},
                {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], this.step, 2},
                {-1, this.lanes[0], -1, this.lanes[0], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[0], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[1], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[2], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[3], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[0], -1, this.lanes[0], this.step},
                {-1, this.lanes[0], 5, this.lanes[1], 5, this.lanes[0], this.step, 1},
                {5, this.lanes[2], 5, this.lanes[1], 5, this.lanes[0], this.step},
                {5, this.lanes[3], 5, this.lanes[2], 5, this.lanes[1], this.step},
                {5, this.lanes[0], 5, this.lanes[3], 5, this.lanes[2], this.step},
                {5, this.lanes[1], 5, this.lanes[0], 5, this.lanes[3], this.step},
                {5, this.lanes[2], 2, this.offsets[0], 5, this.lanes[0], this.step},
                {5, this.lanes[3], 2, this.offsets[1], 5, this.lanes[1], this.step},
                {5, this.lanes[0], 2, this.offsets[2], 5, this.lanes[2], this.step},
                {5, this.lanes[1], 2, this.offsets[3], 5, this.lanes[3], this.step},
                {5, this.lanes[2], 2, this.offsets[4], 5, this.lanes[0], this.step},
                {5, this.lanes[3], 2, this.offsets[5], 5, this.lanes[1], this.step},
                {3, this.offsets[0], 2, this.offsets[6], 5, this.lanes[2], this.step},
                {3, this.offsets[1], 2, this.offsets[6], 5, this.lanes[3], this.step},
                {3, this.offsets[2], 2, this.offsets[6], 5, this.lanes[0], this.step},
                {3, this.offsets[3], 2, this.offsets[6], 5, this.lanes[1], this.step},
                {3, this.offsets[4], 2, this.offsets[6], 5, this.lanes[2], this.step},
                {3, this.offsets[5], 2, this.offsets[6], 5, this.lanes[3], this.step},
                {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], this.step},
                {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], this.step},
                {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], this.step},
                {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}};
        this.tick = 0;
        this.choice = 0;
        setFullScreenMode(true);
        this.gameScreen = new SlidingCanvas();
        this.started = false;
        // Any load failure is swallowed, and the image that failed stays null along with every
        // image after it.
        try {
            this.logoFrames = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            this.background = Image.createImage("/logo/bg.png");
            this.logo51 = Image.createImage("/logo/logo51.png");
            Image.createImage("/logo/logo52.png");
            this.logoImage = Image.createImage("/logo.png");
            this.soundPrompt = Image.createImage("/soundAsk.png");
        } catch (Exception ignored) {
        }
        // Started last, so the loop sees every field assigned above.
        this.loopThread = new Thread(this);
        this.loopThread.start();
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        // Until a key choice is made, each repaint redraws the logo centred on black and the sound
        // prompt at the bottom of the 240x320 screen.
        if (!this.started) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.logoImage, 120 - (this.logoImage.getWidth() >> 1), 160 - (this.logoImage.getHeight() >> 1), 0);
            graphics.drawImage(this.soundPrompt, 0, 320 - this.soundPrompt.getHeight(), 0);
        }
        // Worked: after a choice, run moves tick to 1, then to 2, where it is clamped to 10. The
        // next pass gives 11, the first animated frame, so ticks 3 to 9 never occur.
        if (this.tick >= 2 && this.tick <= 10) {
            this.tick = 10;
            return;
        }
        if (this.tick > 10 && this.tick <= 40) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(this.background, 0, 0, 0);
            int i = 0;
            // each script row holds a (frame, offset) pair per column; frame -1 hides the column
            while (i < 3) {
                if (this.script[this.tick - 10][i << 1] != -1) {
                    int x = this.columnX[i];
                    // Frames 3 and 4 are pinned to the left and right columns, whichever column's
                    // pair holds them.
                    if (this.script[this.tick - 10][i << 1] == 3) {
                        x = this.columnX[0];
                    } else if (script[tick - 10][i << 1] == 4) {
                        x = this.columnX[2];
                    }
                    // Frame 5 picks its image by offset. lanes[0] (18) and lanes[2] (-2) draw
                    // logo51 at fixed y 93 and 92, shifted one pixel left in columns 1 and 2.
                    // lanes[1] (15) draws logoFrames[5] at y 120, and lanes[3] (0) draws nothing.
                    if (script[tick - 10][i << 1] == 5) {
                        int[] nudge = new int[]{0, -1, -1};
                        if (script[tick - 10][(i << 1) + 1] == lanes[0]) {
                            graphics.drawImage(this.logo51, (x + nudge[i]) - 30, 93, 0);
                        } else if (script[tick - 10][(i << 1) + 1] == lanes[1]) {
                            graphics.drawImage(this.logoFrames[script[tick - 10][i << 1]], x - 30, 120, 0);
                        } else if (script[tick - 10][(i << 1) + 1] == lanes[2]) {
                            graphics.drawImage(this.logo51, (x + nudge[i]) - 30, 92, 0);
                        }
                    } else {
                        // Other frames sit 120 plus the offset down. For example, frame 2 with
                        // offsets[2] = 5 in column 0 lands at (20, 125).
                        graphics.drawImage(this.logoFrames[script[tick - 10][i << 1]], x - 30, script[tick - 10][(i << 1) + 1] + 150 - 30, 0);
                    }
                }
                ++i;
            }
            return;
        }
        // Ticks 41 to 50 draw nothing new; after 50 the images are dropped, intro music stops and
        // is closed, the tick loop ends, and the chosen sound setting carries over to the game
        // screen.
        if (this.tick > 50) {
            this.tick = 0;
            int i = 0;
            while (i < 6) {
                this.logoFrames[i] = null;
                ++i;
            }
            this.background = null;
            this.logo51 = null;
            this.logoImage = null;
            this.soundPrompt = null;
            this.stopMusic();
            // choice is 1 or 2 here, because tick only advances after one of the two soft keys has
            // set both choice and started.
            if (this.choice == 1) {
                this.gameScreen.playMusic();
            } else if (this.choice == 2) {
                this.gameScreen.stopMusic();
            }
            // With loopThread cleared, run leaves its loop after the current pass.
            this.loopThread = null;
            SlidingMidlet.instance.display.setCurrent(this.gameScreen);
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys are only handled on the prompt screen; once started is set, every later press is
        // ignored.
        if (!this.started) {
            if (keyCode == -6) {
                // The first sound choice creates the player; if one already exists, it is
                // restarted. If creating or starting fails, the error is printed and the choice
                // still counts as sound on.
                if (this.midiPlayer == null) {
                    try {
                        this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
                        this.midiPlayer.realize();
                        this.midiPlayer.setLoopCount(1);
                        this.midiPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        this.midiPlayer.start();
                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                }
                this.choice = 1;
                this.started = true;
                return;
            }
            // -7 chooses silence.
            if (keyCode == -7) {
                this.choice = 2;
                this.stopMusic();
                this.started = true;
            }
        }
    }

    public final void keyReleased(int i) {
    }

    /**
     * About ten ticks a second until the intro hands over to the game; ignores every exception.
     */
    public final void run() {
        while (this.loopThread != null) {
            try {
                // tick counts 100 ms passes from the moment a choice is made; before that, the
                // loop only repaints the prompt.
                if (this.started) {
                    ++this.tick;
                }
                Thread.sleep(100L);
                this.repaint();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Stops and then closes the player; the field still refers to the closed player afterwards.
     */
    private void stopMusic() {
        if (this.midiPlayer != null) {
            try {
                this.midiPlayer.stop();
                this.midiPlayer.close();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    private Image[] logoFrames;

    private Image background;

    /**
     * Vertical offsets used by script rows, added to 120 when a frame is drawn.
     */
    private int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 2};

    private int[] lanes;

    private int step;

    private int[] columnX;

    private int[][] script;

    /**
     * Drives the phases in paint: 11 to 40 animates, 41 to 50 draws nothing new, and above 50
     * hands over.
     */
    private int tick;

    private Thread loopThread;

    private Image logoImage;

    private SlidingCanvas gameScreen;

    private Image logo51;

    private static Font font;

    private boolean started;

    private Image soundPrompt;

    private Player midiPlayer;

    /**
     * 0 until a key is pressed, 1 for sound on, 2 for sound off; paint passes it to the game
     * screen.
     */
    private int choice;

    static {
        // The bold small system font that paint sets before drawing.
        IntroCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        IntroCanvas.font.getHeight();
        IntroCanvas.font.charWidth('\u53e3');
    }
}
