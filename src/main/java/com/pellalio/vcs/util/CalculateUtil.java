/*
 * Turns a stream of float samples into levels 0 to 3 on two threshold scales and keeps a history
 * of each scale's levels. Once eight samples are held, it compares how much each history jumps and
 * returns the current sample's level from the steadier scale. It also rates network quality from
 * an upload record's delay and loss.
 */
package com.pellalio.vcs.util;

import com.pellalio.vcs.bean.UploadInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CalculateUtil {
    // 原始档位阈值
    public static int GEAR_0 = 6;
    public static int GEAR_1 = 16;
    public static int GEAR_2 = 26;
    // 差值档位阈值
    public static int GEAR_3 = 12;
    public static int GEAR_4 = 22;
    public static int GEAR_5 = 32;

    /**
     * The two histories grow together, one entry per cal call, so their sizes always match.
     */
    List<Integer> originLevels = new ArrayList<>();
    List<Integer> deltaLevels = new ArrayList<>();
    private static final int LIST_CALCULATE_SIZE = 8;
    private static final float DELTA = 6f;

    /**
     * The first call returns the origin level and calls 2 to 7 return -1. On the eighth call both
     * histories are compared and their two oldest entries are dropped, leaving six. After that a
     * result comes on every second call and -1 on the others. With FEC=10 the origin level is 1 (6
     * <= 10 < 16) and the delta level is 0 (10 < 12).
     */
    public int cal(float FEC) {
        int valueOrigin = getOriginIntervalValue(FEC);
        int valueDelta = getDeltaIntervalValue(FEC, DELTA);
        originLevels.add(valueOrigin);
        deltaLevels.add(valueDelta);
        if (originLevels.size() == 1) {
            return valueOrigin;
        }
        if (originLevels.size() >= LIST_CALCULATE_SIZE) {
            int resultOrigin = calculateDispersion(originLevels);
            int resultDelta = calculateDispersion(deltaLevels);
            originLevels.remove(0);
            deltaLevels.remove(0);
            originLevels.remove(0);
            deltaLevels.remove(0);
            // On a tie the origin scale wins.
            if (resultOrigin <= resultDelta) {
                return valueOrigin;
            }
            return valueDelta;
        }

        return -1;
    }

    private int getOriginIntervalValue(float originalValue) {
        if (originalValue < GEAR_0) {
            return 0;
        } else if (originalValue < GEAR_1) {
            return 1;
        } else if (originalValue < GEAR_2) {
            return 2;
        } else
            return 3;
    }

    private int getDeltaIntervalValue(float originalValue, float gap) {
        if (originalValue < GEAR_3) {
            return 0;
        } else if (originalValue < GEAR_4) {
            return 1;
        } else if (originalValue < GEAR_5) {
            return 2;
        } else {
            return 3;
        }
    }


    /**
     * Sums the absolute steps between neighbouring entries, for example [0,1,1,3] gives 1+0+2=3. A
     * list with fewer than two entries gives 0.
     */
    private int calculateDispersion(List<Integer> list) {
        int result = 0;
        int size = list.size();
        for (int i = 1; i < size; i += 1) {
            int gap = Math.abs(list.get(i) - list.get(i - 1));
            result += gap;
        }
        return result;
    }

    /**
     * 计算网络级别：取延迟等级与丢包率等级中的较小值
     *
     * @param uploadBean 上行统计信息
     * @return 1 最差，4 最好；延迟为负时为 0
     */
    public int calcNetLevel(UploadInfoBean.UploadBean uploadBean) {
        int jitter = uploadBean.getDelay();
        float loss = uploadBean.getLoss_r();
        // A delay from 0 to 60 inclusive falls through to grade 4. With delay 150 and loss 5 the
        // grades are 2 and 3, so the result is 2.
        int jitterInfo = 0;
        int lossRateInfo = 0;
        if (jitter < 0) {
            jitterInfo = 0;
        } else if (jitter > 60 && jitter <= 120) {
            jitterInfo = 3;
        } else if (jitter > 120 && jitter <= 300) {
            jitterInfo = 2;
        } else if (jitter > 300) {
            jitterInfo = 1;
        } else {
            jitterInfo = 4;
        }

        if (loss <= 3) {
            lossRateInfo = 4;
        } else if (loss > 3 && loss <= 8) {
            lossRateInfo = 3;
        } else if (loss > 8 && loss <= 15) {
            lossRateInfo = 2;
        } else {
            lossRateInfo = 1;
        }
        return Math.min(jitterInfo, lossRateInfo);
    }
}
