/*
 * Contract a presenter uses to drive its screen: take the presenter, close the screen, show or
 * dismiss waiting dialogs, show toasts and reach the hosting activity.
 */
package com.ys7.ezm.ui.base;

import android.app.Activity;

public interface YsBaseView<T> {

    /**
     * 设置处理对象
     * @param presenter
     */
    void setPresenter(T presenter);

    void finish();

    void showWaitingDialog();

    void showWaitingDialogDelay(long delay);

    void showWaitingDialog(String waitingText);

    void showWaitingDialog(String waitingText, boolean needDimBackground);

    void dismissWaitingDialog();

    void showToast(int resTextId);

    void showToast(String text);

    Activity getActivity();
}
