package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BubbleLayoutTest {

    @Test
    public void sizesDropTheirUnitAndFallBackOnNoNumber() {
        assertEquals(120f, BubbleLayout.parseDimension("120px", 1), 0);
        assertEquals(12.5f, BubbleLayout.parseDimension("12.5", 1), 0);
        assertEquals(1f, BubbleLayout.parseDimension("auto", 1), 0);
        assertEquals(1f, BubbleLayout.parseDimension(null, 1), 0);
    }

    @Test
    public void coloursInEveryFormNoneIsNoPaint() {
        assertEquals(Integer.valueOf(0xffff0000), BubbleLayout.parseColorValue("#f00", null));
        assertEquals(Integer.valueOf(0xff00ff00), BubbleLayout.parseColorValue("#00FF00", null));
        assertEquals(Integer.valueOf(0x800000ff), BubbleLayout.parseColorValue("#800000ff", null));
        assertEquals(Integer.valueOf(0), BubbleLayout.parseColorValue("none", null));
        assertNull(BubbleLayout.parseColorValue("url(#grad)", null));
        assertNull(BubbleLayout.parseColorValue(null, null));
    }

    @Test
    public void opacityIsClampedToZeroOne() {
        assertEquals(0.4f, BubbleLayout.parseOpacity("0.4", null), 0);
        assertEquals(1f, BubbleLayout.parseOpacity("3", null), 0);
        assertEquals(0f, BubbleLayout.parseOpacity("-1", null), 0);
        assertNull(BubbleLayout.parseOpacity("x", null));
    }
}
