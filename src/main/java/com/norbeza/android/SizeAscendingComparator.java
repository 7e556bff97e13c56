/*
 * Orders Camera.Size objects by width alone, smallest first. Heights are ignored, so 640x480 and
 * 640x360 compare equal; elements that are not Camera.Size throw ClassCastException.
 */
package com.norbeza.android;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeAscendingComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object lhs, Object rhs) {
        Camera.Size size1 = (Camera.Size) lhs;
        Camera.Size size2 = (Camera.Size) rhs;
        int width1 = size1.width;
        int width2 = size2.width;
        if (width1 == width2) {
            return 0;
        }
        return width1 > width2 ? 1 : -1;
    }
}
