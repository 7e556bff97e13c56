/*
 * The constructor reads the text, colour, size, angle and spacing from XML attributes, each but
 * the text with a default, and onDraw tiles the text in rows over a rotated canvas. Only the text
 * can change later: setting it redraws the view, and null or empty text draws nothing.
 */
package com.hikvision.mylibrary.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.hikvision.ymlibrary.R;

/**
 * 文档水印：把水印文字按wm_degree旋转后，以wm_dx、wm_dy为间距铺满整个视图。
 */
public class WaterMarkView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;
    private float mDegree;
    private int mDx;
    private int mDy;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView);
        mText = a.getString(R.styleable.WaterMarkView_wm_text);
        // The default colour is black at alpha 0x33, about 20 percent opaque.
        mPaint.setColor(a.getColor(R.styleable.WaterMarkView_wm_textColor, Color.parseColor("#33000000")));
        // Defaults are 16sp text, -30 degrees, and gaps of 100sp across and 120sp down, all
        // converted to pixels.
        mPaint.setTextSize(a.getDimension(R.styleable.WaterMarkView_wm_textSize, sp(context, 16)));
        mDegree = a.getFloat(R.styleable.WaterMarkView_wm_degree, -30f);
        mDx = a.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dx, (int) sp(context, 100));
        mDy = a.getDimensionPixelSize(R.styleable.WaterMarkView_wm_dy, (int) sp(context, 120));
        a.recycle();
    }

    /**
     * Converts scaled pixels to pixels using the display density and font scale, e.g. 16sp is 48px
     * at density 3 with font scale 1.
     */
    private static float sp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    public String getWaterMarkText() {
        return mText;
    }

    public void setWaterMarkText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText == null || mText.isEmpty()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float textWidth = mPaint.measureText(mText);
        // One step is the text width plus the gap; the floor of 1 keeps both loops advancing even
        // if a negative gap cancels out the width.
        int stepX = (int) Math.max(1, textWidth + mDx);
        int stepY = Math.max(1, mDy);
        // The canvas is turned about the centre, so the tiles are laid over the view's diagonal to cover the corners.
        int diagonal = (int) Math.sqrt(width * width + height * height);
        // save and restore keep the rotation from carrying over to later drawing on this canvas.
        canvas.save();
        canvas.rotate(mDegree, width / 2f, height / 2f);
        // On a 1080x1920 view the diagonal is 2202, so rows run from y -141 to 2061 plus one step
        // and columns from x -561 to 1641, a square that still covers the view after any rotation
        // about its centre. The extra stepY adds a row because drawText's y is the baseline, with
        // the glyphs above it.
        for (int y = (height - diagonal) / 2; y < (height + diagonal) / 2 + stepY; y += stepY) {
            for (int x = (width - diagonal) / 2; x < (width + diagonal) / 2; x += stepX) {
                canvas.drawText(mText, x, y, mPaint);
            }
        }
        canvas.restore();
    }
}
