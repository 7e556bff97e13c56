/*
 * Starts with null string data; the listener and type are public fields assigned directly, since
 * there are no setters.
 */
package com.pellalio.vcs;

import android.view.View;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * 字符串数据实体。
 */
public class StringItemDto extends YsBaseDto<String> {
    public View.OnClickListener clickListener;
    public int itemType;

    protected StringItemDto() {
        super(null);
    }
}
