package com.ys7.ezm.application;

/**
 * Result of switching the server line.
 */
public interface SwitchLineListener {
    void onSuccess();

    void onFailure(String msg);
}
