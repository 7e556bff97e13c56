package com.pellalio.vcs;

import android.view.View;

/**
 * Called by OptionsPickerView when the choice is confirmed, with the index chosen on each of the
 * three wheels and the picker's content view.
 */
public interface ItemActionListener {

    void onItemAction(int options1, int options2, int options3, View view);
}
