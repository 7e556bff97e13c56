package com.pellalio.vcs;

/**
 * 适配器接口
 */
public interface WheelAdapter<T> {

    /**
     * 获取数据项总数
     *
     * @return 数据项总数
     */
    int getItemsCount();


    /**
     * 返回指定索引处的数据项
     *
     * @param index 数据索引
     * @return 数据项对象
     */
    T getItem(int index);
}
