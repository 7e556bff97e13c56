/*
 * Groups the shapes of metric samples as static nested public-field holders. They cover device CPU
 * and memory load, network delay, loss and bitrates, and the local audio, video and share streams.
 * They also cover the remote audio, video and share streams keyed by uid, and network levels keyed
 * by uid.
 */
package com.pellalio.vcs.bean;

import java.io.Serializable;

public class MetricInfo implements Serializable {
    public static class Device {
        public String cpu_app;
        public String cpu_system;
        public String mem_app;
        public String mem_system;
        public String mem_app_val;
        public String mem_system_val;
    }
    public static class NetWork {
        public int delay;
        public String lossrate_down;
        /**
         * Upstream loss is an int while downstream loss is a String, so the two serialize as a
         * number and as a quoted string.
         */
        public int lossrate_up;
        public int bitrate_down;
        public int bitrate_up;
    }
    public static class LocalAudio {
        public String codec;
        public String bitrate;
        public String db;
    }
    public static class LocalVideo {
        public int width;
        public int height;
        public int bitrate;
        public int frame_rate;
        public String codec;
        public int track;
    }
    public static class LocalShare {
        public String width;
        public String height;
        public String bitrate;
        public String frame_rate;
        public String codec;
        public String track;
    }
    public static class RemoteAudio {
        public String uid;
        public String codec;
        public int bitrate;
        public int db;
    }
    public static class RemoteVideo {
        public String uid;
        /**
         * Starts as h264, so a remote video sample reports that codec unless a caller overwrites
         * it. RemoteShare uses the same default, while the local and audio classes start with a
         * null codec.
         */
        public String codec = "h264";
        public int width;
        public int height;
        public int bitrate;
        public int frame_rate;
        public int track;
    }

    public static class RemoteShare {
        public String uid;
        public String codec = "h264";
        public int is_load_stream; //大小图标识
        public int img_mode;
        public int width; //共享流宽
        public int height; //共享流高
        public int bitrate;
        public int frame_rate; //帧率
        public int track;
    }

    public static class NetLevel {
        public String uid;
        public int level;
    }
}
