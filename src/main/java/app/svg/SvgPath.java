/*
 * Turns SVG path data into an Android Path whose coordinates are divided by the viewport size,
 * plus a pixel region and bounds. The constructor scans the string one command letter at a time
 * and collects that command's numbers into the coordinates buffer. It then builds segment objects,
 * passing each the previous segment and a shared lastPoint that it advances after every segment.
 * The finished segment list is replayed into path, and region is filled from a copy of path scaled
 * back to viewport size. createScaledPath later fits the divided path into any rectangle.
 */
package app.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * SVG Path 解析与变换工具类
 */
public class SvgPath
{
    /**
     * Segments in command order. This stays null when the data is null or empty, as do path,
     * region and bounds.
     */
    public List<PathSegment> segments;

    /**
     * Reusable number buffer for the command being parsed. Only the first count entries belong to
     * that command, and the buffer doubles in size when it is full.
     */
    public float[] coordinates = new float[100];
    
    public Float strokeWidth;
    
    public String name;
    public Integer fill;
    public Integer stroke;
    
    public SvgSize viewport;
    public float opacity;
    
    /**
     * When both viewport sizes are non-zero, a point at the viewport's far corner lands at (1, 1)
     * in this path.
     */
    public Path path;
    /**
     * Area covered by the path at viewport scale, clipped to the viewport rectangle.
     */
    public Region region;
    /**
     * Computed from the unscaled path, so it is in the same divided units as path, not in viewport
     * units like region.
     */
    public RectF bounds;
    
      //匹配指令
      private static final Pattern CommandPattern = Pattern.compile("(M|m|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a|Z|z|@)");

      //匹配数字以进行分析
      private static final Pattern PointsPattern = Pattern.compile("([-+]?[0-9]*\\.?[0-9]+)");
   
