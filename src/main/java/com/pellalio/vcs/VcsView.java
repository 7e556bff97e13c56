package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsBaseView;

import java.util.List;

/**
 * 成员列表接口层
 */

public interface VcsView extends YsBaseView<MemberSelectContract> {

    /**
     * 展示加载中
     */
    void showLoading();

    /**
     * 显示错误
     */
    void showError(String errorMsg);

    /**
     * 展示成员列表
     */
    void showList(List<YsBaseDto> list);

    /**
     * 设置刷新控件状态
     */
    void setRefreshing(boolean refreshing);

    /**
     * 设置空栏可见性
     */
    void setEmptyVisible(boolean visibility);
}
