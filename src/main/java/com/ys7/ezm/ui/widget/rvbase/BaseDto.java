package com.ys7.ezm.ui.widget.rvbase;

/**
 * 数据源基类：持有一条数据，BaseAdapter 以其具体类型匹配 DtoStyle 决定 holder。
 * (Java so that placeholder rows can pass null, e.g. BaseDto&lt;Void&gt;(null).)
 */
public class BaseDto<T> {

    private T data;

    public BaseDto(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
