/*
 * Checks that LayoutMetrics recomputes its rectangles from the screen size, that two calls of
 * swapLayouts give back the same packed values, and how a negative top is packed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutMetricsTest {
    @Test
    public void rectanglesFollowTheScreenSizeAndSwapBack() {
        LayoutMetrics.setScreenSize(240, 320);
        assertEquals(240, LayoutMetrics.layoutRect78Width);
        assertEquals(320, LayoutMetrics.layoutRect78Height);
        // rect01 is a 34-pixel bar at the bottom of the rotated root (320 x 240)
        assertEquals(320, LayoutMetrics.layoutRect01Width);
        assertEquals(240 - 34, LayoutMetrics.layoutRect01Top);
        long packed = LayoutMetrics.layoutRect01;
        // The top sits in bits 32-47 of the packed long, so 206 is read back by shifting and
        // masking.
        assertEquals(240 - 34, (int) (packed >> 32) & 0xFFFF);

        // The first swap switches to landscape: ScreenSize.width and rect78 become 320.
        LayoutMetrics.swapLayouts();
        assertEquals(320, ScreenSize.width);
        assertEquals(320, LayoutMetrics.layoutRect78Width);
        assertEquals(true, LayoutMetrics.isLandscape);
        LayoutMetrics.swapLayouts();
        assertEquals(240, ScreenSize.width);
        assertEquals(240, LayoutMetrics.layoutRect78Width);
        // The second swap restores rect01 bit for bit.
        assertEquals(packed, LayoutMetrics.layoutRect01);

        // On 480 x 320 rect36's top is -64: the packed left still reads 128
        LayoutMetrics.setScreenSize(480, 320);
        assertEquals(-64, LayoutMetrics.layoutRect36Top);
        assertEquals(128, (int) (LayoutMetrics.layoutRect36 >> 48) & 0xFFFF);
        // The negative top is kept as its low 16 bits, 0xFFC0, so it does not spill into the left
        // field in bits 48-63.
        assertEquals(-64 & 0xFFFF, (int) (LayoutMetrics.layoutRect36 >> 32) & 0xFFFF);
    }
}
