package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsBaseView;

import java.util.List;

/**
 * 成员列表接口层
 */

public interface VcsView extends YsBaseView<MemberSelectContract> {

    /**
     * 结束刷新
     */
    void completeRefresh();

    /**
     * 显示标题
     */
    void showTitle(String title);

    /**
     * 展示成员列表
     */
    void showList(List<YsBaseDto> list);

    /**
     * 设置能否上拉加载更多
     */
    void setLoadMoreEnabled(boolean enabled);

    /**
     * 设置空栏可见性
     */
    void setEmptyVisible(boolean visibility);
}
