/*
 * Picks a camera preview size. Among the supported sizes whose aspect is exactly 16:9 or 4:3, it
 * takes the one nearest a requested point by width-plus-height distance. If the list is null or
 * empty, or holds no such ratio, it returns the given default camera size. Each candidate that
 * qualifies is logged through DebugLog.
 */
package com.norbeza.android;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CameraSizeUtil {
    public static final ArrayList sizeCandidates = new ArrayList();

    public static Point chooseBestSize(List sizes, Point defaultPoint, Camera.Size defaultSize) {
        sizeCandidates.clear();
        Point point = new Point(0, 0);
        point.x = defaultSize.width;
        point.y = defaultSize.height;
        if (sizes != null && !sizes.isEmpty()) {
            Point bestPoint = new Point(0, 0);
            // Sorts the caller's list in place by width, widest first. Only a strictly smaller
            // distance replaces the current best, so on a tie the wider size kept from earlier
            // wins.
            Collections.sort(sizes, new SizeDescendingComparator());
            int bestWidth = 0;
            int bestHeight = 0;
            int minabs = Integer.MAX_VALUE;
            // only 16:9 and 4:3 sizes are considered
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = (Camera.Size) sizes.get(i);
                int width = size.width;
                int height = size.height;
                float rat = (float) width / height;
                // Uses exact float equality: 1920x1080 gives 1.7777778f and 640x480 gives
                // 1.3333334f. Sizes whose ratio only rounds near these are skipped.
                if (rat == 1.7777778f || rat == 1.3333334f) {
                    DebugLog.appendAndLog(new StringBuilder(" ").append(width).append(" ").append(defaultPoint.x).append(" ").append(height).append(" "), defaultPoint.y, "");
                    // Distance is a sum of absolute differences. For a target of 1280x720 and a
                    // candidate of 1920x1080, that is 640 + 360 = 1000. A distance of 0 stops the
                    // search at once.
                    int distance = Math.abs(width - defaultPoint.x) + Math.abs(height - defaultPoint.y);
                    if (distance == 0) {
                        bestHeight = height;
                        bestWidth = width;
                        break;
                    } else if (minabs > distance) {
                        bestHeight = height;
                        bestWidth = width;
                        minabs = distance;
                    }
                }
            }
            // bestWidth still 0 means no 16:9 or 4:3 size was found, so the default size is
            // returned.
            if (bestWidth != 0) {
                bestPoint.x = bestWidth;
                bestPoint.y = bestHeight;
                DebugLog.appendAndLog(new StringBuilder("best ").append(bestPoint.x).append(""), bestPoint.y, "");
                return bestPoint;
            }
            return point;
        } else {
            return point;
        }
    }
}
