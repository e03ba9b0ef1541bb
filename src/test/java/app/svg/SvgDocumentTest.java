/*
 * Checks SvgDocument and SvgPath parsing on three inputs. The first is a bundled raw resource. The
 * second is an inline SVG with a group, relative commands and a none fill. The third is bare path
 * data with spaces, a close followed by a relative move, and a trailing number. Colours come out
 * as ARGB Integers and regions are in viewBox units, while bounds are fractions of the document's
 * size.
 */
package app.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.obrivio.math.soroban.R;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgDocumentTest {

    @Test
    public void handResourceParsesToOneFilledPath() {
        SvgDocument hand = new SvgDocument(RuntimeEnvironment.getApplication(), R.raw.hand);
        assertEquals(1, hand.paths.size());
        assertEquals(Integer.valueOf(0xFFF2C68B), hand.getPath(0).fill);
        assertTrue(hand.getPath(0).region.contains(50, 50));
    }

    @Test
    public void relativeCommandsGroupsAndNoneFill() {
        SvgDocument doc = new SvgDocument();
        // reset comes before parseStream on an object built without a source.
        doc.reset();
        doc.parseStream(new ByteArrayInputStream(("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 200 100\">"
                + "<g fill=\"#00f\" opacity=\"0.5\"><path d=\"m20,10l40,0,0,40h-40z\"/></g>"
                + "<path d=\"M100,50L150,50\" stroke=\"#f00\" fill=\"none\"/></svg>").getBytes()));
        // The width comes from the viewBox, 0 0 200 100.
        assertEquals(200, doc.size.width, 0);
        assertEquals(2, doc.paths.size());
        assertEquals(1, doc.groups.size());
        // The group clones into an SvgDocument that holds only the group's own path.
        assertEquals(1, ((SvgDocument) doc.groups.get(0).clone()).paths.size());

        SvgPath square = doc.getPath(0);
        // #00f widens to 0xFF0000FF, and both this fill and the 0.5 opacity come from the
        // enclosing g.
        assertEquals(Integer.valueOf(0xFF0000FF), square.fill);
        assertEquals(0.5f, square.opacity, 0);
        // m20,10 l40,0 0,40 h-40 z traces a square from (20,10) to (60,50), so (40,30) is inside
        // it and (70,30) is outside.
        assertTrue(square.region.contains(40, 30));
        assertTrue(!square.region.contains(70, 30));
        RectF bounds = square.bounds;
        // Bounds are divided by the size: left is 20/200 = 0.1 and bottom is 50/100 = 0.5.
        assertEquals(0.1f, bounds.left, 1e-4);
        assertEquals(0.5f, bounds.bottom, 1e-4);

        SvgPath line = doc.getPath(1);
        // fill none gives 0, a fully transparent colour, rather than null.
        assertEquals(Integer.valueOf(0), line.fill);
        assertEquals(Integer.valueOf(0xFFFF0000), line.stroke);
    }

    @Test
    public void spacesSubpathsAndTrailingNumbers() {
        // spaces separate numbers, also before a minus; after z a relative move starts from the
        // subpath's start; data ending in a number adds no point
        RectF bounds = new SvgPath(null, 0xff000000, 0, 1, "M 20 10 L 60 10 60 50 Z m 10 0 l 0, -5",
                new SvgSize(100, 100)).bounds;
        // Traced: M20,10 L60,10 60,50 Z closes back to (20,10). m10 0 then starts at (30,10), and
        // l0,-5 reaches (30,5). Over size 100 this gives left 0.2, top 0.05, right 0.6 and bottom
        // 0.5. A move from (60,50) would have left the top at 0.1.
        assertEquals(0.2f, bounds.left, 1e-4);
        assertEquals(0.05f, bounds.top, 1e-4);
        assertEquals(0.6f, bounds.right, 1e-4);
        assertEquals(0.5f, bounds.bottom, 1e-4);
    }
}
