package com.pellalio.vcs;

import com.ys7.ezm.ui.widget.EzmTextureView;

/**
 * Operations on one video window: its texture view, the bound account, its audio level, size and
 * position.
 */
public interface VideoWindowController {

    EzmTextureView getTextureView();

    void bindAccount(Models.Account account);

    void setAudioLevel(int level);

    void setWindowSize(int width, int height);

    void clearWindow();

    void setPosition(int position);

    Models.Account getAccount();

    void unbind();
}
