/*
 * Shows a drawable that can be zoomed and panned by touch. The picture is first fitted to the view
 * by baseMatrix; user zoom and pan build up in outerMatrix, and applyMatrix joins the two into the
 * matrix that is drawn. Touch events go to a scale detector for pinches and to a gesture detector
 * for drags, double taps and single taps, and each change ends in applyMatrix. A new drawable
 * clears the zoom, and a size change refits the base.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放、拖动、双击放大/还原的图片查看 view（1 到 {@link #MAX_SCALE} 倍）。图片先按 fit-center 放置。
 */
public class PinchImageView extends AppCompatImageView {

    public static final float MAX_SCALE = 4f;

    /**
     * Fit-center placement of the drawable in the view, rebuilt when the size or the drawable
     * changes.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan applied after the base; identity means no zoom, and its X scale is what
     * getCurrentScale reports.
     */
    private final Matrix outerMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom to 1..MAX_SCALE, and factor is the step from the
                // current zoom to that value; e.g. at 3.5 with a gesture factor of 1.5 the target
                // is 4, so the step is about 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, getCurrentScale() * detector.getScaleFactor()));
                float factor = target / getCurrentScale();
                // Reaching 1 resets instead of scaling, which also drops any pan so the picture
                // returns to its fitted place.
                if (target <= 1f) {
                    outerMatrix.reset();
                } else {
                    outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging does nothing at fit size; the scroll distances point against the
                // finger's movement, so they are negated to move the picture with it.
                if (getCurrentScale() > 1f) {
                    outerMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > 1f) {
                    outerMatrix.reset();
                } else {
                    // From fit size, doubles the zoom around the tap point.
                    outerMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * 当前相对 fit-center 的放大倍数
     */
    public float getCurrentScale() {
        // Reading only X is enough because every scale applied here uses equal X and Y factors,
        // and translation does not change the scale.
        float[] values = new float[9];
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Java sets field initializers only after the superclass constructor returns, and that
        // constructor can set a drawable from attributes, so the matrices may still be null on
        // this first call.
        if (outerMatrix == null) return;
        outerMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or a positive intrinsic size (a color drawable
        // reports -1), the base stays identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Keeps the zoomed picture covering the view: no gap on a side that is larger than the view.
        Drawable d = getDrawable();
        if (d != null && getCurrentScale() > 1f) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(outerMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // Only a side larger than the view is pulled back; e.g. with view width 1000 and the
            // picture spanning 50..2050, dx is -50, so the left edge meets the view edge.
            if (rect.width() > getWidth()) {
                if (rect.left > 0) dx = -rect.left;
                else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            }
            if (rect.height() > getHeight()) {
                if (rect.top > 0) dy = -rect.top;
                else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            }
            // The correction goes into outerMatrix, so it persists into the next gesture instead
            // of being applied only for this frame.
            outerMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(outerMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event, so the later moves of a gesture keep arriving here.
        return true;
    }
}
