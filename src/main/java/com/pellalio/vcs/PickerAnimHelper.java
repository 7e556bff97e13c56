/*
 * Maps a gravity and a direction to a picker slide animation; only Gravity.BOTTOM has one, and
 * every other gravity returns -1.
 */
package com.pellalio.vcs;

import android.view.Gravity;

import com.ys7.ezm.R;

/**
 * 加载pickerview动画
 */
public class PickerAnimHelper {

    public static int getPickerAnim(int gravity, boolean isIn) {
        if (gravity == Gravity.BOTTOM) {
            return isIn ? R.anim.ezm_pickerview_slide_in_bottom : R.anim.ezm_pickerview_slide_out_bottom;
        }
        return -1;
    }
}
