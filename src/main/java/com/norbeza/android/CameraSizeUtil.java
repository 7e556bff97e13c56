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
            Collections.sort(sizes, new SizeDescendingComparator());
            int wwww = 0;
            int hhhh = 0;
            int minabs = Integer.MAX_VALUE;
            // only 16:9 and 4:3 sizes are considered
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size2 = (Camera.Size) sizes.get(i);
                int www2 = size2.width;
                int hhh2 = size2.height;
                float rat = (float) www2 / hhh2;
                if (rat == 1.7777778f || rat == 1.3333334f) {
                    DebugLog.appendAndLog(new StringBuilder(" ").append(www2).append(" ").append(defaultPoint.x).append(" ").append(hhh2).append(" "), defaultPoint.y, "");
                    int abs2 = Math.abs(www2 - defaultPoint.x) + Math.abs(hhh2 - defaultPoint.y);
                    if (abs2 == 0) {
                        hhhh = hhh2;
                        wwww = www2;
                        break;
                    } else if (minabs > abs2) {
                        hhhh = hhh2;
                        wwww = www2;
                        minabs = abs2;
                    }
                }
            }
            if (wwww != 0) {
                bestPoint.x = wwww;
                bestPoint.y = hhhh;
                DebugLog.appendAndLog(new StringBuilder("best ").append(bestPoint.x).append(""), bestPoint.y, "");
                return bestPoint;
            }
            return point;
        } else {
            return point;
        }
    }
}
