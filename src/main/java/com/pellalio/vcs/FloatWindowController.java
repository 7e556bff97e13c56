package com.pellalio.vcs;

/**
 * Controller contract: show, bind a ConferencePresenter, query isShowing, release.
 */
public interface FloatWindowController {
  void show();

  void setTarget(ConferencePresenter presenter);

  boolean isShowing();

  /** Hides the panel without cancelling the call: the callee has come in. */
  void close();

  void release();

}
