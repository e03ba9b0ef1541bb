/*
 * Strokes one caller-supplied Path over the view's content in dispatchDraw, drawing nothing until
 * a path is set.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View {
    public Paint paint = new Paint();
    public Path path;

    public PathView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PathView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.paint != null && this.path != null) {
            canvas.drawPath(this.path, this.paint);
        }

    }

    public Path getPath() {
        return this.path;
    }

    /**
     * Besides the color, switches the paint to stroke style with round caps and joins; until it is
     * called, the paint keeps its default fill style.
     */
    public void setColor(int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Only this setter invalidates; changes from setColor or setStrokeWidth appear on the next
     * redraw.
     */
    public void setPath(Path path) {
        this.path = path;
        this.invalidate();
    }

    public void setStrokeWidth(float width) {
        this.paint.setStrokeWidth(width);
    }
}
