/*
 * Title bar that inflates a fixed layout of back area, title, right text buttons and optional left
 * and right icons, then sets them up from styled XML attributes. The constructor copies every
 * attribute into fields first, and initViews then binds the layout and applies them. The public
 * setters are usable once construction is finished. A click on the back area goes to the hosting
 * Activity's onBackPressed unless setNavBackListener replaces it. Getters expose the inner views
 * for callers that need more than the setters offer.
 */
package com.ys7.ezm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ys7.ezm.R;

public class MtTitleBar extends FrameLayout {

    @BindView(R.id.flNavBack)
    FrameLayout flNavBack;

    @BindView(R.id.ivNavBack)
    MtTextView ivNavBack;

    @BindView(R.id.tvNavTittle)
    TextView tvNavTittle;

    @BindView(R.id.ivNavRight)
    MtTextView ivNavRight;

    @BindView(R.id.ivNavRightSub)
    MtTextView ivNavRightSub;

    @BindView(R.id.rlTitleBarRoot)
    RelativeLayout rlTitleBarRoot;

    @BindView(R.id.ivNavRightSvg)
    AppCompatImageView ivNavRightSvg;

    @BindView(R.id.ivNavLeftSvg)
    AppCompatImageView ivNavLeftSvg;

    /**
     * Read in the constructor and used once by initViews; later setters change the views directly
     * and do not update these fields.
     */
    private String titleText;

    private String leftText;

    private String rightText;

    private ColorStateList rightTextColor;

    private ColorStateList leftTextColor;

    /**
     * Zero means the attribute was absent, so initViews keeps the layout's own color; a fully
     * transparent color is also 0 and is ignored the same way.
     */
    private int background;

    private int titleColor;

    /**
     * Pixel values from getDimension; 0 keeps the size set in the layout.
     */
    private float leftTextSize;

    private float rightTextSize;

    /**
     * Cached text for getTitle. Only the setTitle methods set it, so it stays null when the title
     * comes only from the XML attribute.
     */
    private String title;

    private Drawable rightSvgDrawable;

    public MtTitleBar(Context context) {
        this(context, null);
    }

    public MtTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtTitleBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values missing from the XML fall back to the ezmTitleBar_default style, passed as the
        // default style resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ezmTitleBar, defStyleAttr, R.style.ezmTitleBar_default);
        titleText = ta.getString(R.styleable.ezmTitleBar_ezm_tbTitle);
        leftText = ta.getString(R.styleable.ezmTitleBar_ezm_tbLeft);
        rightText = ta.getString(R.styleable.ezmTitleBar_ezm_tbRight);
        rightTextColor = ta.getColorStateList(R.styleable.ezmTitleBar_ezm_tbRightTextColor);
        leftTextColor = ta.getColorStateList(R.styleable.ezmTitleBar_ezm_tbLeftTextColor);
        background = ta.getColor(R.styleable.ezmTitleBar_ezm_tbBackground, 0);
        titleColor = ta.getColor(R.styleable.ezmTitleBar_ezm_tbTitleColor, 0);
        leftTextSize = ta.getDimension(R.styleable.ezmTitleBar_ezm_tbLeftSize, 0);
        rightTextSize = ta.getDimension(R.styleable.ezmTitleBar_ezm_tbRightSize, 0);
        rightSvgDrawable = ta.getDrawable(R.styleable.ezmTitleBar_ezm_svgRight);
        // The TypedArray is recycled before initViews, which relies only on the copied fields.
        ta.recycle();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflate = LayoutInflater.from(getContext());

        // Inflating with this as the root attaches the layout, and binding against the returned
        // view fills the @BindView fields.
        View titleView = inflate.inflate(R.layout.ys_mt_title_bar, this);
        ButterKnife.bind(this, titleView);

        // An empty or missing string leaves the layout's default text.
        if (!TextUtils.isEmpty(titleText)) {
            tvNavTittle.setText(titleText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            ivNavBack.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            ivNavRight.setText(rightText);
        }
        if (leftTextSize != 0) {
            // COMPLEX_UNIT_PX applies the already-converted pixel value without scaling it again.
            ivNavBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        if (rightTextSize != 0) {
            ivNavRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
        ivNavBack.setTextColor(leftTextColor);
        ivNavRight.setTextColor(rightTextColor);
        if (background != 0) {
            rlTitleBarRoot.setBackgroundColor(background);
        }
        if (titleColor != 0) {
            tvNavTittle.setTextColor(titleColor);
        }
        // The right icon is made visible only when a drawable is given; otherwise the layout's
        // visibility stands.
        if (rightSvgDrawable != null) {
            ivNavRightSvg.setVisibility(View.VISIBLE);
            ivNavRightSvg.setImageDrawable(rightSvgDrawable);
        }
        flNavBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can handle back; with any other context the click does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitle(int stringId) {
        tvNavTittle.setText(stringId);
        // The resource is resolved to a String as well so getTitle can return it.
        title = getResources().getString(stringId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(CharSequence text) {
        tvNavTittle.setText(text);
        // A null text clears the cached title instead of storing the string "null".
        title = text == null ? null : text.toString();
    }

    public void setNavBack(int stringId) {
        ivNavBack.setText(stringId);
    }

    /**
     * The value is taken as pixels, not sp.
     */
    public void setNavBackSize(int px) {
        ivNavBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setNavRight(int stringId) {
        ivNavRight.setText(stringId);
    }

    public void setNavRight(String text) {
        ivNavRight.setText(text);
    }

    public void setNavRightTextColor(int color) {
        ivNavRight.setTextColor(color);
    }

    public void setNavRightTextColor(ColorStateList colors) {
        ivNavRight.setTextColor(colors);
    }

    /**
     * The text button and the right icon share this listener, so a tap on either triggers it.
     */
    public void setRightClickListener(OnClickListener listener) {
        ivNavRight.setOnClickListener(listener);
        ivNavRightSvg.setOnClickListener(listener);
    }

    public void setNavBackListener(OnClickListener l) {
        // Replaces the default back handler installed in initViews.
        flNavBack.setOnClickListener(l);
    }

    public void setRightSubClickListener(OnClickListener listener) {
        ivNavRightSub.setOnClickListener(listener);
    }

    public void setIvNavRightSvgListener(OnClickListener listener) {
        ivNavRightSvg.setOnClickListener(listener);
    }

    /**
     * Also makes the left icon visible; nothing else in this class does.
     */
    public void setivNavLeftSvgListener(OnClickListener listener) {
        ivNavLeftSvg.setVisibility(View.VISIBLE);
        ivNavLeftSvg.setOnClickListener(listener);
    }

    public AppCompatImageView getIvNavRightSvg() {
        return ivNavRightSvg;
    }

    public AppCompatImageView getIvNavLeftSvg() {
        return ivNavLeftSvg;
    }

    public TextView getTvNavTittle() {
        return tvNavTittle;
    }

    public MtTextView getIvNavRight() {
        return ivNavRight;
    }

    public MtTextView getIvNavRightSub() {
        return ivNavRightSub;
    }

    public FrameLayout getNavBack() {
        return flNavBack;
    }
}
