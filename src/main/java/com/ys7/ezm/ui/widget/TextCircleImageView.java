/*
 * Draws a round avatar. onDraw takes one of three paths: a bitmap drawable is painted as a circle
 * through a shader scaled to cover it, any other drawable is left to the superclass, and with no
 * drawable a filled circle shows a short form of the text from setText. The text and the drawable
 * are held separately, so the text shows only while no drawable is set.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形头像：有图片时画成圆形；没有图片时在蓝色圆底上画名字的最后两个字（英文取首字母）。
 * 作为 Glide 的 ImageView target 使用，setImageDrawable(null) 回到文字头像。
 */
public class TextCircleImageView extends AppCompatImageView {

    private static final int BG_COLOR = 0xFF3E80FF;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept when a drawable is set, so clearing the drawable brings the text avatar back.
     */
    private CharSequence text;

    public TextCircleImageView(Context context) {
        this(context, null);
    }

    public TextCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(BG_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(CharSequence name) {
        this.text = name;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    /**
     * The characters drawn for a name: the last two of a Chinese name, the first letter of a
     * Latin one (upper-cased).
     */
    static String shortName(CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String s = name.toString().trim();
        if (s.isEmpty()) {
            return "";
        }
        char first = s.charAt(0);
        // A first char below 0x80 is ASCII, so e.g. " alice " gives "A"; other names keep their
        // last two chars, so a three-char name drops its first.
        if (first < 0x80) {
            return String.valueOf(Character.toUpperCase(first));
        }
        return s.length() <= 2 ? s : s.substring(s.length() - 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null && radius > 0) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Takes the larger ratio so the bitmap covers the whole circle; e.g. radius 50 and a
            // 200x100 bitmap give scale 1, so the bitmap is 100 tall and its sides are cropped.
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(scale, scale);
            // Centers the scaled bitmap on the circle's center so the crop is even on both sides.
            matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(matrix);
            imagePaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, imagePaint);
            return;
        }
        // A non-bitmap drawable, or a bitmap one at zero radius, is drawn by the superclass
        // without the circular clip.
        if (drawable != null) {
            super.onDraw(canvas);
            return;
        }
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        String shortName = shortName(text);
        if (!shortName.isEmpty()) {
            // Text size follows the radius and is smaller for two chars, so both fit inside the
            // circle.
            textPaint.setTextSize(radius * (shortName.length() > 1 ? 0.7f : 0.9f));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Moving the baseline by half of ascent plus descent centers the glyphs vertically on
            // cy.
            canvas.drawText(shortName, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
