package com.ys7.ezm.event;

public class MtExitRoomEvent {
    /**
     * Static, so all instances share it; 0 means no exit event has been created yet.
     */
    private static long millis;
    public boolean consumed = false;
    public boolean isManual = false;
    public String im_token;

    public MtExitRoomEvent() {
        long currentMillis = System.currentTimeMillis();
        // 5秒内重复的退出事件标记为已消费
        if (millis == 0) {
            millis = currentMillis;
        } else {
            // An event created within 5000 ms of the previous one is marked consumed; every event
            // moves the recorded time forward.
            if (currentMillis - millis < 5000) {
                consumed = true;
            }
            millis = currentMillis;
        }
    }
}
