package com.norbeza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.anyconf.yuvproc.YuvConstants;
import com.anyconf.yuvproc.YuvProcUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sizes and sample positions of the engine stand-in's and YuvProcUtil's YUV work. Run by Robolectric like
 * the other engine tests: the engine library can be loaded by one class loader per JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class YuvScaleCropRulesTest {

    /** A w x h frame whose luma is x + 10 * y and whose chroma bytes are 100 + their index. */
    private static byte[] frame(int w, int h) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                f[y * w + x] = (byte) (x + 10 * y);
            }
        }
        for (int i = w * h; i < f.length; i++) {
            f[i] = (byte) (100 + i - w * h);
        }
        return f;
    }

    @Test
    public void scaleSamplesPixelCentresAndRejectsShortBuffers() {
        byte[] dst = new byte[6];
        assertEquals(6, anylive.yuvscale(frame(4, 4), dst, 4, 4, 2, 2));
        assertArrayEquals(new byte[]{11, 13, 31, 33, 100, 104}, dst);
        assertEquals(-1, anylive.yuvscale(frame(4, 4), new byte[5], 4, 4, 2, 2));
    }

    @Test
    public void portraitCropTakesTheCentreWithTheTargetAspect() {
        byte[] dst = new byte[2 * 4 * 3 / 2];
        // 8x4 landscape into 2x4: the centred 2x4 columns (2 and 3) are kept unscaled
        new anylive().portraitcropYUV(frame(8, 4), dst, 8, 4, 2, 4, 0, 19, false);
        assertArrayEquals(new byte[]{2, 3, 12, 13, 22, 23, 32, 33}, java.util.Arrays.copyOf(dst, 8));
    }

    @Test
    public void nv21AndRgbaBecomeI420() {
        byte[] nv21 = {50, 50, 50, 50, (byte) 200, 100};   // 2x2, V then U
        byte[] i420 = new byte[6];
        new anylive().compressYUV2(nv21, i420, 2, 2, 2, 2, 0, false);
        assertArrayEquals(new byte[]{50, 50, 50, 50, 100, (byte) 200}, i420);

        // 4 white pixels a row and 2 pixels of row padding, left out by the crop
        byte[] rgba = new byte[6 * 2 * 4];
        for (int i = 0; i < rgba.length; i++) {
            rgba[i] = (i / 4) % 6 < 4 ? (byte) 255 : (byte) (i % 4 == 0 ? 255 : 0);
        }
        byte[] yuv = new byte[4 * 2 * 3 / 2];
        new anylive().RGBAToYUV2Crop(rgba, yuv, 6, 2, 4, 2, 0, false, 2, 0);
        for (int i = 0; i < 8; i++) {
            assertEquals(235, yuv[i] & 0xff);   // white, limited range
        }
        assertEquals(128, yuv[8] & 0xff);

        byte[] nv12 = new byte[6];
        assertEquals(0, anylive.yuvI420ToNV12(new byte[]{1, 2, 3, 4, 5, 6}, nv12, 2, 2));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, nv12);
    }

    @Test
    public void rtmpFramesRotateAQuarterTurnIntoSwappedSizes() {
        YuvProcUtil util = new YuvProcUtil();
        byte[] nv21 = frame(4, 2);
        byte[] i420 = new byte[nv21.length];
        assertEquals(0, util.CovertToI420(YuvConstants.FOURCC_YUVNV21, 4, 2, nv21, i420));
        assertArrayEquals(new byte[]{101, 103, 100, 102}, java.util.Arrays.copyOfRange(i420, 8, 12));   // U then V
        byte[] rotated = new byte[i420.length];
        util.rotateI420(90, 4, 2, i420, rotated);
        // 4x2 turned clockwise is 2x4: its first row is column 0 read upwards
        assertArrayEquals(new byte[]{10, 0, 11, 1, 12, 2, 13, 3}, java.util.Arrays.copyOf(rotated, 8));
        util.mirrorI420(2, 4, rotated, rotated);
        assertArrayEquals(new byte[]{0, 10, 1, 11}, java.util.Arrays.copyOf(rotated, 4));
    }
}
