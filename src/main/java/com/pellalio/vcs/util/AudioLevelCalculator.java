/*
 * Turns a run of PCM samples into a whole-number level in decibels, computed from the root mean
 * square of the samples after dividing each by a caller-given sensitivity. The byte overload first
 * unpacks little-endian 16-bit samples and then delegates to the int overload.
 */
package com.pellalio.vcs.util;

public class AudioLevelCalculator {


    /**
     * 计算音频电平（dB），结果范围 -127 到 0
     *
     * @param sensitivity 样本归一化的除数
     */
    public static int calculateAudioLevel(int[] samples, int startIndex, int endIndex, int sensitivity) {
        double sumDecibels = 0;

        for (int i = startIndex; i < endIndex; i++) {
            double normalizedSample = (double) samples[i] / sensitivity;
            sumDecibels += normalizedSample * normalizedSample;
        }

        // An empty or reversed range gives rms 0, which maps to the -127 floor instead of dividing
        // by zero. Example: samples 16384 and -16384 with sensitivity 32768 normalize to 0.5 and
        // -0.5, the mean square is 0.25, rms is 0.5, and 20·log10(0.5) ≈ -6.02 rounds to -6.
        double rms = (endIndex <= startIndex) ? 0 : Math.sqrt(sumDecibels / (double) (endIndex - startIndex));
        double audioLevel = 0;

        if (rms > 0) {
            audioLevel = 20 * Math.log10(rms);
            if (audioLevel < -127) {
                audioLevel = -127;
            }
            if (audioLevel > 0) {
                audioLevel = 0;
            }
        } else {
            audioLevel = -127;
        }
        return (int) Math.round(audioLevel);
    }


    /**
     * 按 16-bit PCM 计算音频电平（dB），endIndex 不使用，始终计算到数据末尾
     *
     * @param sensitivity 样本归一化的除数
     */
    public static int calculateAudioLevel(byte[] samples, int startIndex, int endIndex, int sensitivity) {
        int[] pcm16Array = bytesToFloats(samples);
        return calculateAudioLevel(pcm16Array, startIndex, pcm16Array.length, sensitivity);

    }


    private static int[] bytesToFloats(byte[] inputBytes) {
        int numberOfFloats = inputBytes.length / 2;  // 假设 16-bit PCM
        int[] outputFloats = new int[numberOfFloats];

        for (int i = 0; i < inputBytes.length; i += 2) {
            // The low byte is masked to 0–255 while the high byte keeps its sign through the
            // shift, so bytes 0xFF, 0xFF give -1 and 0x00, 0x40 give 16384.
            outputFloats[i / 2] = (inputBytes[i] & 0xFF) | (inputBytes[i + 1] << 8);
        }

        return outputFloats;
    }


}
