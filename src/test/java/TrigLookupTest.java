/*
 * Checks TrigLookup's table functions against known values and their wrapping of any whole degree.
 * It also checks, for every whole degree, that atan2 followed by refineAngle gives an angle that
 * puts a point on a circle of radius 60 back within one unit.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrigLookupTest {

    @Test
    public void sinAndCosTakeAnyWholeDegree() {
        // cos(10) is sin(100), which is SIN[80]; sin of 80° times 1000 is 984.8, which rounds to
        // 985.
        assertEquals(985, TrigLookup.cos(10));
        assertEquals(TrigLookup.sin(70), TrigLookup.sin(430));
        assertEquals(TrigLookup.cos(180), TrigLookup.cos(540));
        // −30 wraps to 330, which gives −SIN[30].
        assertEquals(-TrigLookup.sin(30), TrigLookup.sin(-30));
        assertEquals(-1000, TrigLookup.sin(270));
        assertEquals(0, TrigLookup.cos(-90));
    }

    /** The angle found for a point on a circle puts the point back where it was, near the axes too. */
    @Test
    public void atan2AndRefineAngleFindThePointsAngle() {
        for (int deg = 0; deg < 360; deg++) {
            int dx = 60 * TrigLookup.cos(deg) / 1000;
            int dy = 60 * TrigLookup.sin(deg) / 1000;
            // With radius 60, at least one part is large, so dist is never zero. For 0°, dx = 60
            // and dy = 0 give cos2 10000 and sin2 0, and the result is 0.
            int dist = dx * dx + dy * dy;
            int angle = TrigLookup.refineAngle(TrigLookup.atan2(dx, dy), dx * dx * 10000 / dist, dy * dy * 10000 / dist);
            assertTrue(deg + " gave " + angle, angle >= 0 && angle < 360);
            // A tolerance of 1 covers integer truncation in both directions.
            assertEquals(deg + " gave " + angle, dx, 60 * TrigLookup.cos(angle) / 1000, 1);
            assertEquals(deg + " gave " + angle, dy, 60 * TrigLookup.sin(angle) / 1000, 1);
        }
    }
}
