/*
 * Draws and navigates a scrolling list of text items centred on a 320x240 area. The constructor
 * stores the items, computes the row count and calls activate. activate makes this the static
 * current menu, centres it horizontally and marks it ready. drawItems then paints the visible
 * window of rows starting at scrollRow. Outside the game-over and kept-selection states, drawItems
 * copies the selection from SlidingCanvas.menuResult, while moveSelection moves and wraps selected
 * and scrollRow in response to key codes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedMenu {

    private boolean autoLayout = true;

    static {
        new Random();
    }

    /**
     * finishInit runs while columns is 1, so rowCount equals the item count.
     */
    public PagedMenu(String title, String[] options, int listWidth, int rows, int visibleRows, int listHeight, int itemWidth) {
        this.items = options;
        itemCount = this.items == null ? 0 : this.items.length;

        offsetX = 22;
        offsetY = 12;
        this.visibleRows = visibleRows;
        this.columns = 1;
        this.itemWidth = 35;
        rowHeight = 21;

        this.finishInit();

        this.itemWidth = itemWidth;

        this.scrollRow = 0;
        this.selected = 0;

        // itemWidth must hold the argument before this call, because layoutX centres with it.
        this.activate();
    }


    public final void layoutX() {
        // Centres the grid plus 8 pixels of margin; for example, itemWidth 100 in one column gives
        // (320 - 108) / 2 = 106.
        this.offsetX = (320 - (this.itemWidth * this.columns + 8)) / 2;
    }

    public final void layoutY() {
        int extra = 0;
        if (this.hints != null) extra = this.hints.length * 22;
        // For example, 4 visible rows of 21 pixels with no hints give (240 - 106) / 2 = 67.
        this.offsetY = (240 - (this.visibleRows * this.rowHeight + extra + 22)) / 2;
    }

    private void finishInit() {
        int count = this.items == null ? 0 : this.items.length;
        this.itemCount = count;
        // Rounds up; for example, 5 items in 2 columns give 2 rows, and since 4 < 5 the count
        // becomes 3.
        this.rowCount = this.itemCount / this.columns;
        if (this.rowCount * this.columns < this.itemCount) {
            this.rowCount++;
        }
    }

    public final void activate() {
        // Replaces any previously active menu as the shared current one.
        current = this;
        if (this.autoLayout) this.layoutX();
        this.ready = true;
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int textColor, int outlineColor) {
        // Draws a one-pixel black outline from six shifted copies, then white text on top,
        // anchored top-left (20). Whatever colour was set on entry is replaced.
        g.setColor(0);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.drawString(text, x - 1, y - 1, 20);
        g.drawString(text, x + 1, y + 1, 20);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, 20);
    }

    public final void drawItems(Graphics g) {
        if (!this.ready) return;
        // Advances by 70 on each draw and wraps to 0 after passing 10000.
        this.animTimer += 70;
        if (this.animTimer > 10000) this.animTimer = 0;
        // Pushes items below the hint lines: 22 pixels per hint, plus 2.
        int hintOffset = this.hints == null ? 0 : this.hints.length * 22 + 2;
        if (this.hints != null) {
            g.setColor(0xFFFF00);
            for (int i = 0; i < this.hints.length; i++) {
                drawOutlinedText(g, this.hints[i], this.offsetX + 8, this.offsetY + i * 22 + 5, 0, 0xFFFFFF);
            }
        }
        // Walks visibleRows rows from scrollRow; indices past the items are not drawn, thanks to
        // the check below.
        for (int row = this.scrollRow; row < this.scrollRow + this.visibleRows; row++) {
            for (int col = 0; col < this.columns; col++) {
                int itemY = this.offsetY + this.rowHeight * (row - this.scrollRow);
                int idx = row * this.columns + col;
                if (this.items == null) continue;
                // the selection follows the game's menu result except in these two states
                if (SlidingCanvas.state != SlidingCanvas.gameOverState && SlidingCanvas.state != SlidingCanvas.keptSelectionState) {
                    this.selected = SlidingCanvas.menuResult;
                    // items[idx].length() is only evaluated when selected equals idx; the cursor
                    // appears only for items of at most four characters.
                    if (this.selected == idx && this.items[idx].length() <= 4) {
                        Image imgCursor = cursorImage;
                        if (imgCursor != null) {
                            int ax = (320 - imgCursor.getWidth()) / 2;
                            // Centres the cursor vertically on the text. For example, a 30-pixel
                            // cursor with a 16-pixel font starts 7 pixels above the text top.
                            int ay = itemY + hintOffset + 5 - (imgCursor.getHeight() - SlidingCanvas.font.getHeight()) / 2;
                            g.drawImage(imgCursor, ax, ay, 20);
                        }
                    }
                }
                if (!this.enabled) {
                    g.setColor(0xFFFFFF);
                }
                if (idx < this.items.length) {
                    // The text is centred for width itemWidth; itemWidth 100 gives x 110.
                    drawOutlinedText(g, this.items[idx],
                            (320 - this.itemWidth) / 2,
                            itemY + hintOffset + 5,
                            0, 0xFFFFFF);
                }
            }
        }
        // Resets the clip to the whole 320x240 area for later drawing.
        g.setClip(0, 0, 320, 240);
    }

    public final int getSelected() {
        // With 3 items, selected 2 is returned, while selected 3 gives -1. An empty list always
        // gives -1.
        return this.itemCount > 0 && this.selected < this.itemCount ? this.selected : -1;
    }

    public static boolean isConfirmKey(int key) {
        // 53 is Canvas.KEY_NUM5.
        return key == -6 || key == 53 || key == -5;
    }

    public final void moveSelection(int direction) {
        // A disabled menu ignores all movement.
        if (!this.enabled) return;
        switch (direction) {
            case -1:
            case 50: {
                // A list of one row or fewer has nothing to move through vertically.
                if (this.rowCount <= 1) break;
                // Scrolls up one row when the selection sits on the top visible row.
                if (this.scrollRow > 0 && this.selected / this.columns - this.scrollRow <= 0) {
                    --this.scrollRow;
                }
                if (this.selected >= this.columns) {
                    this.selected -= this.columns;
                    break;
                }
                // Wraps to the last row. For example, 6 items with 4 visible rows move from 0 to 5
                // with scrollRow 2, showing rows 2 to 5.
                this.selected = this.rowCount - 1;
                if (this.visibleRows > this.rowCount) {
                    this.scrollRow = this.rowCount - this.items.length;
                    break;
                }
                this.scrollRow = this.rowCount - this.visibleRows;
                break;
            }
            case -2:
            case 56: {
                if (this.rowCount <= 1) break;
                // Scrolls down only if rows remain below the window and the selection is on its
                // bottom row. For example, 6 rows, 4 visible, scrollRow 0 and selected 3 give
                // scrollRow 1 and selected 4.
                if (this.rowCount - this.scrollRow > this.visibleRows && this.selected / this.columns - this.scrollRow >= this.visibleRows - 1) {
                    ++this.scrollRow;
                }
                if (this.selected < (this.rowCount - 1) * this.columns) {
                    this.selected += this.columns;
                    break;
                }
                // Moving down from the last row wraps to the top.
                this.selected = 0;
                this.scrollRow = 0;
                break;
            }
            case 52:
            case -3: {
                // The constructor sets columns to 1, and this class never changes it, so left and
                // right stop here.
                if (this.columns <= 1) break;
                if (this.selected > 0) {
                    --this.selected;
                    break;
                }
                this.selected = this.itemCount - 1;
                this.scrollRow = this.rowCount - this.visibleRows;
                break;
            }
            case 54:
            case -4: {
                if (this.columns <= 1) break;
                // Moving right past the last grid cell wraps to the first.
                if (this.selected < this.rowCount * this.columns - 1) {
                    ++this.selected;
                    break;
                }
                this.selected = 0;
                this.scrollRow = 0;
                break;
            }
        }
    }

    private String[] hints = null;

    private int rowCount;
    private int columns;
    private int selected = -1;
    /**
     * Index of the first visible row.
     */
    private int scrollRow;
    private int itemCount;
    private int visibleRows;

    private static PagedMenu current;

    /**
     * When false, items are drawn with white set first and moveSelection does nothing.
     */
    private boolean enabled = true;
    private boolean visible = true;
    private boolean ready;

    private int pad = 2;

    private String[] items;

    private int offsetX;
    private int offsetY;

    private int itemWidth;
    private int rowHeight;

    private int animTimer;

    private boolean hintsShown = false;
    /**
     * Drawn over the selected item by drawItems; it is assigned outside this class, and when it is
     * null no cursor is drawn.
     */
    public static Image cursorImage;

}
