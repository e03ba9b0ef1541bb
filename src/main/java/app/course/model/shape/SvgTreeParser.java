/*
 * Turns an XML element tree, read event by event with an XmlPullParser, into shape and animation
 * objects. parseElement counts depth as it walks. At depth 1 it copies the current element's
 * attributes into the component it was given. At depth 2 or 3 it builds a fresh object for a known
 * child element, recurses into it with that element's name as terminator, and then links the
 * result into the enclosing scene, layer, storyboard or keyframe. parseFrameworkAttributes,
 * parseTimelineAttributes and parseKeyTime convert shared attribute sets and h:m:s times, and
 * simplifyTree reshapes an already built tree in place.
 */
package app.course.model.shape;

import android.graphics.PointF;
import android.util.Log;

import app.backend.StringUtils;
import app.easing.BackEase;
import app.easing.BounceEase;
import app.easing.CircleEase;
import app.easing.CubicEase;
import app.easing.Easing;
import app.easing.Easing.EasingMode;
import app.easing.ExponentialEase;
import app.easing.QuadraticEase;
import app.easing.QuarticEase;
import app.easing.QuinticEase;
import app.easing.SineEase;
import app.easing.SineExpoEase;
import app.easing.StepEase;
import app.animation.bounds.ShapeBounds;
import app.animation.keyframe.BaseKeyframe;
import app.animation.keyframe.FloatKeyframe;
import app.animation.keyframe.KeyframeGroup;
import app.animation.keyframe.MultiKeyframe;
import app.animation.keyframe.Waypoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class traverses the XML tree and fills in the shape and animation
 * data structures.
 */

