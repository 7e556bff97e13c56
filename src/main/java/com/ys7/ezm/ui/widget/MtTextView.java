/*
 * A text view that keeps one boolean flag beside its text: setChecked stores the flag and replaces
 * the text in a single call, and isChecked returns the last stored value. The constructors only
 * pass their arguments on to the superclass.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 图标文字按钮：文字即图标（字符串资源 ezm_icon_*），可带选中状态。
 * setChecked(icon, checked) 同时换图标与状态，isChecked() 读回状态。
 */
public class MtTextView extends AppCompatTextView {

    private boolean checked;

    public MtTextView(Context context) {
        super(context);
    }

    public MtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag starts false and changes only here, and the text is replaced even when the flag
     * does not change.
     */
    public void setChecked(CharSequence icon, boolean checked) {
        this.checked = checked;
        setText(icon);
    }

    public boolean isChecked() {
        return checked;
    }
}
