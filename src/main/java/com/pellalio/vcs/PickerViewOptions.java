/*
 * Holds every setting of a wheel picker as public mutable fields with defaults. These cover the
 * layout, labels, button texts, colors, text sizes, listeners, selected option indexes and host
 * views. The constructor picks only the layout resource from its type argument, and all other
 * fields are assigned afterwards by code that configures the picker. Color defaults are packed
 * ARGB ints, and each has an alpha byte of 0xFF.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView;

public class PickerViewOptions {
    /**
     * Fields without initializers start at Java defaults. Labels, texts, listeners, decorView and
     * context are null, and option1 to option3, the offsets, endMonth and endDay are 0.
     */
    public String secondLabelText;
    public String thirdLabelText;
    public boolean isOptionEnabled;
    public OnOptionsSelectListener optionsChangeListener;
    public View.OnClickListener cancelListener;
    public ItemActionListener optionsSelectListener;
    public ViewClickListener layoutListener;
    public String cancelText;
    public String titleText;
    public String firstLabelText;
    public int option2;
    public int option3;
    public int option1;
    public int xOffset1;
    public int endMonth;
    public int xOffset2;
    public int xOffset3;
    public int endDay;
    public ViewGroup decorView;
    public Context context;
    public String submitText;

    /**
     * Every boolean option starts false except isOutSideCancelable.
     */
    public boolean isFirstCyclic = false;
    public boolean isSecondCyclic = false;
    public boolean isThirdCyclic = false;
    public boolean isDialog = false;
    public boolean isResetLowerWheels = false;
    /**
     * Six flags, and only the first three default to true.
     */
    public boolean[] visibleItems = {true, true, true, false, false, false};
    public boolean isTitleVisible = false;
    public boolean isLoop = false;
    public boolean isRtl = false;

    public int gravity = Gravity.CENTER;
    /**
     * In these ARGB values the leading 0xFF makes each color fully opaque. The remaining three
     * bytes are red, green and blue.
     */
    public int submitTextColor = 0xFF057DFF;
    public int cancelTextColor = 0xFF057DFF;
    public int titleBgColor = 0xFF000000;
    public int wheelBgColor = 0xFFFFFFFF;
    public int bgColor = 0xFFF5F5F5;
    public int titleSize = 17;
    public int contentTextSize = 18;
    public int wheelTextSize = 18;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public int backgroundColor = 0xFFFFFFFF;
    public float lineSpacing = 1.6F;
    public boolean isOutSideCancelable = true;
    public boolean isCenterLabel = false;
    public Typeface typeface = Typeface.MONOSPACE;

    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;

    public int itemsVisibleCount = 9;
    public boolean isAlphaGradient = false;
    /**
     * Set by the constructor from the type argument; ConfigBuilder.setLayoutRes replaces it.
     */
    public int layoutRes;

    // Type 1 uses the options layout, any other type the time layout
    public PickerViewOptions(int type) {
        // layoutRes is the only field this constructor assigns, so a new instance already has a
        // layout before any other option is set.
        layoutRes = type == 1 ? R.layout.ezm_widget_pickerview_options : R.layout.ezm_widget_pickerview_time;
    }
}
