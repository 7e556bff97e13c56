/*
 * Room feature switches with defaults that an app can override one by one. Invitation, call mode,
 * call addition, whiteboard and desktop picture-in-picture default to on; session sharing and
 * multi-stream sharing default to off.
 */
package com.ys7.ezm.strategy;

public interface RoomStrategy {

    default boolean enableInvitation() {
        return true;
    }

    default boolean enableCallMode() {
        return true;
    }

    default boolean enableCallAddition() {
        return true;
    }

    default boolean enableShareToSession() {
        return false;
    }

    default boolean enableWhiteBoard() {
        return true;
    }

    default boolean enableDesktopPInP() {
        return true;
    }

    default boolean enableMultiStreamSharing() {
        return false;
    }

}
