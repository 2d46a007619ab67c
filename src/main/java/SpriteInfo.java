/**
 * Holds a sprite's frame count and size from the constructor, plus position, frame and angle
 * fields; y starts at -320 times SlidingCanvas.scale.
 */
final class SpriteInfo {

    SpriteInfo(SlidingCanvas canvas, int frameCount, int width, int height) {
        this.frameCount = frameCount;
        this.width = width;
        this.height = height;
    }


    int y = -320 * SlidingCanvas.scale;
    int x;
    int index;
    int width;
    int kind;
    int frame;
    int frameCount;
    int height;
    int startAngle;
    int endAngle;

    short startX;
    short startY;
}
