package com.ys7.ezm.ui.base;

/**
 * Title:列表数据模型基类
 * T is the payload the row's holder reads through getData.
 **/
public class YsBaseDto<T> {

    private T data;

    public YsBaseDto(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
