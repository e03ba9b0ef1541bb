package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SvgValueParserTest {

    @Test
    public void sizesDropTheirUnitAndFallBackOnNoNumber() {
        assertEquals(120f, SvgValueParser.parseDimension("120px", 1), 0);
        assertEquals(12.5f, SvgValueParser.parseDimension("12.5", 1), 0);
        assertEquals(1f, SvgValueParser.parseDimension("auto", 1), 0);
        assertEquals(1f, SvgValueParser.parseDimension(null, 1), 0);
    }

    @Test
    public void coloursInEveryFormNoneIsNoPaint() {
        assertEquals(Integer.valueOf(0xffff0000), SvgValueParser.parseColorValue("#f00", null));
        assertEquals(Integer.valueOf(0xff00ff00), SvgValueParser.parseColorValue("#00FF00", null));
        assertEquals(Integer.valueOf(0x800000ff), SvgValueParser.parseColorValue("#800000ff", null));
        assertEquals(Integer.valueOf(0), SvgValueParser.parseColorValue("none", null));
        assertNull(SvgValueParser.parseColorValue("url(#grad)", null));
        assertNull(SvgValueParser.parseColorValue(null, null));
    }

    @Test
    public void opacityIsClampedToZeroOne() {
        assertEquals(0.4f, SvgValueParser.parseOpacity("0.4", null), 0);
        assertEquals(1f, SvgValueParser.parseOpacity("3", null), 0);
        assertEquals(0f, SvgValueParser.parseOpacity("-1", null), 0);
        assertNull(SvgValueParser.parseOpacity("x", null));
    }
}