    public SvgPath(String name, int fill, int stroke, float opacity, String data, SvgSize viewport)
    {
    
        this.name = name;
        this.fill = fill;
        this.stroke = stroke;
        // Opacities strictly between 0 and 0.01 are raised to 0.01; for example, 0.004 becomes
        // 0.01. Zero and larger values pass through unchanged.
        this.opacity = (opacity > 0 && opacity < 0.01) ? 0.01f : opacity;
        this.viewport = viewport;
        
        //数据不是有效的SVG路径数据
        if (data == null || data.length() == 0)
        {
            // Returning here leaves segments, path, region and bounds null, so createScaledPath
            // later returns null.
            return;
        }
        
        // 解析命令
        this.segments = new ArrayList<PathSegment>();
        
        String z = data.trim();
        // Numbers are stored only when a letter, comma, space or minus follows them. Unless the
        // data ends in lowercase z, a trailing space is appended so the last command's last number
        // gets a following separator.
        if (!z.endsWith("z"))
        {
            z = z + " ";//末尾补一个分隔符，使最后一个命令的参数也能被解析
        }
        // Shared start point handed to every segment. It is advanced only after each segment is
        // built, because relative coordinates are added to it during construction.
        Point2 lastPoint = new Point2(0, 0);
        // Where the last move went, so a close can return lastPoint to its subpath's start.
        Point2 subpathStart = new Point2(0, 0);

	    
        int length = z.length();
        int lasti = 0;
        PathSegment lastSegment = null;
        while (lasti < length)//逐个命令解析
        {
       
		      // Starting from command 0, this skips characters until a letter and consumes that
		      // letter as the command. A letter that stopped the number loop is picked up here on
		      // the next pass.
		      char command = 0;
		      while (lasti < length && !Character.isLetter(command)) command = z.charAt(lasti++);
		      // count restarts at 0 for each command, so the buffer is reused.
		      int count = 0;
			  int start = lasti;
		      while (lasti < length)
		      {
             char ch = z.charAt(lasti);
             
		        // A number ends at a letter, a comma, a space, or a minus that is not its first
		        // character, so "10 20" gives 10 and 20.
		        if(Character.isLetter(ch) || ch == ',' || Character.isWhitespace(ch) || (ch == '-' && lasti > start))
		        {
		             String part = z.substring(start, lasti).trim();
		             // This check runs before storing, so the 101st number of a command grows the
		             // buffer from 100 to 200. It writes the field, because the local copy below
		             // is not in scope yet.
		             if (count >= coordinates.length)
		             {
		                  coordinates = Arrays.copyOf(coordinates, coordinates.length * 2);
		             }
		             // An empty part, e.g. between a comma and a space or after a command letter,
		             // stores nothing.
		             if( part.length() != 0)
		             {
		                   coordinates[count++] = Float.parseFloat(part); //解析为浮点
		             }
		             
		             // The minus belongs to the next number, so "10-20" yields 10 and -20. A comma
		             // or space is skipped.
		             if(ch == '-')
		             {
		                 start = lasti;
		             }
		             else
		             {
		                 start = lasti + 1;
		             }
		             
		             if(Character.isLetter(ch))
		             {
		                // Breaking here skips the lasti increment, which leaves the letter for the
		                // outer command scan.
		                break;
		             }
		        }
		        lasti += 1;
		      }
		      
		      // Taken after the number loop, so it sees the buffer after any growth.
		      float[] coordinates = this.coordinates;
		      List<PathSegment> segs = null;
                    // Runs at most once. A branch can break out early, and the break at the end
                    // always ends the loop; with a null viewport, the command builds no segments.
                    while (viewport != null)
                    {
                          segs = new ArrayList<PathSegment>();
				          if (command == 'M' || command == 'm') //转到点（移动） (M, m)
				          {
				              if (coordinates == null || coordinates.length < 2) break;//错误参数
				              
				              PathSegment segment = lastSegment;
				              // Each pair makes its own MoveSegment and also resets subpathStart.
				              // For example, "M 10 20 30 40" on a 100 by 100 viewport gives moves
				              // to (0.1, 0.2) and then (0.3, 0.4).
				              for (int i = 0; i < count; i += 2)
				              {
                                // Uppercase means absolute. The constructor parses straight away
                                // and reads lastPoint as the start, before lastPoint is advanced
                                // below.
                                MoveSegment curr = new MoveSegment(command == 'M', coordinates, i, segment, lastPoint, viewport);
                                segs.add(curr);
                                segment = curr;
                                // If parsing left endPoint null, set ignores it and lastPoint
                                // stays where it was.
                                lastPoint.set(curr.endPoint);
                                subpathStart.set(curr.endPoint);
				             }
				          }
				          else if (command == 'L' || command == 'l') //线至（直线）：L/l
				          {
				             if (coordinates == null || coordinates.length < 2) break;//错误参数
				             
				              // The first segment of a command is linked to the last segment of
				              // the previous command. Later ones are linked to the segment just
				              // built in this loop.
				              PathSegment segment = lastSegment;
				              for (int i = 0; i < count; i += 2)
				              {
                                LineSegment curr = new LineSegment(command == 'L', coordinates, i, segment, lastPoint, viewport);
                                segs.add(curr);
                                segment = curr;
                                lastPoint.set(curr.endPoint);
				             }
				          }
				          else if (command == 'H' || command == 'h') //水平线（线）：H/h
				          {
				             if (coordinates == null || coordinates.length < 1) break;//错误参数
				             
				              PathSegment segment = lastSegment;
				              // One number per segment here, so the index steps by one.
				              for (int i = 0; i < count; i++)
				              {
                                HorizontalLineSegment curr = new HorizontalLineSegment(command == 'H', coordinates, i, segment, lastPoint, viewport);
                                segs.add(curr);
                                segment = curr;
                                lastPoint.set(curr.endPoint);
				             }
				          }
				          else if (command == 'V' || command == 'v') //垂直线（线）：V/v
				          {
				             if (coordinates == null || coordinates.length < 1) break;//错误参数
				             
				              PathSegment segment = lastSegment;
				              for (int i = 0; i < count; i++)
				              {
                                VerticalLineSegment curr = new VerticalLineSegment(command == 'V', coordinates, i, segment, lastPoint, viewport);
                                segs.add(curr);
                                segment = curr;
                                lastPoint.set(curr.endPoint);
				             }
				          }
				          else if (command == 'C' || command == 'c') //三次贝塞尔曲线（曲线）：C/c
				          {
						        if (coordinates == null || coordinates.length < 6) break;//错误参数
						              
				                 PathSegment segment = lastSegment;
				                 // Six numbers per cubic. S and Q step by four, and T steps by
				                 // two.
				                 for (int i = 0; i < count; i += 6)
				                 {
                                   CubicSegment curr = new CubicSegment(command == 'C', coordinates, i, segment, lastPoint, viewport);
                                   segs.add(curr);
                                   segment = curr;
                                   lastPoint.set(curr.endPoint);
				                }
						}
				          else if (command == 'S' || command == 's') //（平滑的）三次贝塞尔曲线：S/s
				          {
						        if (coordinates == null || coordinates.length < 4) break;//错误参数
						              
				                 PathSegment segment = lastSegment;
				                 for (int i = 0; i < count; i += 4)
				                 {
				                   // The previous segment, even one from an earlier command,
				                   // supplies the control point that is reflected.
				                   SmoothCubicSegment curr = new SmoothCubicSegment(command == 'S', coordinates, i, segment, lastPoint, viewport);
                                   segs.add(curr);
                                   segment = curr;
                                   lastPoint.set(curr.endPoint);
				                 }
				          }
				          else if (command == 'Q' || command == 'q') //二次贝塞尔曲线（曲线）：Q/q
				          {
						      if (coordinates == null || coordinates.length < 4) break;//错误参数
				              PathSegment segment = lastSegment;
				              for (int i = 0; i < count; i += 4)
				              {
                                QuadSegment curr = new QuadSegment(command == 'Q', coordinates, i, segment, lastPoint, viewport);
                                segs.add(curr);
                                lastPoint.set(curr.endPoint);
                                segment = curr;
				              }
				          }
				          else if (command == 'T' || command == 't') //（平滑的）二次贝塞尔曲线：T/t
				          {
						        if (coordinates == null || coordinates.length < 2) break;//错误参数
						                
						            PathSegment segment = lastSegment;
				                 for (int i = 0; i < count; i += 2)
				                 {
				                    SmoothQuadSegment curr = new SmoothQuadSegment(command == 'T', coordinates, i, segment, lastPoint, viewport);
                                    segs.add(curr);
                                    segment = curr;
                                    lastPoint.set(curr.endPoint);
				                 }
						              
						}
				          else if (command == 'A' || command == 'a') //椭圆弧：A/a
				          {
				             //不支持，不生成片段
				          }
				          else if (command == 'Z' || command == 'z') //关闭路径：Z/z
				          {
                                 // Close carries no point; lastPoint returns to the subpath's
                                 // start. Arcs make no segment and leave lastPoint unchanged.
                                 segs.add(new ClosePathSegment(command == 'Z', coordinates, 0, lastSegment, lastPoint, viewport));		    
                                 lastPoint.set(subpathStart);
				          }
                          break;
                     }

              // An empty batch, from an arc, an unknown letter or a command with no numbers,
              // leaves lastSegment as it was. A later smooth curve then reflects against the
              // segment before it.
              if(segs != null && segs.size() > 0)
              {
                 this.segments.addAll(segs);
                 lastSegment = segs.get(segs.size() - 1);
              }

        }// 结束解析命令
        
        // 转换为路径
        path = new Path();
        // Segments before the first move are skipped, as are any after a close up to the next
        // move. For example, in M L Z L M L, the L right after Z never reaches path.
        for(int i=0; i<segments.size(); i++)
        {
            // 查找下一个移动段
            while(i < segments.size() && !(segments.get(i) instanceof MoveSegment)) i++;
            
            // 添加所有段
            while(i < segments.size())
            {
                PathSegment segment = segments.get(i);
                // Smooth, horizontal and vertical segments match their base classes, so they are
                // drawn by the cubic, quad and line branches.
                if (segment instanceof MoveSegment)
                {
                   MoveSegment seg = (MoveSegment)segment;
                   path.moveTo(seg.endPoint.x, seg.endPoint.y);
                }
                else if (segment instanceof LineSegment)
                {
                   LineSegment seg = (LineSegment)segment;
                   path.lineTo(seg.endPoint.x, seg.endPoint.y);
                }
                else if (segment instanceof CubicSegment)
                {
                   CubicSegment seg = (CubicSegment)segment;
                   path.cubicTo(seg.control1.x, seg.control1.y, seg.control2.x, seg.control2.y, seg.endPoint.x, seg.endPoint.y);
                }
                else if (segment instanceof QuadSegment)
                {
                   QuadSegment seg = (QuadSegment)segment;
                   path.quadTo(seg.control.x, seg.control.y, seg.endPoint.x, seg.endPoint.y);
                }
                else if (segment instanceof ClosePathSegment)
                {
                   path.close();
                   // Leaving at a close lets the for loop's increment step past it, and the search
                   // for the next move resumes.
                   break;
                }
                
                i++;
            }
        }
        
        
        // 缩放
        Matrix matrix = new Matrix();
        // Scaling by the viewport size brings a copy back to viewport units for the region only.
        // path itself keeps its divided coordinates.
        matrix.setScale(viewport.width, viewport.height);
        
        Path tempPath = new Path();
        path.transform(matrix, tempPath);

        // The clip casts the sizes to int, so a viewport 24.5 wide clips at 24.
        Region clip = new Region(0, 0, (int)viewport.width, (int)viewport.height);
        region = new Region();
        region.setPath(tempPath, clip);
        
        bounds = new RectF();
        path.computeBounds(bounds, true);
     }

    
    /**
     * Copies only path, name, fill, stroke, strokeWidth, opacity and viewport. Segments, region and bounds
     * stay null, and the viewport object is shared.
     */
    @Override
    public Object clone()
    {
        // Copies the Path object, so later edits to either path do not affect the other.
        Path p = new Path(path);
        SvgPath t = new SvgPath();
        t.path = p;
        t.name = name;
        t.fill = fill;
        t.stroke = stroke;
        t.strokeWidth = strokeWidth;
        t.opacity = opacity;
        t.viewport = viewport;
        return t;
    }

    /**
     * Leaves every field at its default, with coordinates holding a fresh 100-slot buffer. clone
     * uses this to skip parsing.
     */
    public SvgPath()
    {
    }
    
    public Path createScaledPath(RectF area, float scale)
    {
        // Null when the constructor returned early on empty data.
        if (path == null) return null;
        
        Matrix matrix = new Matrix();
        float width = (area.right - area.left) * scale;
        float height = (area.bottom - area.top) * scale;
        // Comparing cross products picks the tighter side without dividing. If the area is
        // relatively wider than the viewport, height limits the size and width is cut to match.
        if (width * viewport.height > height * viewport.width)
        {
             width = height * viewport.width / viewport.height;
        }
        else
        {
             height = width * viewport.height / viewport.width;
        }
        // Example: area (0, 0, 200, 100), scale 1 and a 24 by 24 viewport give width 100 and
        // height 100. The shift below is then (50, 0), which centers the square.
        matrix.setScale(width, height);
        // The offset is taken from the area's center, so a scale above 1 makes the result overflow
        // the area equally on both sides.
        matrix.postTranslate((area.right + area.left - width)/2, (area.bottom + area.top - height)/2);
        
        Path t = new Path();
        path.transform(matrix, t);
        return t;
    }

}
