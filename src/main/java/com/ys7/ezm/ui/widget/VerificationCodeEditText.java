/*
 * An edit text that does not draw its own text or cursor; instead it draws a row of square boxes,
 * one per allowed digit, with the typed digits inside them. The view registers itself as its own
 * text watcher, so each edit is passed to the listener as a raw change and triggers a redraw, and
 * a full-length entry is reported after the edit is applied. The show and hide helpers open and
 * close the soft keyboard for this field.
 */
package com.ys7.ezm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.pellalio.vcs.TextInputListener;

/**
 * 会议密码输入框：固定位数（{@link #FIGURE_COUNT}）的数字，逐格绘制；每次变化回调
 * {@link TextInputListener#onTextChanging}，输满时回调 {@link TextInputListener#onPasswordEntered}。
 */
public class VerificationCodeEditText extends AppCompatEditText implements TextWatcher {

    public static final int FIGURE_COUNT = 4;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private TextInputListener listener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input from growing past FIGURE_COUNT characters, so the length
        // never exceeds four.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURE_COUNT)});
        setCursorVisible(false);
        // With no background and no call to super.onDraw, only the boxes drawn below are visible.
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(this);
    }

    public void setOnVerificationCodeChangedListener(TextInputListener listener) {
        this.listener = listener;
    }

    public void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and the request can be
            // ignored while this view lacks focus.
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        // Box side is each box's share of the width after the gaps, capped by the height; e.g. 300
        // px wide at density 2 gives gap 16 and side (300 - 48) / 4 = 63.
        float size = Math.min((getWidth() - gap * (FIGURE_COUNT - 1)) / FIGURE_COUNT, getHeight());
        if (size <= 0) {
            return;
        }
        textPaint.setTextSize(size * 0.5f);
        CharSequence text = getText();
        int len = text == null ? 0 : text.length();
        float top = (getHeight() - size) / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < FIGURE_COUNT; i++) {
            float left = i * (size + gap);
            box.set(left, top, left + size, top + size);
            // The box at index len is highlighted as the next one to fill; once all four are
            // filled, no box is highlighted.
            boxPaint.setColor(i == len ? 0xFF3E80FF : 0xFFCCCCCC);
            canvas.drawRoundRect(box, 4, 4, boxPaint);
            if (i < len) {
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(),
                        box.centerY() - (fm.ascent + fm.descent) / 2f, textPaint);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            // Passes the raw change span to the listener before the view redraws.
            listener.onTextChanging(s, start, before, count);
        }
        invalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the edit is applied, and again after any later edit that leaves the length at
        // four.
        if (s.length() == FIGURE_COUNT && listener != null) {
            listener.onPasswordEntered(s);
        }
    }
}
