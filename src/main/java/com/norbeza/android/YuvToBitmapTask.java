/*
 * Converts one I420 frame, a full Y plane followed by quarter-size U and V planes, into an
 * ARGB_8888 Bitmap and passes it to sink.saveBitmap. The sign of height or width requests a
 * vertical or horizontal flip. Any exception is logged and no bitmap is saved.
 */
package com.norbeza.android;

import android.graphics.Bitmap;
import android.util.Log;

public final class YuvToBitmapTask implements Runnable {
    public final VcsBridgeUtil sink;
    public final byte[] yuv;
    public final int width;
    public final int height;

    public YuvToBitmapTask(VcsBridgeUtil sink, byte[] yuv, int width, int height) {
        this.sink = sink;
        this.yuv = yuv;
        this.width = width;
        this.height = height;
    }

    public void run() {
        try {
            byte[] data = yuv;
            int width = this.width;
            int height = this.height;

            // negative dimensions request a vertical / horizontal flip
            boolean flipV = height < 0;
            if (flipV) height = -height;
            boolean flipH = width < 0;
            if (flipH) width = -width;

            // data needs at least size * 3 / 2 bytes; for 4x2, Y is bytes 0-7, U 8-9 and V 10-11.
            int size = width * height;
            int[] pixels = new int[size];
            for (int i = 0; i < size; i++) {
                int row = i / width;
                int col = i % width;
                // Each chroma sample covers a 2x2 pixel block; in a 4-wide image, row 1 col 3
                // gives (0) * 2 + 1 = 1.
                int uvIndex = (row / 2) * (width / 2) + col / 2;
                int y = data[i] & 0xFF;
                int u = data[size + uvIndex] & 0xFF;
                int v = data[(size / 4) + size + uvIndex] & 0xFF;

                // BT.709 YUV-to-RGB coefficients; results outside 0-255 are clamped below.
                int r = (int) (y + 1.5748 * (v - 128));
                int g = (int) (y - (0.1872 * (u - 128) + 0.4681 * (v - 128)));
                int b = (int) (y + 1.8556 * (u - 128));

                if (b > 255) b = 255;
                else if (b < 0) b = 0;
                if (g > 255) g = 255;
                else if (g < 0) g = 0;
                if (r > 255) r = 255;
                else if (r < 0) r = 0;

                int idx = i;
                if (flipV) idx = (height - 1 - row) * width + col;
                // Mirrors the column within the row; with width 4, col 0 lands at col 3.
                if (flipH) idx = (idx / width) * width + (width - 1 - idx % width);
                // Packs opaque alpha with red in bits 16-23, green in 8-15 and blue in 0-7, the
                // int layout Bitmap expects.
                pixels[idx] = 0xFF000000 | (b & 0xFF) | ((g << 8) & 0xFF00) | ((r << 16) & 0xFF0000);
            }

            Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            sink.saveBitmap(bmp);
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
        }
    }
}
