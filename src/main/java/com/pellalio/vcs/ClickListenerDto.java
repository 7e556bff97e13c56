/*
 * YsBaseDto typed for a View.OnClickListener, whose protected constructor passes null data.
 */
package com.pellalio.vcs;

import android.view.View;

import com.ys7.ezm.ui.base.YsBaseDto;

public class ClickListenerDto extends YsBaseDto<View.OnClickListener> {

    protected ClickListenerDto() {
        super(null);
    }
}
