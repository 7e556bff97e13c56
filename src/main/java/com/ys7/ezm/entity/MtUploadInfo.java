/*
 * Holds upload statistics and turns them into display strings for the quality panel.
 */
package com.ys7.ezm.entity;

/**
 * 会中视频质量信息
 */
public class MtUploadInfo {
    private int status;//上传状态
    private int overflow;//上传队列拥塞
    private String buffer;
    private int audio_speed;//音频上传速率
    private int speed;//视频上传速率
    private double loss_c;//连续丢包率
    private double loss_r;//随机丢包率
    private int delay;//延迟

    public String getSpeed() {
        // Reports the combined rate. For example, video 300 and audio 64 give "364".
        return String.valueOf(speed + audio_speed);
    }

    public String getLossR() {
        // Loss is shown as "0.00" when no video is being sent, whatever the stored rate.
        if (speed <= 0) return "0.00";
        return String.format("%.2f", loss_r < 0 ? -1 * loss_r : loss_r);
    }

    public String getLossC() {
        if (speed <= 0) return "0.00";
        return String.format("%.2f", loss_c < 0 ? -1 * loss_c : loss_c);
    }

    public String getDelay() {
        // A negative delay shows as "--".
        return delay < 0 ? "--" : String.valueOf(delay);
    }
}