public class SvgTreeParser
{
  /**
   * component must be of the class that terminator selects below, or the cast throws
   * ClassCastException. The call returns at the END_TAG named terminator once level is back to 0,
   * leaving the parser on that tag without advancing, or when the document ends. Unknown elements
   * are passed over, but their descendants are still counted, so a known name met at an unhandled
   * depth is ignored.
   */
  public void parseElement(XmlPullParser parser, Object component, String terminator) throws IOException, XmlPullParserException
  {
    int event = parser.getEventType();
    // Depth relative to this call: 1 is the first element opened here, 2 its children and 3 its
    // grandchildren.
    int level=0;
    
    KeyframeGroup storyboard=null;
    FloatKeyframe fkeyframe=null;
    MultiKeyframe mkeyframe=null;
    Waypoint waypoint=null;
    Shape  obj=null;
        
    ShapeBounds transform=null;
    Easing ease;
    Scene  frame=null;
    Layer  layer=null;
    TextShape image=null;
    ImageShape path=null;
    SpriteShape textBlock=null;
    // Recomputed for each easing element before it is used.
    EasingMode fn = EasingMode.EaseIn;

    // the component being filled in depends on the element we were called for
    if (terminator.equalsIgnoreCase("Image")) { image = (TextShape) component; }
    if (terminator.equalsIgnoreCase("TextBlock")) { textBlock = (SpriteShape) component; }
    if (terminator.equalsIgnoreCase("Path")) { path = (ImageShape) component; }
    if (terminator.equalsIgnoreCase("Grid")) { frame = (Scene) component; }
    if (terminator.equalsIgnoreCase("UserControl")) { layer = (Layer) component; }
    if (terminator.equalsIgnoreCase("Storyboard")) { storyboard= (KeyframeGroup) component; }
    if (terminator.equalsIgnoreCase("DoubleAnimation")) { fkeyframe= (FloatKeyframe) component; }
    if (terminator.equalsIgnoreCase("DoubleAnimationUsingKeyFrames")) { mkeyframe= (MultiKeyframe) component; }
    if (terminator.equalsIgnoreCase("EasingDoubleKeyFrame")) { waypoint=(Waypoint) component; }
    if (terminator.equalsIgnoreCase("CompositeTransform")) { transform=(ShapeBounds) component; }

    while (event != XmlPullParser.END_DOCUMENT)
    {
      if (event == XmlPullParser.START_TAG)
      {
        // collect the level info
        level = level + 1;

        // for several known primitives, deserialize them into the correct
        // data classes.
        String name = parser.getName();
        // Traces every opened element with its depth; the END_TAG branch logs the matching closing
        // trace.
        Log.i("Level", "+"+name+level);

        if (name.equalsIgnoreCase("Image"))
        {
          // Level 1 is the element this call was made for, so its attributes go into component,
          // here held as a TextShape.
          if (level==1) 
          { 
            parseFrameworkAttributes(parser, image);
        	image.source  = parser.getAttributeValue(null, "Source");
            image.stretch = parser.getAttributeValue(null, "Stretch");
          }
        	
          if (level==2) 
          { 
            Log.i("Log", "newImage"); 
            obj = new TextShape(); 
            // The recursive call consumes the whole child element, including its nested transform
            // and other descendants.
            parseElement(parser, obj, "Image"); 
            // Only a call that is filling a Scene has frame set, so under any other component the
            // new shape is parsed and dropped.
            if (frame!=null) frame.shapes.add(obj); 

            // The recursive call stops on the child's END_TAG without advancing. Re-reading the
            // event and skipping parser.next() lets this loop handle that END_TAG and bring level
            // from 2 back to 1. Advancing here would leave level one too high for the rest of the
            // element.
            event = parser.getEventType(); 
            continue; 
          }
        }
        else if (name.equalsIgnoreCase("TextBlock"))
        {
          if (level==1) 
          { 
        	parseFrameworkAttributes(parser, textBlock);
            textBlock.text  = parser.getAttributeValue(null, "Text"); 
            String fontSize = parser.getAttributeValue(null, "FontSize");
            // An absent FontSize becomes 12, e.g. no attribute gives fontSize 12.0.
            textBlock.fontSize = (fontSize!=null) ? Float.parseFloat(fontSize) : 12;
            textBlock.foreground = parser.getAttributeValue(null, "Foreground");
          }
          
          if (level==2) 
          { 
            Log.i("Log", "newTextBlock"); 
            obj = new SpriteShape(); 
            parseElement(parser, obj, "TextBlock");
            
            if (frame!=null) frame.shapes.add(obj);
          	
            event = parser.getEventType(); 
            continue; 
          }
        }
        else if (name.equalsIgnoreCase("Path"))
        {
          if (level==1) 
          { 
            parseFrameworkAttributes(parser, path); 
            path.data = parser.getAttributeValue(null, "Data"); 
            path.fill = parser.getAttributeValue(null, "Fill");            
          }
          
          if (level==2) 
          { 
            Log.i("Log", "newPath"); 
            obj = new ImageShape(); 
            parseElement(parser, obj, "Path");
            
            if (frame!=null) frame.shapes.add(obj);
        	
            event = parser.getEventType(); 
            continue; 
          }
        }
        else if (name.equalsIgnoreCase("Grid"))
        {
        	if (level==1) 
        	{ 
          	  parseFrameworkAttributes(parser, frame);
        	  frame.tag = parser.getAttributeValue(null, "x:Name"); 
          	}

        	if (level==2) 
            { 
        	  Log.i("Log", "newGrid");
        	  Group grid = new Scene();
        	  // The list is created before recursing because the nested call adds shapes to it.
        	  grid.shapes = new ArrayList<Shape>(); 
        	  parseElement(parser, grid, "Grid");
        	  
            // A nested Grid joins the parent scene's shapes and, when this call fills a Layer,
            // becomes its root; a later Grid under the same Layer replaces an earlier root.
            if (frame!=null)   { frame.shapes.add(grid); }
            if (layer!=null)   { layer.root = grid; }
        	
        	  event = parser.getEventType();
        	  continue;
            }
          }
          else if (name.equalsIgnoreCase("Storyboard"))
          {
        	if (level==1) 
        	{ 
        	  storyboard.name = parser.getAttributeValue(null, "x:Name");
              String behavior = parser.getAttributeValue(null, "RepeatBehavior");
              // An absent RepeatBehavior gives type 1 and Forever gives 100. A one-character value
              // is parsed as an integer, so "3" gives 3 and a non-digit throws
              // NumberFormatException. Any longer value leaves type unchanged.
              if (behavior==null) { storyboard.type = 1; }
              else if (StringUtils.equalsIgnoreCase(behavior, "Forever")) { storyboard.type = 100; }
              else if (behavior.length()<2) {   storyboard.type = Integer.parseInt(behavior);}
        	}
        	
        	// Storyboards are taken two levels below the current element, wrapped in one
        	// intermediate element, and are attached only when this call fills a Layer.
        	if (level==3) 
          	{ 
              Log.i("Log", "newStoryboard");
        	  KeyframeGroup group = new KeyframeGroup();
        	  group.keyframes=new ArrayList<BaseKeyframe>(); 
            parseElement(parser, group, "Storyboard");
            
        	if (layer!=null) layer.children.add(group);
        	
        	  event = parser.getEventType();
        	  continue;
          	}
        }
        else if (name.equalsIgnoreCase("DoubleAnimation"))
        {
        	if (level==1) 
            { 
        		parseTimelineAttributes(parser, fkeyframe);

        		String tos   = parser.getAttributeValue(null, "To"); 
        		// A missing To becomes 0, while a missing From leaves startValue as it already
        		// was.
        		fkeyframe.endValue = (tos!=null) ? Float.parseFloat(tos) : 0; 
        		
        		String froms = parser.getAttributeValue(null, "From"); 
        		if (froms!=null) fkeyframe.startValue = Float.parseFloat(froms);
            }
        	
            if (level==2) 
            { 
              Log.i("Log", "newDoubleAnimation");
              FloatKeyframe animation = new FloatKeyframe();
              parseElement(parser, animation, "DoubleAnimation");
              
           	  // Added only when this call is filling a storyboard; elsewhere the parsed animation
           	  // is dropped.
           	  if (storyboard!=null) storyboard.keyframes.add(animation);
          	
              event = parser.getEventType();
              continue;
            }
        }
        else if (name.equalsIgnoreCase("DoubleAnimationUsingKeyFrames"))
        {
          if (level==1) 
          { 
            parseTimelineAttributes(parser, mkeyframe);	
          }
          
          if (level==2) 
          { 
            Log.i("Log", "newDoubleAnimationUsingKeyFrames");
            MultiKeyframe animation = new MultiKeyframe();
            // Created before recursing because each EasingDoubleKeyFrame child adds itself to this
            // list.
            animation.waypoints = new ArrayList<Waypoint>();
            parseElement(parser, animation, "DoubleAnimationUsingKeyFrames");
            
              if (storyboard!=null) storyboard.keyframes.add(animation);
            
              event = parser.getEventType();
              continue;
            }
        }  
        else if (name.equalsIgnoreCase("EasingDoubleKeyFrame"))
        {
          if (level==1) 
          { 
        	// Value is required, because Float.parseFloat throws NullPointerException when the
        	// attribute is absent.
        	waypoint.value     = Float.parseFloat(parser.getAttributeValue(null, "Value"));
        	// For example, KeyTime "0:0:1.5" gives a time of 1.5.
        	waypoint.time = parseKeyTime(parser.getAttributeValue(null, "KeyTime"));  
          }
          
          if (level==2) 
          { 
            Log.i("Log", "newEasingDoubleKeyFrame");
            Waypoint point = new Waypoint();
            parseElement(parser, point, "EasingDoubleKeyFrame");

            // Collected only inside a DoubleAnimationUsingKeyFrames call, in document order.
            if (mkeyframe != null) mkeyframe.waypoints.add(point);
            
              event = parser.getEventType();
              continue;
            }
        }  
        else if (name.equalsIgnoreCase("CompositeTransform"))
        {
          // Missing scale attributes default to 1 and translation and rotation to 0, so a bare
          // element yields an identity transform.
          if (level==1) 
          { 
        	// read the scale, translation and rotation into the bounds.
      		String scaleX = parser.getAttributeValue(null, "ScaleX");   transform.scaleX = (scaleX!=null) ? Float.parseFloat(scaleX) : 1;
    		String scaleY = parser.getAttributeValue(null,  "ScaleY");  transform.scaleY = (scaleY!=null) ? Float.parseFloat(scaleY) : 1;
    		String translateX = parser.getAttributeValue(null, "TranslateX"); transform.translateX = (translateX!=null) ? Float.parseFloat(translateX) : 0;
    		String translateY = parser.getAttributeValue(null, "TranslateY"); transform.translateY = (translateY!=null) ? Float.parseFloat(translateY) : 0;
    		String angle = parser.getAttributeValue(null, "Rotation");    transform.rotation = (angle!=null) ? Float.parseFloat(angle) : 0;
          }
          
          // Only taken when this call is filling a Shape. The transform sits one property element
          // below it, and its bounds are stored in the shape's transform.
          if (level==3) 
          { 
               if (component instanceof Shape)
            { 
         		Shape target = (Shape) component;
            	
            	// read a new composite transform. 
                Log.i("Log", "newCompositeTransform");
                ShapeBounds bounds = new ShapeBounds();
                parseElement(parser, bounds, "CompositeTransform");
                target.transform = bounds;

                event = parser.getEventType();
                continue;
            }
          }
        					
          }
          else
        {
        	// any element ending in "Ease" may set the easing of the current keyframe
        	String evalue = parser.getAttributeValue(null, "EasingMode");
        	// Only easing elements two levels down are used, so the ease must be wrapped in one
        	// intermediate element under the animation or keyframe this call is filling.
        	if ((name.endsWith("Ease")) && (evalue!=null) && (level==3))
        	{
        		  ease = null;
        		  // Any EasingMode other than EaseOut, including unknown values, maps to EaseIn.
        		  if (evalue.equalsIgnoreCase("EaseIn") || !evalue.equalsIgnoreCase("EaseOut")) { fn=EasingMode.EaseIn; } else { fn=EasingMode.EaseOut; } 
        		  if (name.equalsIgnoreCase("CircleEase")) ease = new CircleEase(fn);
        		  if (name.equalsIgnoreCase("BackEase")) ease = new BackEase(fn);
        		  if (name.equalsIgnoreCase("BounceEase")) ease = new BounceEase(fn);
        		  if (name.equalsIgnoreCase("CubicEase")) ease = new CubicEase(fn);
        		  // ElasticEase is built as SineExpoEase and PowerEase as StepEase. A name not
        		  // listed here leaves ease null, so nothing is assigned.
        		  if (name.equalsIgnoreCase("ElasticEase")) ease = new SineExpoEase(fn);
        		  if (name.equalsIgnoreCase("ExponentialEase")) ease = new ExponentialEase(fn);
        		  if (name.equalsIgnoreCase("PowerEase")) ease = new StepEase(fn);
        		  if (name.equalsIgnoreCase("QuadraticEase")) ease = new QuadraticEase(fn);
        		  if (name.equalsIgnoreCase("QuarticEase")) ease = new QuarticEase(fn);
        		  if (name.equalsIgnoreCase("QuinticEase")) ease = new QuinticEase(fn);
        		  if (name.equalsIgnoreCase("SineEase")) ease = new SineEase(fn);
        		  // The ease goes to whichever of fkeyframe and waypoint this call is filling. In
        		  // other calls both are null and the ease is discarded.
        		  if (ease!=null) { if (fkeyframe!=null) fkeyframe.interpolator = ease;  if (waypoint!=null) waypoint.interpolator = ease; }
        	}
        }
      }
      else if (event == XmlPullParser.END_TAG)
      {
        level = level - 1;
        String name = parser.getName();
        Log.i("Level", "-"+name+level);
        
        // A matching name at a deeper level does not end the call, so a nested element with the
        // terminator's name closes without returning.
        if (name.equalsIgnoreCase(terminator)) { if (level==0) return; }
      }
      else if (event == XmlPullParser.END_DOCUMENT) { return; }

      // Reached for every event not consumed by a recursive call, including text and the initial
      // document event.
      event = parser.next();
    }
  }

