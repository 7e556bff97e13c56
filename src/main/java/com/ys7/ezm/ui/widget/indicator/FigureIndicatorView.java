/*
 * Draws a page counter such as "3/5" inside a rounded, tinted rectangle of fixed size, and draws
 * nothing when there is one page or fewer. The page count and current position come from
 * BaseIndicatorView. The setters only change fields and call neither invalidate nor requestLayout,
 * so new values show on the next measure or draw.
 */
package com.ys7.ezm.ui.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ys7.ezm.ui.widget.indicator.base.BaseIndicatorView;
import com.ys7.ezm.ui.widget.indicator.utils.IndicatorUtils;

public class FigureIndicatorView extends BaseIndicatorView {

    /**
     * Sizes are turned from dp to pixels once, when the view is built.
     */
    private int radius = IndicatorUtils.dp2px(20.0F);
    private int backgroundColor = Color.parseColor("#88FF5252");
    private int textColor = Color.WHITE;
    private int textSize = IndicatorUtils.dp2px(13.0F);
    private int textWidth = IndicatorUtils.dp2px(58.0F);
    private int textHeight = IndicatorUtils.dp2px(24.0F);
    private Paint mPaint;

    public FigureIndicatorView(Context context) {
        this(context, null);
    }

    public FigureIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FigureIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports textWidth by textHeight.
        setMeasuredDimension(textWidth, textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getPageSize() > 1) {
            mPaint.setColor(backgroundColor);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            // Position counts from zero, so position 2 of 5 pages reads "3/5".
            String text = (getCurrentPosition() + 1) + "/" + getPageSize();
            int textLenght = (int) mPaint.measureText(text);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // top is negative and bottom positive. With height 24, top -12 and bottom 4: (24 - 4 -
            // 12) / 2 + 12 = 16, so the glyphs span 4 to 20, centred in 0 to 24.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(text, (getWidth() - textLenght) / 2.0F, baseline, mPaint);
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public FigureIndicatorView setWidth(int textWidth) {
        this.textWidth = textWidth;
        return this;
    }

    public FigureIndicatorView setHeight(int textHeight) {
        this.textHeight = textHeight;
        return this;
    }

    public FigureIndicatorView setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public FigureIndicatorView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
