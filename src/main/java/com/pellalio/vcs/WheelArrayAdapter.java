/*
 * Adapts a List for WheelView. The list reference is stored as given, so later changes to it show
 * in the wheel.
 */
package com.pellalio.vcs;

import java.util.List;

/**
 * WheelView 的列表适配器：按下标取 list 中的条目。
 */
public class WheelArrayAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // index must be 0 to size-1, or List.get throws.
        return items.get(index);
    }
}
