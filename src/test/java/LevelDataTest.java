/*
 * Checks LevelData's spawn tables for the four stages without running the game. The first test
 * requires the floor to start with five pieces laid end to end, to run unbroken under the last
 * stretch before the finish, and every table's last entry to lie more than 320 past the finish.
 * The second test requires each entry that reuses a slot to come more than 320 plus the earlier
 * object's width after the entry it replaces.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules that SlidingCanvas's spawning and restarts take the tables to keep. */
public class LevelDataTest {

    private final LevelData data = new LevelData();

    private static int[] column(int[][] rows, int column) {
        int[] values = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            values[i] = rows[i][column];
        }
        return values;
    }

    @Test
    public void everyTableEndsBeyondTheStageAndTheFloorReachesTheFinish() {
        for (int stage = 0; stage < 4; stage++) {
            int[] floor = data.blockSpawns[stage];
            // Stages 0 and 1 share size table 0, and stage s from 2 up uses table s − 1; column 3
            // of the first row is the floor piece's width.
            int piece = data.obstacleSizes[stage <= 1 ? 0 : stage - 1][0][3];
            for (int i = 0; i < 5; i++) {
                assertEquals("stage " + stage + " stacked floor", i * piece, floor[i]);
            }
            // The second-last floor entry is the finish distance.
            int finish = floor[floor.length - 2];
            // Walks back from the finish while entries are within 450 + 320 of it, and each step
            // there must be exactly one piece wide.
            for (int i = floor.length - 2; floor[i] > finish - 450 - 320; i--) {
                assertEquals("stage " + stage + " floor under the finish", piece, floor[i] - floor[i - 1]);
            }
            int[][] tables = {floor, column(data.obstacleSpawns[stage], 1), column(data.slopeSpawns[stage], 1),
                    column(data.arcSpawns[stage], 1), data.coinDistances[stage], data.milestones[stage]};
            for (int t = 0; t < tables.length; t++) {
                // Each table's last entry must lie past the finish by more than 320, so no table
                // runs out while the end of the stage is on screen.
                assertTrue("stage " + stage + " table " + t, tables[t][tables[t].length - 1] > finish + 320);
            }
            assertEquals(data.coinXs[stage].length, data.coinDistances[stage].length);
        }
    }

    @Test
    public void objectsSharingASlotLieMoreThanAScreenApart() {
        for (int stage = 0; stage < 4; stage++) {
            int theme = stage <= 1 ? 0 : stage - 1;
            int[][] platforms = data.obstacleSpawns[stage];
            // Platform i reuses the slot of platform i − 4, so it must start more than 320 plus
            // that platform's width from column 2 after it.
            for (int i = 4; i < platforms.length; i++) {
                assertTrue(platforms[i][1] - platforms[i - 4][1] > 320 + platforms[i - 4][2]);
            }
            int[][] slopes = data.slopeSpawns[stage];
            for (int i = 2; i < slopes.length; i++) {
                // Slopes reuse slots two apart and arcs three apart. Their widths come from the
                // size table, through column 4 for slopes and column 5 for arcs.
                assertTrue(slopes[i][1] - slopes[i - 2][1] > 320 + data.obstacleSizes[theme][slopes[i - 2][4]][3]);
            }
            int[][] arcs = data.arcSpawns[stage];
            for (int i = 3; i < arcs.length; i++) {
                assertTrue(arcs[i][1] - arcs[i - 3][1] > 320 + data.obstacleSizes[theme][arcs[i - 3][5]][3]);
            }
            int[] floor = data.blockSpawns[stage];
            for (int i = 5; i < floor.length; i++) {
                assertTrue(floor[i] - floor[i - 5] > 320 + data.obstacleSizes[theme][0][3]);
            }
            int[] coins = data.coinDistances[stage];
            for (int i = 10; i < coins.length; i++) {
                // Coins take ten slots and have no width, so only the 320 gap is needed.
                assertTrue(coins[i] - coins[i - 10] > 320);
            }
        }
    }
}
