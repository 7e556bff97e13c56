// Stand-in for com.anyconf.yuvproc.YuvConstants (anyconf's YUV library, not served by any registry):
// the FourCC codes VcsBridgeUtil passes to YuvProcUtil.
package com.anyconf.yuvproc;

public final class YuvConstants {
    /** 'I','4','2','0': planar Y, U, V. */
    public static final int FOURCC_YUV420 = 0x30323449;
    /** 'N','V','2','1': Y plane, then interleaved V,U. */
    public static final int FOURCC_YUVNV21 = 0x3132564E;

    private YuvConstants() {
    }
}
