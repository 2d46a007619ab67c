/**
 * Lightweight sprite record; y starts off screen at -320 times the canvas scale, like SpriteData.
 */
final class SpriteInfo {

    SpriteInfo(SlidingCanvas canvas, int width, int kind, int frame) {
        this.width = width;
        this.kind = kind;
        this.frame = frame;
    }


    int y = -320 * SlidingCanvas.scale;
    int x;
    int index;
    int width;
    int kind;
    int frame;

    short startX;
    short startY;
}
