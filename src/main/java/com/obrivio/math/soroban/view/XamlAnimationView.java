/*
 * Parses the first UserControl element of an animation asset into a shape tree and keyframe
 * groups, then builds a matching tree of Android views and one list of ObjectAnimators per
 * keyframe group. loadXaml drives the whole pipeline. createView builds the views and records
 * every tagged one in namedViews. buildAnimators then looks up its animation targets by name in
 * namedViews, so it must run after createView. Shapes are sized in a 400-unit square. onLayout
 * derives the pixels-per-unit scale from the view's size, then resizes the views and rebuilds the
 * animators. Pivots are set once views have been measured, and playStoryboard starts a group's
 * animators by name.
 */
package com.obrivio.math.soroban.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.backend.AssetReader;
import app.backend.StringUtils;
import app.course.model.shape.Layer;
import app.course.model.shape.Scene;
import app.course.model.shape.Shape;
import app.course.model.shape.SpriteShape;
import app.course.model.shape.TextShape;
import app.course.model.shape.ImageShape;
import app.course.model.shape.ChoiceShape;
import app.course.model.shape.SvgTreeParser;
import app.animation.keyframe.BaseKeyframe;
import app.animation.keyframe.FloatKeyframe;
import app.animation.keyframe.KeyframeGroup;
import app.animation.keyframe.MultiKeyframe;
import app.animation.keyframe.Waypoint;
import app.animation.bounds.ShapeBounds;
import app.svg.SvgDocument;
import app.svg.SvgSize;
import app.touch.XamlStartAnimation;
import app.touch.XamlEndAnimation;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XamlAnimationView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keyframe groups keyed by their name, refilled by every buildAnimators call.
     */
    public Map<String, KeyframeGroup> storyboards;
    /**
     * Animators for each keyframe group, under the same keys as storyboards; playStoryboard and
     * getDuration read from here.
     */
    public Map<String, List<ObjectAnimator>> animatorsByName;
    /**
     * Views whose shape has a tag, keyed by that tag; buildAnimators resolves each keyframe's
     * target name here.
     */
    public Map<String, View> namedViews;
    public View rootView;
    public Layer userControl;
    /**
     * Pixels per shape unit, derived in onLayout as the shorter side divided by 400; it stays 0
     * until the first layout.
     */
    public float scale = 0;
    /**
     * Multiplier on each group's play count; null is treated as 1 by buildAnimators.
     */
    public Integer repeat;

    public XamlAnimationView(Context context) {
        super(context);
        new Random();
    }

    public XamlAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Random();
    }

    public XamlAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Random();
    }

    /**
     * Loads the named asset, replaces the current view tree and animators, and applies the current
     * scale if one is already known.
     */
    public void loadXaml(String animation) {
        SvgTreeParser svgTreeParser = new SvgTreeParser();

        getContext();
        String content = AssetReader.instance.readAsset(animation);
        userControl = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(content));
            int eventType = xpp.getEventType();
            parsing:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.i("XML", "Start document");
                        break;
                    case XmlPullParser.START_TAG:
                        Log.i("XML", "Start tag " + xpp.getName());
                        String name = xpp.getName();
                        // Tag names match case-insensitively; every element before the first
                        // UserControl is only logged.
                        if (name.equalsIgnoreCase("UserControl")) {
                            Layer layer = new Layer();
                            layer.children = new ArrayList<KeyframeGroup>();
                            // parseElement consumes the element and fills the layer's root shape
                            // and its children list of keyframe groups.
                            svgTreeParser.parseElement(xpp, layer, "UserControl");
                            userControl = layer;
                            // only the first UserControl element is read
                            break parsing;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        Log.i("XML", "End tag " + xpp.getName());

                        break;
                    case XmlPullParser.TEXT:
                        Log.i("XML", "Text " + xpp.getText());
                        break;
                }
                eventType = xpp.next();
            }
            if (userControl == null) {
                Log.i("XML", "End document");
            }
        } catch (Exception ex) {
            // If parseElement throws, userControl is still null, so the empty-view branch below
            // runs.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
        if (userControl != null) {
            // Collects each keyframe's target name once, in a map used as a set, and passes it to
            // simplifyTree with the root before any view is built.
            Map<String, Boolean> knownNames = new HashMap<>();
            for (KeyframeGroup kg : userControl.children) {
                for (BaseKeyframe bkf : kg.keyframes) {
                    if (!knownNames.containsKey(bkf.name)) {
                        knownNames.put(bkf.name, true);
                    }
                }
            }
            svgTreeParser.simplifyTree(userControl.root, knownNames);
        }
        // Reloading discards the previous tree. With clipping off, children that are translated,
        // scaled or rotated past their parent's bounds stay visible.
        removeAllViews();
        setClipChildren(false);
        setClipToPadding(false);
        // Cleared before createView so stale tags from an earlier load cannot become animation
        // targets.
        namedViews = new HashMap<>();
        if (userControl == null) {
            // A missing or unreadable asset leaves the view empty, with no storyboards to play.
            rootView = null;
            storyboards = new HashMap<>();
            animatorsByName = new HashMap<>();
            return;
        }
        // createView fills namedViews, which buildAnimators needs just below, so these two steps
        // must stay in this order.
        rootView = createView(getContext(), userControl.root);
        LayoutParams lp = (LayoutParams) rootView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        rootView.setLayoutParams(lp);
        addView(rootView);
        buildAnimators();

        // On a first load scale is still 0, so sized shapes get 0 px and translations are not yet
        // rescaled; onLayout corrects both. On a reload the known scale is applied at once.
        if (scale > 0) {
            if (rootView != null) {
                scaleLayout(rootView, scale);
            }
        }

        // The delay lets the new views be measured, since applyPivot reads measured sizes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyPivot(rootView, scale);
            }
        }, 100);
    }

    /**
     * shape.width and shape.height are in 400-unit space, and 0 means fill the parent. For
     * example, a width of 200 at scale 1.5 gives 300 px.
     */
    public FrameLayout.LayoutParams createLayoutParams(Shape shape, float scale) {
        return new FrameLayout.LayoutParams(
                (shape.width == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (shape.width * scale),
                (shape.height == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (shape.height * scale));
    }

    /**
     * Builds the view for one shape, recursing into Scene children. Other Shape subtypes leave
     * result null and return null.
     */
    public View createView(Context context, Shape tree) {
        View result = null;

        if (tree instanceof TextShape) {
            TextShape tshape = (TextShape) tree;
            if (tshape.stretch == null) {
                tshape.stretch = "Uniform";
            }
            ImageView imageView = new ImageView(context);
            // A null stretch defaults to "Uniform". A stretch that matches none of these keeps the
            // ImageView default scale type.
            if (StringUtils.equalsIgnoreCase(tshape.stretch, "Uniform")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (StringUtils.equalsIgnoreCase(tshape.stretch, "None")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }
            if (StringUtils.equalsIgnoreCase(tshape.stretch, "UniformToFill")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (StringUtils.equalsIgnoreCase(tshape.stretch, "Fill")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            imageView.setAlpha(tree.opacity);
            imageView.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
            result = imageView;
            imageView.setLayoutParams(createLayoutParams(tree, scale));

            Uri uri = Uri.parse(tshape.source.replace("Assets/", "file:///android_asset/animations/"));
            Glide.with(getContext())
                    .load(uri)
                    .into(imageView);

            // The shape tag is what lets scaleLayout and applyPivot find this view's size and
            // anchor.
            imageView.setTag(tshape);
        } else if (tree instanceof SpriteShape) {
            SpriteShape shape = (SpriteShape) tree;
            TextView textView = new TextView(context);
            result = textView;
            textView.setAlpha(tree.opacity);
            textView.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
            textView.setText(shape.text);
            // Font size is in sp and is not multiplied by scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, shape.fontSize);
            // Without a foreground the text is opaque black; the background defaults to fully
            // transparent.
            textView.setTextColor(shape.foreground != null ? Color.parseColor(shape.foreground) : 0xff000000);
            textView.setLayoutParams(createLayoutParams(tree, scale));
            textView.setTag(shape);
        } else if (tree instanceof ImageShape) {
            ImageShape shape = (ImageShape) tree;
            // The SVG document is 400 by 400, matching the unit space that scale converts to
            // pixels.
            SvgDocument svgDocument = new SvgDocument(Collections.singletonList(shape.data), Collections.singletonList(shape.fill), new SvgSize(400, 400));

            SVGAutosizeView autosizeView = new SVGAutosizeView(context);
            autosizeView.setSvg(svgDocument);
            result = autosizeView;
            autosizeView.setTag(shape);

            autosizeView.setAlpha(tree.opacity);
            autosizeView.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
            autosizeView.setLayoutParams(createLayoutParams(tree, scale));
        } else if (tree instanceof ChoiceShape) {
            ChoiceShape shape = (ChoiceShape) tree;

            // answers go into the path-data position and choices into the fill position, as data
            // and fill do for a single image.
            SvgDocument svgDocument = new SvgDocument(shape.answers, shape.choices, new SvgSize(400, 400));

            SVGAutosizeView autosizeView = new SVGAutosizeView(context);
            autosizeView.setSvg(svgDocument);
            result = autosizeView;
            autosizeView.setTag(tree);

            autosizeView.setAlpha(tree.opacity);
            autosizeView.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
            autosizeView.setLayoutParams(createLayoutParams(tree, scale));
        } else if (tree instanceof Scene) {
            Scene node = (Scene) tree;
            // A Scene with no tag, size, background or transform and exactly one child adds nothing. Its
            // child's view is used directly, with no wrapping FrameLayout.
            if (node.tag != null || node.width != 0 || node.height != 0 || node.background != null || node.transform != null || node.shapes.size() != 1) {
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setClipChildren(false);
                frameLayout.setClipToPadding(false);
                result = frameLayout;
                frameLayout.setAlpha(tree.opacity);
                frameLayout.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
                frameLayout.setLayoutParams(createLayoutParams(node, scale));
                frameLayout.setTag(node);

                // Only untagged images without a transform qualify. Such images are never animation
                // targets and carry no transform, so they can share one view.
                boolean hasOnlyImages = true;
                for (Shape shape : node.shapes) {
                    if (shape instanceof ImageShape) {
                        if (shape.tag != null || shape.transform != null) {
                            hasOnlyImages = false;
                            break;
                        }
                    } else {
                        hasOnlyImages = false;
                        break;
                    }
                }
                if (hasOnlyImages) {
                    // plain images are merged into a single SVG view
                    List<String> images = new ArrayList<>();
                    List<String> svgDocumentPaths = new ArrayList<>();
                    for (Shape shape : node.shapes) {
                        ImageShape image = (ImageShape) shape;
                        images.add(image.data);
                        svgDocumentPaths.add(image.fill);
                    }

                    SvgDocument svgDocument = new SvgDocument(images, svgDocumentPaths, new SvgSize(400, 400));

                    SVGAutosizeView autosizeView = new SVGAutosizeView(context);
                    autosizeView.setSvg(svgDocument);
                    // A null tag makes scaleLayout and applyPivot skip this view. It fills the
                    // enclosing Scene's view, which they size.
                    autosizeView.setTag(null);

                    autosizeView.setBackgroundColor(tree.background != null ? Color.parseColor(tree.background) : 0x00000000);
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    autosizeView.setLayoutParams(layoutParams);

                    frameLayout.addView(autosizeView);
                } else {
                    // Mixed children each get their own view, built recursively.
                    for (Shape shape : node.shapes) {
                        View view = createView(context, shape);
                        frameLayout.addView(view);
                    }
                }
            } else {
                // The collapsed Scene has no tag or transform, so skipping the steps below loses
                // nothing; the child's own call applies its transform and tag.
                return createView(context, node.shapes.get(0));
            }
        }

        if (result != null) {
            // transform carries the static translation, scale factors and rotation.
            ShapeBounds transform = tree.transform;
            if (transform != null) {
                // Translation is set here in raw units; scaleLayout later multiplies it by scale.
                // Scale factors and rotation are unitless and are never rescaled.
                result.setTranslationX(transform.translateX);
                result.setTranslationY(transform.translateY);
                result.setScaleX(transform.scaleX);
                result.setScaleY(transform.scaleY);
                result.setRotation(transform.rotation);
            }
        }

        if (result != null && tree.tag != null) {
            // A repeated tag overwrites the earlier entry, so only the last view built under that
            // tag can be animated.
            namedViews.put(tree.tag, result);
        }

        return result;
    }

    /**
     * Rebuilds every storyboard's animators from userControl at the current scale and repeat. It
     * needs namedViews already filled by createView.
     */
    public final void buildAnimators() {
        storyboards = new HashMap<>();
        animatorsByName = new HashMap<>();
        for (KeyframeGroup kg : userControl.children) {
            storyboards.put(kg.name, kg);
            List<ObjectAnimator> animators = new ArrayList<>();
            animatorsByName.put(kg.name, animators);
            // maxTime is the storyboard length in seconds: the latest end over all keyframes, used
            // to stretch keyframes that have no end of their own.
            float maxTime = 0;
            for (BaseKeyframe kf : kg.keyframes) {
                if (kf instanceof MultiKeyframe) {
                    List<Waypoint> kfWaypoints = ((MultiKeyframe) kf).waypoints;
                    // Each MultiKeyframe needs at least one waypoint; its last waypoint's time is
                    // taken as its end.
                    Waypoint waypoint = kfWaypoints.get(kfWaypoints.size() - 1);
                    maxTime = Math.max(maxTime, waypoint.time);
                }
                if (kf instanceof FloatKeyframe) {
                    maxTime = Math.max(maxTime, ((FloatKeyframe) kf).endTime);
                }
            }
            for (BaseKeyframe kf : kg.keyframes) {
                MultiKeyframe mkf = null;
                // A FloatKeyframe is wrapped in a fresh MultiKeyframe with a start waypoint (only
                // when startValue is set) and an end waypoint. This is done again on every
                // rebuild.
                if (kf instanceof FloatKeyframe) {
                    FloatKeyframe fkf = ((FloatKeyframe) kf);
                    mkf = new MultiKeyframe();
                    mkf.waypoints = new ArrayList<>();
                    if (fkf.startValue != null) {
                        mkf.waypoints.add(new XamlStartAnimation(this, fkf));
                    }
                    // With only a start value, the end waypoint holds that same value.
                    if (fkf.endValue == null) {
                        fkf.endValue = fkf.startValue;
                    }
                    mkf.waypoints.add(new XamlEndAnimation(this, fkf));
                    mkf.name = fkf.name;
                    mkf.label = fkf.label;
                    mkf.weight = fkf.weight;
                    mkf.startTime = fkf.startTime;
                    mkf.endTime = fkf.endTime;
                }
                if (kf instanceof MultiKeyframe) {
                    mkf = (MultiKeyframe) kf;
                }
                // The end time falls back to the last waypoint's time. Because MultiKeyframes are
                // updated in place, a later rebuild finds endTime set and does not append a second
                // hold waypoint.
                if (mkf.endTime == 0) {
                    mkf.endTime = mkf.waypoints.get(mkf.waypoints.size() - 1).time;

                }
                if (mkf.endTime == 0) {
                    // stretch to the storyboard length, holding the last value
                    mkf.endTime = maxTime;
                    // For example, with maxTime 2 and a single waypoint at time 0 with value 0.5,
                    // a waypoint at 2 with value 0.5 is appended, so the value holds for the full
                    // 2 s.
                    Waypoint lastWaypoint = mkf.waypoints.get(mkf.waypoints.size() - 1);
                    Waypoint waypoint = new Waypoint();
                    waypoint.time = maxTime;
                    waypoint.value = lastWaypoint.value;
                    waypoint.interpolator = lastWaypoint.interpolator;
                    mkf.waypoints.add(waypoint);
                }

                // Maps the six supported XAML property paths to View properties by
                // case-insensitive match; any other label leaves property null.
                String label = mkf.label;
                String property = null;
                if (StringUtils.equalsIgnoreCase(label, "(UIElement.Opacity)")) {
                    property = "alpha";
                } else if (StringUtils.equalsIgnoreCase(label, "(UIElement.RenderTransform).(CompositeTransform.TranslateX)")) {
                    property = "translationX";
                } else if (StringUtils.equalsIgnoreCase(label, "(UIElement.RenderTransform).(CompositeTransform.TranslateY)")) {
                    property = "translationY";
                } else if (StringUtils.equalsIgnoreCase(label, "(UIElement.RenderTransform).(CompositeTransform.ScaleX)")) {
                    property = "scaleX";
                } else if (StringUtils.equalsIgnoreCase(label, "(UIElement.RenderTransform).(CompositeTransform.ScaleY)")) {
                    property = "scaleY";
                } else if (StringUtils.equalsIgnoreCase(label, "(UIElement.RenderTransform).(CompositeTransform.Rotation)")) {
                    property = "rotation";
                }

                // Only translations are in shape units and need scaling; e.g. a TranslateX of 100
                // at scale 2.5 animates to 250 px.
                boolean isTranslation = StringUtils.equals(property, "translationX") || StringUtils.equals(property, "translationY");

                Keyframe[] keyframes = new Keyframe[mkf.waypoints.size()];
                List<Waypoint> waypoints = mkf.waypoints;
                for (int i = 0; i < waypoints.size(); i++) {
                    Waypoint wp = waypoints.get(i);
                    // Waypoint times become fractions of the animator's own duration; waypoints at
                    // 0.5 and 2.0 with endTime 2.0 give 0.25 and 1.0.
                    float time = wp.time / mkf.endTime;
                    float value = wp.value;
                    if (isTranslation) {
                        value *= scale;
                    }
                    keyframes[i] = Keyframe.ofFloat(time, value);
                    // A keyframe's interpolator shapes the interval from the previous keyframe up
                    // to this one.
                    if (wp.interpolator != null) {
                        keyframes[i].setInterpolator(wp.interpolator);
                    }
                }

                String objectName = mkf.name;
                PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(property, keyframes);
                // The target is the view registered under the keyframe's name in namedViews.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(namedViews.get(objectName), holder);
                // endTime is in seconds; 1.5 gives 1500 ms.
                animator.setDuration((int) (mkf.endTime * 1000));

                // The group plays type × repeat times in total, since the repeat count counts
                // extra runs. Type 2 with repeat 3 gives 5 repeats, i.e. 6 runs. A product of 0
                // gives -1, which is ValueAnimator.INFINITE.
                int repeatCount = repeat != null ? repeat : 1;
                int nRepeats = (kg.type * repeatCount) - 1;

                animator.setRepeatCount(nRepeats);
                // Overall time runs linearly, so easing comes only from the per-keyframe
                // interpolators.
                animator.setInterpolator(new LinearInterpolator());
                animators.add(animator);
            }

        }
    }

    /**
     * Takes effect only at the next buildAnimators call, which happens on a load or a scale
     * change.
     */
    public void setRepeat(Integer repeat) {
        this.repeat = repeat;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits the 400-unit square into the shorter side; a 1000 × 800 layout gives 2.0.
        final float newScale = Math.min(right - left, bottom - top) / 400f;
        if (rootView != null) {
            // Rework happens only when the scale changes, because each rebuild replaces the
            // animators and layout params.
            if (newScale != scale) {
                scale = newScale;
                scaleLayout(rootView, newScale);
                buildAnimators();
                // Pivots need sizes measured at the new scale, so they are applied on the next
                // global layout.
                getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Recursively replaces each shaped view's layout params for the given scale and rescales its
     * translation. A view with a null tag is skipped together with its children.
     */
    public void scaleLayout(View view, float scale) {
        Shape element = (Shape) view.getTag();
        if (element == null) {
            return;
        }
        LayoutParams layoutParams = createLayoutParams(element, scale);
        // New LayoutParams drop the earlier gravity, so the root is re-centred each time.
        if (view == rootView) {
            layoutParams.gravity = Gravity.CENTER;
        }
        view.setLayoutParams(layoutParams);

        ShapeBounds transform = element.transform;
        if (transform != null) {
            view.setTranslationX(transform.translateX * scale);
            view.setTranslationY(transform.translateY * scale);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View viewChild = group.getChildAt(i);
                scaleLayout(viewChild, scale);
            }
        }
    }

    /**
     * Returns the longest single-cycle duration in ms over all storyboards' animators; repeats are
     * not counted, and with no animators it returns 0.
     */
    public long getDuration() {
        long duration = 0;
        for (List<ObjectAnimator> anims : animatorsByName.values()) {
            for (ObjectAnimator oa : anims) {
                duration = Math.max(duration, oa.getDuration());
            }
        }
        return duration;
    }

    /**
     * An unknown name does nothing. All animators of the group start together, and their timing
     * within the storyboard comes from their keyframe fractions.
     */
    public void playStoryboard(String name) {
        List<ObjectAnimator> anims = animatorsByName.get(name);

        if (anims == null) {
            return;
        }
        for (int i = 0; i < anims.size(); i++) {
            ObjectAnimator oa = anims.get(i);
            // An animator whose start throws is printed and skipped, so the remaining animators
            // still start.
            try {
                oa.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-empty animators imply that userControl was loaded, so the first keyframe group of the
     * UserControl is played.
     */
    public void playFirstStoryboard() {
        if (animatorsByName.size() > 0) {
            playStoryboard(userControl.children.get(0).name);
        }
    }

    /**
     * Re-applies layout params like scaleLayout, then moves the pivot for shapes anchored away
     * from the centre, recursing through tagged views.
     */
    public void applyPivot(View view, float scale) {
        Shape element = (Shape) view.getTag();
        if (element == null) {
            return;
        }
        LayoutParams layoutParams = createLayoutParams(element, scale);
        if (view == rootView) {
            layoutParams.gravity = Gravity.CENTER;
        }
        view.setLayoutParams(layoutParams);

        PointF anchor = element.anchor;
        if (anchor != null) {
            // A null or centred anchor keeps the default centre pivot. Otherwise the anchor is a
            // fraction of the measured size, e.g. anchor (0, 1) on a 300 × 200 view gives pivot
            // (0, 200).
            if (anchor.x != 0.5 || anchor.y != 0.5) {
                int w = view.getMeasuredWidth();
                view.setPivotX(w * element.anchor.x);
                int h = view.getMeasuredHeight();
                view.setPivotY(h * element.anchor.y);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View viewChild = group.getChildAt(i);
                applyPivot(viewChild, scale);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        applyPivot(rootView, scale);
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setMultipleImageSize(boolean multipleImageSize) {

    }

    public void setListener(Listener listener) {

    }

    public interface Listener {

    }
}
