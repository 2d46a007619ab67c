/**
 * Plain holder for one moving sprite; fields are read and written directly by the canvas, and y
 * starts above the visible area.
 */
final class SpriteData {

    public SpriteData(SlidingCanvas canvas, int x, int angle, byte side, byte typeId, byte round) {
        this.x = x;
        this.angle = angle;
        this.side = side;
        this.typeId = typeId;
    }

    /**
     * The arc form; the caller sets width and height from the obstacle sizes afterwards.
     */
    public SpriteData(SlidingCanvas canvas, int x, short startAngle, short endAngle, byte radius, byte typeId) {

        this.x = x;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.typeId = typeId;
    }

    int y = -320 * SlidingCanvas.scale;
    int x;
    int height;
    int radius;
    int life;

    int speed;
    int count;
    int flags;
    int angle;

    byte side;
    byte mode;
    byte typeId;

    int delay;
    int width;
    short startAngle;
    short currentAngle;
    short endAngle;
    int centerX;
    int centerY;
    /** 0 before the obstacle's left edge, 1 within its width, 2 past its right edge. */
    int contactState;
}
