package com.ys7.ezm.application;

/**
 * The host app hands back a new token after the old one expired; empty when it could not.
 */
public interface RefreshTokenListener {
    void onRefreshTokenResult(String newToken);
}
