/*
 * Tiles the given text lines in staggered rows across a rotated canvas with one reused Paint; draw
 * saves and restores the canvas, and the alpha and colour filter setters are ignored.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 水印样式。
 *
 */
public class WatermarkDrawable extends Drawable {
  private List<String> texts;
  private Context context;
  private int angle;
  private int textSize;
  private Paint paint = new Paint();

  public WatermarkDrawable(@NonNull Context context, @NonNull List<String> texts, int angle,
      int textSize) {
    this.texts = texts;
    this.context = context;
    this.angle = angle;
    this.textSize = textSize;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    int width = getBounds().right;
    int height = getBounds().bottom;
    paint.setColor(Color.parseColor("#1AFFFFFF"));
    paint.setAntiAlias(true);
    paint.setTextSize(spToPx(context, textSize));
    canvas.save();
    canvas.rotate(angle, width / 2, height / 2);
    // Spacing uses only the first text's width; an empty list fails here.
    float textWidth = paint.measureText(texts.get(0));
    int x = 0;
    // Rows start one tenth of the height down and step by that plus 80 px; for a height of 1000,
    // rows fall at 100, 280, 460, 640, 820 and 1000.
    int startY = height / 10;
    int y = startY;
    int count = 0;
    // 每行交错半个文字宽度
    while (y <= height) {
      // Odd rows start one text width further right; offsets step by two widths until they reach
      // 1.5 times the width.
      float offset = -width + count % 2 * textWidth;
      while (offset < width * 1.5) {
        x = 0;
        for (String text : texts) {
          canvas.drawText(text, offset, y + x, paint);
          x += 50;
        }
        offset += (textWidth * 2);
      }
      y += startY + 80;
      count++;
    }
    canvas.restore();
  }

  public static int spToPx(Context context, float sp) {
    final float scale = context.getResources().getDisplayMetrics().scaledDensity;
    // Adding 0.5 rounds to the nearest pixel: 13 sp at scale 1.5 gives 19.5 + 0.5, truncated to
    // 20.
    return (int) (sp * scale + 0.5f);
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }
}
