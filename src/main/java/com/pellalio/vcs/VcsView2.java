package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseView;

/**
 * View contract driven by a MediaSharePresenter, covering refresh state, share info, errors and
 * edit mode.
 */
public interface VcsView2 extends YsBaseView<MediaSharePresenter> {
    boolean isRefreshing();

    void setRefreshing(boolean refreshing);

    void showVcsInfo(String title, String subTitle, String link, boolean cloudConfigPermission,
            boolean editPermission);

    void showError(String error);

    String getShareUrl();

    void setSwitchChecked(boolean checked);

    boolean isEditable();

    void setEditable(boolean editable);

    void reload();
}
