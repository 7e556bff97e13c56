package com.ys7.ezm.entity;

import com.pellalio.vcs.PickerItem;

/**
 * Wraps an id and a title so a picker can list it.
 */
public class RecordBean implements PickerItem {
    public String id;
    public String title;

    public RecordBean(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getPickerViewText() {
        // For example, title "A" and id "7" display as "A--7".
        return title + "--" + id;
    }
}
