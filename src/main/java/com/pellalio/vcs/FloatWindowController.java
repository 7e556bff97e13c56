package com.pellalio.vcs;

/**
 * Controller contract: start, bind a ConferencePresenter, query isActive, stop.
 */
public interface FloatWindowController {
  void start();

  void setTarget(ConferencePresenter presenter);

  boolean isActive();

  void stop();

}
