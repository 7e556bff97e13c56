/*
 * A listener implements all three methods, each receiving its RoomServer notify message.
 */
package com.pellalio.vcs;

/**
 * 主持人变更通知：转移、收回、联席主持人
 */
public interface RoomHostEvent {
    void onNotifyMoveHost(RoomServer.RoomMoveHostNotify notify);

    void onNotifyRecoveryHost(RoomServer.RoomRecoveryHostNotify notify);

    void onNotifyUnionHost(RoomServer.RoomUnionHostNotify notify);
}
