/*
 * Declares the operations a popup wrapper exposes: showing it, anchoring, focus, height and
 * orientation, refreshing items, updating, resetting, hiding, dismissing, and a dismiss listener.
 */
package com.pellalio.vcs;

import android.view.View;
import android.widget.PopupWindow;

public interface PopupController {
    void show2();

    void setOnDismissListener2(PopupWindow.OnDismissListener listener);

    void setAnchor(View anchor);

    void setFocusable2(boolean focusable);

    void setHeight(int height);

    void setOrientation(int orientation);

    void refreshItems();

    void hide();

    void update();

    void reset();

    void dismiss();

}
