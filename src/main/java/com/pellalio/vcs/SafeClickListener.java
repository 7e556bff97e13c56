/*
 * Drops clicks that arrive less than 500 ms after the previous click and forwards the rest to
 * onSafeClick.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.Switch;

public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            // Each dropped click restarts the window, so clicks at 0, 400 and 800 ms fire once. A
            // Switch has already toggled itself, so it is toggled back.
            lastClickTime = System.currentTimeMillis();
            if (v instanceof Switch) {
                ((Switch) v).setChecked(!((Switch) v).isChecked());
            }
            return;
        }
        lastClickTime = System.currentTimeMillis();
        onSafeClick(v);
    }

    /**
     * safe click
     *
     * @param v 点击的view
     */
    public abstract void onSafeClick(View v);
}
