// Stand-in for com.anyconf.yuvproc.YuvProcUtil (anyconf's YUV library, not served by any registry):
// the I420 conversion, rotation and mirroring VcsBridgeUtil.pushRtmpFrame uses, in plain Java.
package com.anyconf.yuvproc;

public class YuvProcUtil {

    /**
     * Converts a width x height frame in the given FourCC layout to I420. Returns 0, or -1 for a
     * layout it does not know or buffers too small.
     */
    public int CovertToI420(int fourcc, int width, int height, byte[] src, byte[] dst) {
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        if (src == null || dst == null || src.length < ySize + 2 * cSize || dst.length < ySize + 2 * cSize) {
            return -1;
        }
        if (fourcc == YuvConstants.FOURCC_YUV420) {
            System.arraycopy(src, 0, dst, 0, ySize + 2 * cSize);
            return 0;
        }
        if (fourcc != YuvConstants.FOURCC_YUVNV21) {
            return -1;
        }
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            dst[ySize + i] = src[ySize + 2 * i + 1];          // U
            dst[ySize + cSize + i] = src[ySize + 2 * i];      // V
        }
        return 0;
    }

    /**
     * Rotates a width x height I420 frame clockwise by 0, 90, 180 or 270 degrees into dst (for 90
     * and 270 dst is height x width). Other angles copy the frame unchanged.
     */
    public int rotateI420(int angle, int width, int height, byte[] src, byte[] dst) {
        int ySize = width * height;
        int cw = width / 2;
        int ch = height / 2;
        if (src == null || dst == null || src.length < ySize + 2 * cw * ch || dst.length < ySize + 2 * cw * ch) {
            return -1;
        }
        rotatePlane(angle, src, 0, width, height, dst, 0);
        rotatePlane(angle, src, ySize, cw, ch, dst, ySize);
        rotatePlane(angle, src, ySize + cw * ch, cw, ch, dst, ySize + cw * ch);
        return 0;
    }

    /**
     * Mirrors a width x height I420 frame left to right. src and dst may be the same array.
     */
    public int mirrorI420(int width, int height, byte[] src, byte[] dst) {
        int ySize = width * height;
        int cw = width / 2;
        int ch = height / 2;
        if (src == null || dst == null || src.length < ySize + 2 * cw * ch || dst.length < ySize + 2 * cw * ch) {
            return -1;
        }
        mirrorPlane(src, 0, width, height, dst);
        mirrorPlane(src, ySize, cw, ch, dst);
        mirrorPlane(src, ySize + cw * ch, cw, ch, dst);
        return 0;
    }

    private static void rotatePlane(int angle, byte[] src, int srcOff, int w, int h, byte[] dst, int dstOff) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int d;
                switch (angle) {
                    case 90:
                        d = x * h + (h - 1 - y);
                        break;
                    case 180:
                        d = (h - 1 - y) * w + (w - 1 - x);
                        break;
                    case 270:
                        d = (w - 1 - x) * h + y;
                        break;
                    default:
                        d = y * w + x;
                        break;
                }
                dst[dstOff + d] = src[srcOff + y * w + x];
            }
        }
    }

    private static void mirrorPlane(byte[] src, int off, int w, int h, byte[] dst) {
        for (int y = 0; y < h; y++) {
            int row = off + y * w;
            for (int x = 0; x < (w + 1) / 2; x++) {
                byte left = src[row + x];
                byte right = src[row + w - 1 - x];
                dst[row + x] = right;
                dst[row + w - 1 - x] = left;
            }
        }
    }
}
