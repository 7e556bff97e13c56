/*
 * Holds upstream statistics from the uploadinfo JSON as a list of UploadBean entries whose numbers
 * arrive partly as text. Loss and speed text is read through parse, which strips percent signs and
 * falls back to 0, so the int getters for loss and speeds do not throw on bad or missing text.
 */
package com.pellalio.vcs.bean;

import java.util.List;

/**
 * 上行信息 {"uploadinfo":[{"delay":202,"buffer":"101(9.309000)","audio_speed":"282","overflow":"15.000000","speed":"6199","status":2,"loss_c":"0.00","loss_r":"0.00%"}]}
 */
public class UploadInfoBean {
    private List<UploadBean> uploadinfo;

    public List<UploadBean> getUploadinfo() {
        return uploadinfo;
    }

    public void setUploadinfo(List<UploadBean> uploadinfo) {
        this.uploadinfo = uploadinfo;
    }

    public static class UploadBean {
        private int status;
        private int delay;
        private String loss_c;
        private String loss_r;
        private String speed;//总速率，含音频
        private String audio_speed;
        private String buffer;
        private int overflow;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * "0.00" gives 0; the fraction is cut off.
         */
        public int getLoss_c() {
            return (int) parse(loss_c);
        }

        public void setLoss_c(String loss_c) {
            this.loss_c = loss_c;
        }

        /**
         * Loss rate in whole percent, rounded: "2.50%" gives 3.
         */
        public int getLoss_r() {
            // Math.round on a float rounds half up: "0.49%" gives 0 and "0.50%" gives 1, and text
            // without a percent sign, such as "2.5", gives 3 as well.
            return Math.round(parse(loss_r));
        }

        public void setLoss_r(String loss_r) {
            this.loss_r = loss_r;
        }

        /**
         * Raw text as received; getSubSpeed and getSubAudioSpeed give the numeric values.
         */
        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getAudio_speed() {
            return audio_speed;
        }

        public void setAudio_speed(String audio_speed) {
            this.audio_speed = audio_speed;
        }

        public String getBuffer() {
            return buffer;
        }

        public void setBuffer(String buffer) {
            this.buffer = buffer;
        }

        public int getOverflow() {
            return overflow;
        }

        public void setOverflow(int overflow) {
            this.overflow = overflow;
        }

        /**
         * 视频速率：总速率减去音频速率，例如 speed "6199"、audio_speed "282" 得 5917
         */
        public int getSubSpeed() {
            // Each part is truncated before subtracting, so "6199.9" and "282.7" give 6199 - 282 =
            // 5917. A missing or unparseable speed reads as 0, so the result is then minus the
            // audio speed.
            return (int) parse(speed) - getSubAudioSpeed();
        }

        public int getSubAudioSpeed() {
            // The fraction is truncated, and null or unparseable text gives 0.
            return (int) parse(audio_speed);
        }

        // Empty or malformed text reads as 0.
        private static float parse(String value) {
            if (value == null) {
                return 0;
            }
            // Only the percent sign is removed and the outer whitespace trimmed, so "0.00%" parses
            // as 0.0; any other suffix, such as a unit or the parenthesis in the buffer sample,
            // fails to parse and yields 0.
            value = value.replace("%", "").trim();
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