  /**
   * Fills name, label, weight and times shared by both animation kinds. An absent SpeedRatio gives
   * weight 1, and absent times give 0. Duration is stored as endTime on its own: BeginTime "0:0:1"
   * with Duration "0:0:2" gives startTime 1 and endTime 2.
   */
  public void parseTimelineAttributes(XmlPullParser parser, BaseKeyframe keyframe)
  {
	  // timelines all contain some specific data, again pull off from the xml front-end
      String targetName       = parser.getAttributeValue(null, "Storyboard.TargetName");
      String targetProperty   = parser.getAttributeValue(null, "Storyboard.TargetProperty");
      String speedRatio       = parser.getAttributeValue(null, "SpeedRatio");
      
      keyframe.name = targetName;
      keyframe.label = targetProperty;
      keyframe.weight = (speedRatio!=null) ? Float.parseFloat(speedRatio) : 1;
      keyframe.startTime = parseKeyTime(parser.getAttributeValue(null, "BeginTime"));
      keyframe.endTime  = parseKeyTime(parser.getAttributeValue(null, "Duration"));  
  }
		  
  public void parseFrameworkAttributes(XmlPullParser parser, Shape shape)
  {
	  // the alignment attributes are read and ignored; the rest are
	  // stored on the shape, including the anchor point for transforms.

      shape.tag    = parser.getAttributeValue(null, "x:Name");
      
      // An absent Width or Height becomes 0.
      String height = parser.getAttributeValue(null, "Height");
      shape.height = (height!=null) ? Float.parseFloat(height) : 0;
      
      String width  = parser.getAttributeValue(null, "Width");
      shape.width = (width!=null) ? Float.parseFloat(width) : 0;
      
      String opacity = parser.getAttributeValue(null, "Opacity");
      // Opacity defaults to 1.
      shape.opacity = (opacity!=null) ? Float.parseFloat(opacity) : 1;
      
      // Kept as the raw attribute string, or null when absent.
      shape.background = parser.getAttributeValue(null,   "Background");
      String verticalAlignment   = parser.getAttributeValue(null, "VerticalAlignment");
      String horizontalAlignment = parser.getAttributeValue(null, "HorizontalAlignment");
	  String[] origin;
      // RenderTransformOrigin must be two comma-separated numbers: "0.5,0.5" gives anchor (0.5,
      // 0.5). When absent, the anchor keeps its previous value.
      String anchor  = parser.getAttributeValue(null, "RenderTransformOrigin"); if (anchor!=null) { origin = anchor.split(","); shape.anchor = new PointF( Float.parseFloat(origin[0]), Float.parseFloat(origin[1])); }
  }  

