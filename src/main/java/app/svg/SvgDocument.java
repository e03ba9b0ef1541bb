/*
 * Holds a vector image as a flat list of filled and stroked paths, plus any top-level groups. It
 * builds that image from an XML stream and paints it onto a Canvas. Every constructor except the
 * no-argument one calls reset first, so both lists exist even when loading fails. parseStream
 * fills them from svg, g and path elements and resolves colour and opacity through group
 * inheritance. draw walks the flat list in order and scales each path to the canvas clip bounds,
 * while group sub-documents share the same SvgPath objects and size.
 */
package app.svg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import app.backend.AssetReader;

import util.SvgValueParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class SvgDocument {

    /**
     * Holds every parsed path in document order, including those inside groups. draw paints only
     * this list.
     */
    public List<SvgPath> paths;
    /**
     * Holds one sub-document per top-level g element. Each one carries the paths of its group,
     * including paths in nested groups.
     */
    public List<SvgDocument> groups;
    /**
     * Set from the svg element, and stays null if none was parsed. Each SvgPath receives whatever
     * value this held when that path was read.
     */
    public SvgSize size;
    
    @Override
    public Object clone() {
    	SvgDocument svg = new SvgDocument();
    	svg.size = size;
    	svg.paths = new ArrayList<>(paths);
    	svg.groups = new ArrayList<>(groups);
    	return svg;
    }

    /**
     * Paints each path in up to three passes: an outline for a negative stroke width, then the
     * fill, then a stroke for a positive width. Widths are fractions of the shorter clip side, so
     * for a 200 by 100 clip, 0.05 gives 5 px and -0.05 gives a 5 px outline.
     */
    public void draw(Canvas canvas, float scale) {

        Paint paint;

        for(SvgPath path : paths) {
            // The clip is re-read for each path, and it sizes both the scaled path and the stroke
            // widths.
            RectF bounds = new RectF(canvas.getClipBounds());
            // A null result means this path has nothing to draw, so it is skipped.
            Path scaledPath = path.createScaledPath(bounds, scale);
            if (scaledPath == null) {
                continue;
            }

            // Maps opacity 0..1 to Paint alpha 0..255, so 0.5 rounds to 128. It is applied after
            // setColor, so it replaces the colour's own alpha.
            int alpha = Math.round(path.opacity * 255);

            // A negative stroke width draws a round-joined outline beneath the fill
            if ((path.stroke != null) && (path.strokeWidth != null) && (path.strokeWidth < 0)) {
                // This outline is drawn before the fill, so an opaque fill covers its inner half
                // and only the outer half shows.
                Paint outlineWidthPaint = new Paint();
                outlineWidthPaint.setAntiAlias(true);
                outlineWidthPaint.setDither(true);
                outlineWidthPaint.setStyle(Paint.Style.STROKE);
                outlineWidthPaint.setColor(path.stroke);
                outlineWidthPaint.setStrokeWidth(
                        Math.round(Math.min(bounds.width(), bounds.height()) * -path.strokeWidth));
                outlineWidthPaint.setAlpha(alpha);
                outlineWidthPaint.setStrokeCap(Paint.Cap.ROUND);
                outlineWidthPaint.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(scaledPath, outlineWidthPaint);
            }

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);

            // A fill of 0 (transparent black) means no fill here. Parsed paths default to opaque
            // black instead.
            if ((path.fill != null) && (path.fill != 0)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(path.fill);
                paint.setAlpha(alpha);
                canvas.drawPath(scaledPath, paint);
            }

            // A positive stroke width draws the stroke on top of the fill
            if ((path.stroke != null) && (path.strokeWidth != null) && (path.strokeWidth > 0)) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(path.stroke);
                paint.setStrokeWidth(
                        Math.round(Math.min(bounds.width(), bounds.height()) * path.strokeWidth));
                paint.setAlpha(alpha);
                canvas.drawPath(scaledPath, paint);
            }
        }
    }

    public SvgDocument () {

    }

    /**
     * Android never assigns resource id 0, so that id, like a null context, leaves the document
     * empty.
     */
    public SvgDocument (Context context, int resourceId) {
        reset();

        if ((context == null) || (resourceId == 0)) {
            return;
        }

        InputStream stream = null;
        try {
            Resources resources = context.getResources();
            stream = resources.openRawResource(resourceId);
            parseStream(stream);
        } catch (Exception e) {
            // a missing or unreadable resource leaves the document empty
        } finally {
            // The stream is closed whether or not parsing succeeded, and a failing close is
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * The context is used only in the null check; the stream comes from AssetReader.instance.
     */
    public SvgDocument(Context context, String assetName) {
        reset();

        if ((context == null) || (assetName == null)) {
            return;
        }

        InputStream stream = null;
        try {
            stream = AssetReader.instance.openAsset(assetName);
            parseStream(stream);
        } catch (Exception e) {
            // a missing or unreadable asset leaves the document empty
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Pairs path-data strings with colour strings by index. Each pair becomes a path with that
     * fill, stroke 0 and full opacity. Lists of different lengths give no paths, and an unknown
     * colour makes Color.parseColor throw out of the constructor.
     */
    public SvgDocument(List<String> paths, List<String> colors, SvgSize size) {
        reset();
        this.size = size;

        if (paths.size() == colors.size()) {
            for (int i = 0; i < paths.size(); i++) {
                SvgPath path = new SvgPath(null, Color.parseColor(colors.get(i)), 0, 1.0F, paths.get(i), size);
                this.paths.add(path);
            }
        }
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing.
     */
    public SvgPath getPath(int index) {
        if ((paths != null) && (index >= 0) && (index < paths.size())) {
            return paths.get(index);
        }
        return null;
    }

    /**
     * Because this method is final, subclasses cannot change what the constructors call. It
     * replaces both lists with new empty ones, dropping any earlier content.
     */
    public final void reset() {
        groups = new ArrayList<>();
        paths = new ArrayList<>();
    }
    
    /**
     * Parses the stream in one pass and appends to paths and groups without clearing them first. A
     * null stream does nothing, and any exception ends the loop early but keeps the paths added so
     * far.
     */
    public void parseStream(InputStream stream) {

        if(stream == null) {
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(stream, null);

            // The group state below applies only between a depth-1 start tag and its end tag.
            // Nested g elements change only groupDepth.
            int groupDepth = 0;
            List<SvgPath> groupPaths = null;
            Integer groupFill = null;
            Integer groupStroke = null;
            Float groupAlpha = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    String tag = parser.getName();

                    if (tag.equalsIgnoreCase("svg")) {

                        String widthStr = parser.getAttributeValue(null, "width");
                        String heightStr = parser.getAttributeValue(null, "height");
                        String viewBoxStr = parser.getAttributeValue(null, "viewBox");
                        float width = 0;
                        float height = 0;
                        if (viewBoxStr != null) {
                            // Matches unsigned numbers only, so signs are dropped: "-10 -10 100
                            // 50" yields 10, 10, 100, 50 and a 100 by 50 size. Only the third and
                            // fourth numbers are used.
                            Pattern regex = Pattern.compile("[0-9]+\\.?[0-9]*");
                            Matcher matcher = regex.matcher(viewBoxStr);
                            List<Float> matchedValues = new ArrayList<Float>();
                            while (matcher.find()) {
                                try {
                                    matchedValues.add(Float.parseFloat(matcher.group(0)));
                                } catch (Exception ex) {
                                }
                            }
                            if (matchedValues.size() >= 4) {
                                width = matchedValues.get(2);
                                height = matchedValues.get(3);
                            }
                        }
                        // the viewBox size wins; the width/height attributes are the fallback
                        width = (width != 0) ? width : SvgValueParser.parseDimension(widthStr, 1);
                        height = (height != 0) ? height : SvgValueParser.parseDimension(heightStr, 1);

                        this.size = new SvgSize(width, height);

                    } else if (tag.equalsIgnoreCase("g")) {

                        parser.getAttributeValue(null, "id");
                        groupDepth++;
                        // Fill, stroke and opacity are read only from the outermost group.
                        if (groupDepth == 1) {
                            groupPaths = new ArrayList<SvgPath>();
                            groupFill = SvgValueParser.parseColorValue(parser.getAttributeValue(null, "fill"), null);
                            groupStroke = SvgValueParser.parseColorValue(parser.getAttributeValue(null, "stroke"), null);
                            Float alpha = SvgValueParser.parseOpacity(parser.getAttributeValue(null, "opacity"), null);
                            if (groupAlpha != null) {
                                alpha = groupAlpha * alpha;
                            }
                            groupAlpha = alpha;
                        }

                    } else if (tag.equalsIgnoreCase("path")) {

                        String id = parser.getAttributeValue(null, "id");
                        Integer fill = SvgValueParser.parseColorValue(parser.getAttributeValue(null, "fill"), null);
                        // Fill falls back from the path's own attribute, to the group's fill, to
                        // opaque black.
                        fill = ((fill == null) && (groupFill != null)) ? groupFill : fill;
                        fill = (fill != null) ? fill : 0xff000000;
                        Integer stroke = SvgValueParser.parseColorValue(parser.getAttributeValue(null, "stroke"), null);
                        stroke = ((stroke == null) && (groupStroke != null)) ? groupStroke : stroke;
                        // Stroke falls back from the path, to the group, to 0.
                        stroke = (stroke != null) ? stroke : 0;
                        String alphaStr = parser.getAttributeValue(null, "opacity");
                        Float alpha = (alphaStr != null) ? SvgValueParser.parseOpacity(alphaStr, null) : null;
                        alpha = (alpha != null) ? alpha : 1.0F;
                        // Group opacity multiplies the path's own, so 0.5 inside a group of 0.8
                        // gives 0.4.
                        if (groupAlpha != null) {
                            alpha *= groupAlpha;
                        }
                        String definition = parser.getAttributeValue(null, "d");

                        // Gets the size the svg element set earlier; a path read before that
                        // element gets null.
                        SvgPath path = new SvgPath(id, fill, stroke, alpha, definition, size);
                        this.paths.add(path);
                        // Paths inside a top-level group, at any depth, go into both the flat list
                        // and that group's list.
                        if (groupPaths != null) {
                            groupPaths.add(path);
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    String tag = parser.getName();

                    if (tag.equalsIgnoreCase("g")) {

                        // only top-level groups become sub-documents
                        if (groupDepth == 1) {
                            SvgDocument group = new SvgDocument();
                            group.reset();
                            // The sub-document keeps the very list that collected its paths and
                            // shares this document's size.
                            group.paths = groupPaths;
                            group.size = this.size;
                            this.groups.add(group);

                            // Clearing this state means paths after the group no longer inherit
                            // its fill, stroke or opacity.
                            groupPaths = null;
                            groupFill = null;
                            groupStroke = null;
                            groupAlpha = null;
                        }
                        // Decremented after the depth check, so the check sees the depth of the
                        // group being closed.
                        groupDepth--;
                    }
                }

                eventType = parser.next();
            }
        } catch (Exception e2) {
        }
    }
}
