/**
 * Plain holder for one moving sprite; fields are read and written directly by the canvas, and y
 * starts above the visible area.
 */
final class SpriteData {

    public SpriteData(SlidingCanvas canvas, int x, int frame, byte type, byte color, byte round) {
        this.x = x;
        this.frame = frame;
        this.type = type;
        this.color = color;
    }

    /**
     * This form seeds startValue with the initial width so the original size stays known after
     * width changes.
     */
    public SpriteData(SlidingCanvas canvas, int x, short width, short height, byte kind, byte color) {

        this.x = x;
        this.width = width;
        this.startValue = width;
        this.height = height;
        this.kind = kind;
        this.color = color;
    }

    int y = -320 * SlidingCanvas.scale;
    int x;
    short height;
    int kind;
    int life;

    int speed;
    int count;
    int flags;
    int frame;

    byte type;
    byte mode;
    byte color;

    int delay;
    short width;
    short startValue;
}
