package com.pellalio.vcs;

/**
 * Controller contract: show, bind a ConferencePresenter, query isShowing, release.
 */
public interface FloatWindowController {
  void show();

  void setTarget(ConferencePresenter presenter);

  boolean isShowing();

  void release();

}
