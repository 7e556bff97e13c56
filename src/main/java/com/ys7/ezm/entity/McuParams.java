/*
 * Groups the MCU parameter holders: video output size by resolution level, per-stream layout, and
 * lists of stream tracks.
 */
package com.ys7.ezm.entity;

import java.util.List;

/**
 * Mcu相关
 */
public class McuParams {
    /**
     * mcu重组流的分辨率参数
     * 可以考虑协议添加目标分辨率字段
     */
    public static class McuVideoParam {
        public McuVideoParam(int width, int height, int fps, int bitRate) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitRate = bitRate;
        }

        /**
         * Maps a level to a preset. For example, 1 gives 1280x720 at 25 fps with bitRate 1024.
         * Level 2 gives 1920x1080 with 2048. Level 0, and any other value, falls back to 640x480
         * with 512.
         */
        public static McuVideoParam getByRes(int res) {
            switch (res) {
                case 1:
                    return new McuVideoParam(1280, 720, 25, 1024);
                case 2:
                    return new McuVideoParam(1920, 1080, 25, 2048);
                case 0:
                default:
                    return new McuVideoParam(640, 480, 25, 512);
            }
        }

        public int width;
        public int height;
        public int fps;
        public int bitRate;
    }

    /**
     * MCU Stream 布局
     */
    public static class McuLayout {
        /**
         * Unless reassigned, layer starts at 1 and renderMode at 0. position starts null.
         */
        public int layer = 1;
        public int renderMode = 0;
        public String u;
        public int[] position;
    }

    public static class McuStreamTrackParent {
        public List<McuStreamTrack> v;
    }

    public static class McuStreamTrack {
        public String u;
        public int mask;
    }
}
