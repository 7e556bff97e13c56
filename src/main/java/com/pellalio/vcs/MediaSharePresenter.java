/*
 * Declares the actions for joining a meeting: by room number, from a link URI, as a visitor with
 * nickname and account, or through a waiting room.
 */
package com.pellalio.vcs;

import android.net.Uri;

import com.ys7.ezm.ui.base.YsBasePresenter;

/**
 * Presenter of the join-meeting form.
 */
public interface MediaSharePresenter extends YsBasePresenter {
    void onArrowClick();

    void joinFromLink(Uri uri);

    void setVisitor(String nickname, String account);

    void onEnterWaitingRoom(String title, String roomNo);

    void join(String roomNo);
}
