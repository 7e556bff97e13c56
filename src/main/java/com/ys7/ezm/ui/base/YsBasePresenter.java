package com.ys7.ezm.ui.base;

/**
 * Title:Presenter基类
 * start() is called once the view has been handed its presenter.
 **/
public interface YsBasePresenter {

    void start();
}
