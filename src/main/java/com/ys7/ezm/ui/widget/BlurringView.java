/*
 * Draws a blurred copy of another view, with an overlay color on top, using the RenderScript
 * intrinsic blur. Each onDraw makes sure downsampled buffers match the target's size, renders the
 * target into the small input bitmap, blurs it into the output bitmap, and scales the result back
 * up at the target's position. The RenderScript context is destroyed on detach and rebuilt on
 * attach; the stored radius and a dirty flag make the buffers be rebuilt against the new context.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.ys7.ezm.R;

/**
 * The blurring view to draw a target view blurred after RenderScript's blurring algorithm.
 */
public class BlurringView extends View {
    /**
     * View which will be blurred.
     */
    private View blurredView;

    private ScriptIntrinsicBlur blurScript;
    private RenderScript renderScript;
    /**
     * Input and output bitmaps always share one size. The two allocations wrap them for
     * RenderScript and are rebuilt whenever prepareBuffers does not return early.
     */
    private Bitmap inputBitmap;
    private Bitmap outputBitmap;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Canvas inputCanvas;

    /**
     * Scaling factor to reduce the size of buffer bitmaps.
     * Greater value means better performance but worse quality.
     */
    private int downsampleFactor;

    /**
     * Painted over the blur on every draw, but only once a blurred view is set.
     */
    private int overlayColor;

    /**
     * Latest blur radius, applied again when the RenderScript context is recreated.
     */
    private int blurRadius;

    /**
     * Latest width of the blurred view.
     */
    private int cachedWidth;

    /**
     * Latest height of the blurred view.
     */
    private int cachedHeight;

    /**
     * Flag to update buffer bitmaps even if the view size has not been changed.
     */
    private boolean bufferDirty;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        int defaultBlurRadius = res.getInteger(R.integer.default_blur_radius);
        int defaultDownsample = res.getInteger(R.integer.default_downsample_factor);
        int defaultOverlayColor = res.getColor(R.color.default_overlay_color);

        // The context is created before the setters run, so setBlurRadius can pass the XML or
        // default radius straight to the script.
        initRenderScript(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PxBlurringView);
        setBlurRadius(a.getInt(R.styleable.PxBlurringView_blurRadius, defaultBlurRadius));
        setDownsampleFactor(a.getInt(R.styleable.PxBlurringView_downsampleFactor, defaultDownsample));
        setOverlayColor(a.getColor(R.styleable.PxBlurringView_overlayColor, defaultOverlayColor));
        a.recycle();
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a target nothing is drawn, not even the overlay color.
        if (blurredView == null) return;

        if (prepareBuffers()) {
            // Clearing the reused input bitmap drops the previous frame's pixels. It uses the
            // target's solid background color when it has one, otherwise transparent.
            if (blurredView.getBackground() != null && blurredView.getBackground() instanceof ColorDrawable) {
                inputBitmap.eraseColor(((ColorDrawable) blurredView.getBackground()).getColor());
            } else {
                inputBitmap.eraseColor(0);
            }
            blurredView.draw(inputCanvas);
            blurToOutput();

            canvas.save();
            // getX/getY are relative to each view's parent, so this offset lines the blur up with
            // the target when both views share a parent.
            canvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            // Scaling by the factor undoes the downsampling applied on the input canvas.
            canvas.scale(downsampleFactor, downsampleFactor);
            canvas.drawBitmap(outputBitmap, 0, 0, null);
            canvas.restore();
        }

        canvas.drawColor(overlayColor);
    }

    /**
     * Sets the blur radius.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        if (renderScript != null) {
            // After detach the context is null, so only the field is updated; onAttachedToWindow
            // applies it to the new script.
            blurScript.setRadius(radius);
        }
    }

    /**
     * Sets the scaling factor for buffer bitmaps which reduces the size of the blurred view.
     * Greater value means better performance but worse quality.
     *
     * @param factor should be greater than or equals to 1.
     */
    public void setDownsampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Downsample factor must be greater than 0.");
        }

        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            // Forces prepareBuffers to rebuild on the next draw even if the target's size is
            // unchanged.
            bufferDirty = true;
        }
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @SuppressWarnings("SuspiciousNameCombination")
    protected boolean prepareBuffers() {
        int width = blurredView.getWidth();
        int height = blurredView.getHeight();

        if (inputCanvas != null && !bufferDirty
                && cachedWidth == width && cachedHeight == height) {
            return true;
        }

        bufferDirty = false;
        cachedWidth = width;
        cachedHeight = height;
        width /= downsampleFactor;
        height /= downsampleFactor;
        width -= width % 4;
        height -= height % 4;
        width += 4;
        height += 4;

        if (outputBitmap == null || outputBitmap.getWidth() != width
                || outputBitmap.getHeight() != height) {
            inputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (inputBitmap == null) {
                return false;
            }

            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (outputBitmap == null) {
                return false;
            }
        }
        inputCanvas = new Canvas(inputBitmap);
        inputCanvas.scale(1f / downsampleFactor, 1f / downsampleFactor);
        inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

        return true;
    }

    /**
     * Requires a prior successful prepareBuffers. It copies the input into its allocation, blurs
     * it into the output allocation, and copies the result into outputBitmap for drawing.
     */
    protected void blurToOutput() {
        inputAllocation.copyFrom(inputBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view needs a new context and script; the saved radius is reapplied, and the
        // buffers are marked dirty so the allocations are rebuilt on the new context.
        if (renderScript == null) {
            initRenderScript(getContext());
            blurScript.setRadius(blurRadius);
            bufferDirty = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
