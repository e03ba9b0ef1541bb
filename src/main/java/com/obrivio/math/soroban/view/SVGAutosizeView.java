/*
 * Draws an SvgDocument, with an optional background document under it and an optional mask
 * document that trims the result to the mask's shape. dispatchDraw picks the scale: CENTER_CROP
 * derives a cover factor from the canvas and SVG aspect ratios, and every other scale type uses
 * contentScale. The mask is rasterized into a bitmap sized to the mask's aspect ratio, centered,
 * and composited over what was drawn. Press bounce on touch is opt-in through setBounceEnabled.
 */
package com.obrivio.math.soroban.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.svg.SvgDocument;
import app.svg.SvgPath;
import app.svg.SvgSize;
import app.touch.TouchFeedback;

import java.util.List;

public class SVGAutosizeView extends View {
    /**
     * Scale factor passed to the documents for every scale type except CENTER_CROP.
     */
    public float contentScale = 1.0F;
    public SvgDocument svg;
    public SvgDocument svgBackground;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    public boolean bounceEnabled;
    public SvgDocument mask;

    public SVGAutosizeView(Context context) {
        super(context);
        this.initView();
    }

    public SVGAutosizeView(Context context, AttributeSet attr) {
        super(context, attr);
        this.initView();
    }

    public SVGAutosizeView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.initView();
    }

    /**
     * Outside the layout editor, the view uses a software layer when not hardware accelerated and
     * starts non-clickable.
     */
    public final void initView() {
        if (!this.isInEditMode()) {
            if (!this.isHardwareAccelerated()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            this.setClickable(false);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no main document, nothing is drawn, not even the background or mask.
        if (this.svg == null) {
            return;
        }

        if (this.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            // True when the canvas is relatively wider than the SVG, i.e. canvasW * svgH > canvasH
            // * svgW; this decides which side of the fitted box matches the canvas.
            boolean scaleXGreater = canvas.getWidth() * this.svg.size.height > canvas.getHeight() * this.svg.size.width;
            int h;
            if (scaleXGreater) {
                h = canvas.getHeight();
            } else {
                float wTH = (float) canvas.getWidth();
                SvgSize size = this.svg.size;
                h = Math.round(wTH * size.height / size.width);
            }

            int w;
            if (scaleXGreater) {
                float hTW = (float) canvas.getHeight();
                SvgSize size = this.svg.size;
                w = Math.round(hTW * size.width / size.height);
            } else {
                w = canvas.getWidth();
            }

            // w by h is the SVG's aspect ratio fitted inside the canvas, so one ratio is 1 and the
            // other at least 1, and the larger enlarges the fit to cover the canvas; canvas
            // 200x100 with SVG 100x100 gives h 100, w 100, scale max(2, 1) = 2.
            float scale = Math.max((float) canvas.getWidth() / w, (float) canvas.getHeight() / h);
            // The background is drawn first so the main document paints over it.
            if (this.svgBackground != null) {
                this.svgBackground.draw(canvas, scale);
            }

            this.svg.draw(canvas, scale);
        } else {
            if (this.svgBackground != null) {
                this.svgBackground.draw(canvas, this.contentScale * 1.0F);
            }

            this.svg.draw(canvas, this.contentScale * 1.0F);
        }

        if (this.mask != null) {
            // Same fitted-box calculation as above, but using the mask's own size.
            boolean scaleXBigger = canvas.getWidth() * this.mask.size.height > canvas.getHeight() * this.mask.size.width;
            int h;
            if (scaleXBigger) {
                h = canvas.getHeight();
            } else {
                float wTH = (float) canvas.getWidth();
                SvgSize size = this.mask.size;
                h = Math.round(wTH * size.height / size.width);
            }

            int w;
            if (scaleXBigger) {
                float hTW = (float) canvas.getHeight();
                SvgSize size = this.mask.size;
                w = Math.round(hTW * size.width / size.height);
            } else {
                w = canvas.getWidth();
            }

            // A fresh w by h bitmap is allocated on each draw and recycled after use.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Canvas maskCanvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(-1);
            paint.setStyle(Paint.Style.FILL);
            SvgDocument maskDoc = this.mask;
            RectF rect = new RectF(0.0F, 0.0F, w, h);
            List<SvgPath> paths = maskDoc.paths;
            Path path = null;
            // Mask paths are merged into one Path, each scaled into the 0,0,w,h rect; with no
            // paths the bitmap stays transparent, so the DST_IN pass below clears the area it
            // covers.
            if (paths != null && paths.size() != 0) {
                path = new Path();
                for (SvgPath p : maskDoc.paths) {
                    path.addPath(p.createScaledPath(rect, 1.0F));
                }
            }

            if (path != null) {
                maskCanvas.drawPath(path, paint);
            }
            // Keep only the drawn pixels that fall inside the mask shape.
            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Centered on the canvas by integer division of the leftover space, e.g. canvas width
            // 200 and w 100 give a left offset of 50.
            canvas.drawBitmap(bitmap, (float) ((canvas.getWidth() - w) / 2), (float) ((canvas.getHeight() - h) / 2), maskPaint);
            bitmap.recycle();
        }
    }

    public float getContentScale() {
        return this.contentScale;
    }

    public ImageView.ScaleType getScaleType() {
        return this.scaleType;
    }

    public SvgDocument getSvg() {
        return this.svg;
    }

    public SvgDocument getSvgBackground() {
        return this.svgBackground;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When enabled, the press animation runs first and the event then gets default handling,
        // so click behavior is the same either way.
        if (this.bounceEnabled) {
            TouchFeedback.animatePress(this, event, 1.0f, true);
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setBounceEnabled(boolean enabled) {
        this.bounceEnabled = enabled;
    }

    /**
     * Does not invalidate; the new factor applies on the next redraw.
     */
    public void setContentScale(float scale) {
        this.contentScale = scale;
    }

    public void setMask(SvgDocument mask) {
        this.mask = mask;
        this.invalidate();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        this.invalidate();
    }

    /**
     * Redraws only when a different document reference is set.
     */
    public void setSvg(SvgDocument svg) {
        if (this.svg != svg) {
            this.svg = svg;
            this.invalidate();
        }

    }

    /**
     * Does not invalidate, so set it before or together with setSvg to see it at once.
     */
    public void setSvgBackground(SvgDocument svg) {
        this.svgBackground = svg;
    }
}
