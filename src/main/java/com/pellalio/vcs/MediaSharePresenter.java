package com.pellalio.vcs;

import android.net.Uri;

import com.ys7.ezm.ui.base.YsBasePresenter;

/**
 * Member operations identify the member by its memberUdid string.
 */
public interface MediaSharePresenter extends YsBasePresenter {
    void startCall();

    void uploadAvatar(Uri uri);

    void updateMemberName(String name, String memberUdid);

    void updateMemberRole(String role, String memberUdid);

    void deleteMember(String memberUdid);
}
