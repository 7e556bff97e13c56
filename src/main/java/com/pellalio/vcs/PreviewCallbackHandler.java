package com.pellalio.vcs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the audio-output tip (TransformersTipLinearLayout): a white rounded bubble. The
 * view it is attached to gets a software layer so the shadow is drawn, and the bubble follows the
 * view's bounds.
 */
public class PreviewCallbackHandler extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public PreviewCallbackHandler(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(4 * density, 0, density, 0x33000000);
    }

    public void attachTo(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
