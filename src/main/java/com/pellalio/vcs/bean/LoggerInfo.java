/*
 * Groups the payload shapes of separate log records, with one static nested class per record kind:
 * start-up, resources, network, audio, video, screen share, room entry, role and nickname changes,
 * messages, SDK calls and HTTP requests. Each class is a plain public-field holder for Gson. Its
 * @SerializedName annotations rename fields to dotted keys such as host.name, so related values
 * appear under a shared prefix in the output. Fields without the annotation keep their Java names
 * as keys.
 */
package com.pellalio.vcs.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoggerInfo {
    /**
     * Every field here is a String, even memory, core counts and screen size, so Gson writes them
     * all as quoted JSON strings rather than numbers.
     */
    public static class StartLog implements Serializable {
        public String app_version;
        public String sdk_version;
        @SerializedName("host.name")
        public String host_name;
        @SerializedName("host.version")
        public String host_version;

        @SerializedName("os.name")
        public String os_name;
        @SerializedName("os.language")
        public String os_language;
        @SerializedName("os.version")
        public String os_version;
        @SerializedName("os.timezone")
        public String os_timezone;

        @SerializedName("device.name")
        public String device_name;
        @SerializedName("device.brand")
        public String device_brand;
        @SerializedName("device.model")
        public String device_model;
        @SerializedName("device.mem")
        public String device_mem;
        @SerializedName("device.cpu_arch")
        public String device_cpu_arch;
        @SerializedName("device.cpu_cores")
        public String device_cpu_cores;
        @SerializedName("device.cpu_ghz")
        public String device_cpu_ghz;
        @SerializedName("device.virtual")
        public String device_virtual;

        @SerializedName("screen.width")
        public String screen_width;
        @SerializedName("screen.height")
        public String screen_height;
        @SerializedName("screen.scaling")
        public String screen_scaling;
    }

    /**
     * None of these fields has an annotation, so each serializes under its own field name; the
     * *_val pair sits beside the plain mem_* pair as separate values.
     */
    public static class ResourceLog implements Serializable {
        public String cpu_app;
        public String cpu_system;
        public String mem_app;
        public String mem_system;
        public String mem_app_val;
        public String mem_system_val;
    }

    public static class NetworkLog implements Serializable {
        @SerializedName("network.name")
        public String network_name;
        @SerializedName("network.type")
        public String network_type;
        @SerializedName("network.is_vpn")
        public String network_is_vpn;
        @SerializedName("network.bandwidth")
        public String network_bandwidth;
    }
    public static class AudioLog implements Serializable {
        public String brand;
        public String model;
        public String codec;
        public String bitrate;
        public String sample_rate;
        /**
         * A Java identifier cannot start with a digit, so the 3a.* keys are mapped onto fields
         * with a leading underscore. aec and agc are ints and serialize as numbers, while ans and
         * mode are strings.
         */
        @SerializedName("3a.aec")
        public int _3a_aec;
        @SerializedName("3a.agc")
        public int _3a_agc;
        @SerializedName("3a.ans")
        public String _3a_ans;
        @SerializedName("3a.mode")
        public String _3a_mode;
        public String voice_denoise;
    }
    public static class VideoLog implements Serializable {
        public String brand;
        public String model;
        public int width;
        public int height;
        public int bitrate;
        public int frame_rate;
        public String codec;
        public int channel_type;
        public int track;
        public String mcu_track;
        public int stream_type;//0普通码率 1低码率
        public String pc_stream_mode; //pc模式 共享流or主流
    }
    public static class ShareLog implements Serializable {
        @SerializedName("screen.brand")
        public String screen_brand;
        @SerializedName("screen.model")
        public String screen_model;
        @SerializedName("screen.type")
        public int screen_type;//0:内置屏幕 1:外置屏幕

        public int width;
        public int height;
        public int bitrate;
        public int frame_rate;
        public String codec;
        public int track;
        public int mcu_track;
        public int channel_type;
        public int stream_type;//0普通码率 1低码率
        public String picture_rate; //画质
        public String pc_stream_mode; //pc模式 共享流or主流
    }
    public static class EnterLog implements Serializable {
        public String line_name;
        @SerializedName("network.name")
        public String network_name;
        @SerializedName("network.type")
        public String network_type;
        public int speaker_status;
        public int audio_status;//是否开启音频
        public int video_status;//是否开启视频
    }
    /**
     * new is a Java keyword, so the field is named new_ and mapped back to the JSON key new, while
     * old needs no mapping. The values are ints here, but NicknameLog uses the same two keys for
     * strings.
     */
    public static class RoleLog implements Serializable {
        @SerializedName("new")
        public int new_;
        public int old;
    }
    public static class NicknameLog implements Serializable {
        @SerializedName("new")
        public String new_;
        public String old;
    }
    /**
     * Records one message: result, command, qos and type serialize as numbers, while data and
     * cmd_id serialize as strings.
     */
    public static class MsgLog implements Serializable {
        public int result;
        public String data;
        public String cmd_id;
        public int command;
        public int qos;
        public int type;
    }
    /**
     * Records one SDK message by msgId and command; gap and length are longs, so values beyond the
     * int range still serialize intact.
     */
    public static class SDKLog implements Serializable {
        public String msgId;
        public String data;
        public int command;
        public long gap;
        public long length;
    }
    /**
     * Uses http.* keys for the transport (host, scheme, method, target, status, client duration)
     * and api.* keys for the request text and the response code, message and body. The status and
     * response codes are ints, while the duration is a String.
     */
    public static class RequestLog implements Serializable {
        @SerializedName("http.host")
        public String http_host;
        @SerializedName("http.scheme")
        public String http_scheme;
        @SerializedName("http.method")
        public String http_method;
        @SerializedName("http.target")
        public String http_target;
        @SerializedName("http.status_code")
        public int http_status_code;
        @SerializedName("http.client.duration")
        public String http_client_duration;

        @SerializedName("api.req")
        public String api_req;
        @SerializedName("api.rsp_code")
        public int  api_rsp_code;
        @SerializedName("api.rsp_msg")
        public String  api_rsp_msg;
        @SerializedName("api.rsp_body")
        public String  api_rsp_body;
    }
}
