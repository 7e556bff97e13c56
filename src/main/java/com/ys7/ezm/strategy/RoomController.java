/*
 * Holds the process-wide RoomStrategy that decides which room features are enabled. The singleton
 * is created on first use. If no strategy was set, getRoomStrategy caches one that keeps every
 * interface default.
 */
package com.ys7.ezm.strategy;

public class RoomController {

    private static RoomController sRoomController;
    private RoomStrategy roomStrategy;

    public static RoomController getInstance() {
        if (sRoomController == null)
            sRoomController = new RoomController();
        return sRoomController;
    }

    public void setRoomStrategy(RoomStrategy roomStrategy) {
        this.roomStrategy = roomStrategy;
    }

    public RoomStrategy getRoomStrategy() {
        if(roomStrategy == null){
            roomStrategy = new RoomStrategy() {
            };
        }
        return roomStrategy;
    }

}
