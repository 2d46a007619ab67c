/**
 * Whole-degree trigonometry from an integer table, scaled by 1000; CLDC 1.1 has no atan.
 */
final class TrigLookup {

    /** sin of 0 to 90 degrees, times 1000. */
    private static final int[] SIN = new int[91];

    static {
        for (int i = 0; i <= 90; i++) {
            // Rounds half up: sin 80 is 0.98481, and 984.81 + 0.5 floors to 985.
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1000 + 0.5);
        }
    }

    /** Any whole degree, negative or past 360. */
    static int sin(int deg) {
        // Java's % keeps the sign of deg, so -30 stays -30 here and becomes 330 below.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return SIN[deg];
        }
        if (deg <= 180) {
            return SIN[180 - deg];
        }
        if (deg <= 270) {
            return -SIN[deg - 180];
        }
        return -SIN[360 - deg];
    }

    static int cos(int deg) {
        // Any sum is folded back into 0 to 359 by sin.
        return sin(deg + 90);
    }

    /**
     * Rough angle, 0 to 359, of the point (dx, dy), cos along dx and sin along dy: the right
     * quadrant, within about 5 degrees.
     */
    static int atan2(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // The ratio is taken as 45 degrees per unit: dx 100, dy 50 gives 45 * 50 / 100 = 22,
        // against a true 26.6.
        int angle = ax >= ay ? 45 * ay / ax : 90 - 45 * ax / ay;
        // Off the axes the rough angle stays inside its quadrant.
        if (ax > 0 && ay > 0) {
            // Without this, dx -100, dy 1 would give 0, then 180, and refineAngle would search 180
            // to 270 instead of 90 to 180.
            angle = Math.max(1, Math.min(89, angle));
        }
        if (dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0) {
            angle = 360 - angle;
        }
        return angle % 360;
    }

    /**
     * Within the quadrant of the rough angle, the whole degree whose cos squared best matches
     * cos2, given with sin2 in per-10000 of the squared distance.
     */
    static int refineAngle(int angle, int cos2, int sin2) {
        // Both ends of the quadrant are tried, so an axis angle can still win.
        int base = angle - angle % 90;
        int best = angle;
        int bestError = Integer.MAX_VALUE;
        for (int a = base; a <= base + 90; a++) {
            int c = cos(a);
            int s = sin(a);
            // The squares are brought to per-10000: cos 60 is 500, and 500 * 500 / 100 = 2500.
            int error = Math.abs(c * c / 100 - cos2) + Math.abs(s * s / 100 - sin2);
            if (error < bestError) {
                bestError = error;
                best = a;
            }
        }
        // Base 270 reaches 360, which folds to 0.
        return best % 360;
    }
}
