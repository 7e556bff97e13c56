package com.ys7.ezm.ui.base;

/**
 * Title:列表样式
 * Binds one dto class to the item layout and the holder class that shows it.
 **/
public class YsDtoStyle {

    private Class<?> dtoClass;
    private int layoutId;
    private Class<?> holderClass;

    public YsDtoStyle(Class<?> dtoClass, int layoutId, Class<?> holderClass) {
        this.dtoClass = dtoClass;
        this.layoutId = layoutId;
        this.holderClass = holderClass;
    }

    public Class<?> getDtoClass() {
        return dtoClass;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Class<?> getHolderClass() {
        return holderClass;
    }
}