  /**
   * Rewrites the tree in place through each group's shapes list and leaves a non-Group input
   * unchanged. visible maps a scene tag to whether a single-child scene with that tag must be
   * kept.
   */
  public void simplifyTree(Shape obj, Map<String, Boolean> visible)
  {
	  Boolean result = false;
	  
	  // a scene with a single child is replaced by that child, unless it is named and marked visible.
	  // if the object is a clump of images with no attributes, we turn them into a choice shape
	  
	  if (obj instanceof Group)

	  {
		List<Shape> children = ((Group)obj).shapes;
			  
	    // iterate the children recursively. 
	    for (int i=0;i<children.size();i++)
	    {
	      Shape item = children.get(i);
	      // Children are simplified first, so a scene that collapses has already had its own
	      // subtree reduced.
	      simplifyTree(item, visible);
	      
	      if (item instanceof Scene)
	      {
	    	Scene sc = (Scene) item;
	        if (sc.shapes.size()==1)
	        {
	        	// A single-child scene survives only when its tag maps to true. An untagged scene,
	        	// or one whose entry is missing or false, is replaced by its only child; tag "a"
	        	// with visible {a=true} is kept.
	        	if ((sc.tag==null) || (!visible.containsKey(sc.tag)) || ((sc.tag!=null) && (!visible.get(sc.tag))))
	        	{
	        		children.set(i, sc.shapes.get(0));
	        	}
	        }
	      }
	    }

	    // now that the children have been cleaned up, we need to decide if there is something to simplify at this level
	    // and pull it out.
	    result = true;
	    // An empty child list leaves result true.
	    for (Shape item : children)
	    {
          if (item instanceof ImageShape)
	      {
            if ((item.tag!=null) || (item.transform!=null)) result=false;              // named or transformed? then no choice
          }
          else result=false;                                 // children not all ImageShape? no choice.
	    }
  	  }

	  // Reachable only for a Group, since result starts false. A group with no children ends up
	  // holding one ChoiceShape whose lists are empty.
	  if (result)
	  {
	    ChoiceShape newshape = new ChoiceShape();
	    newshape.answers = new ArrayList<String>();
	    newshape.choices = new ArrayList<String>();
	      
		List<Shape> children = ((Group)obj).shapes;
		for (Shape csh : children) 
	    {
		  ImageShape ish = (ImageShape) csh;
	      // answers and choices are paired by index in the children's order, one entry from each
	      // ImageShape's data and fill.
	      newshape.answers.add(ish.data);
	      newshape.choices.add(ish.fill);
	    }
	      
	    // 1 matches the default opacity (see parseFrameworkAttributes).
	    newshape.opacity = 1;
	    
	    children.clear();
	    // The original ImageShape children are removed from the group.
	    children.add(newshape);									// don't add the children, replace with "newshape"
	  }
  }

  /**
   * Reads hours:minutes:seconds, where hours and minutes are integers and seconds may be
   * fractional, so "0:1:2.5" gives 62.5. Null or empty input gives 0, and fewer than three fields
   * throws ArrayIndexOutOfBoundsException.
   */
  public float parseKeyTime(String value)
  {
	 if ((value==null) || (value.length()==0)) return 0;
	 String[] output = value.split(":");
	 float parts = 0;
	 parts += Integer.parseInt(output[0]) * 60 * 60;
	 parts += Integer.parseInt(output[1]) * 60;
	 parts += Float.parseFloat(output[2]);
	 return parts;
  }
}
