/*
 * An AppCompatImageView subclass with no behaviour of its own; both constructors pass straight
 * through, the second being the one used for XML inflation.
 */
package com.hikvision.mylibrary.ui.view.photo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片预览视图（PhotoShowPagerAdapter2的图片页）。
 */
public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
