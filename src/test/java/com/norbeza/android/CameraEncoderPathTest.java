/*
 * Runs VcsApi's camera-to-encoder path on Robolectric shadows. A fake AVC encoder is registered,
 * preview frames are pushed through the camera's callback, and the frames the local video callback
 * receives are checked. The fake codec puts SPS and PPS into its format on configure and returns
 * each input behind an IDR prefix, so the expected output is exact. Two more tests check that
 * AvcEncoder drains output when every input buffer is held, and that CameraGrap sets display
 * orientation 0 for a landscape screen with auto-rotation at rotation 90.
 */
package com.norbeza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraEncoderPathTest {

    /**
     * Adds an AVC encoder with YUV420 semi-planar input to the shadow codec list and binds the
     * same name to the pass-through codec; call it before anything creates the encoder.
     */
    static void addAvcEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // big enough buffers for a preview frame; the codec passes its input through as one IDR unit, and
        // like a real AVC encoder it puts its SPS and PPS into the output format ("csd-0", "csd-1")
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    // Each output is the five IDR bytes followed by the whole input, so its length
                    // is 5 plus the input length.
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(IDR).put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(SPS));
                        format.setByteBuffer("csd-1", ByteBuffer.wrap(PPS));
                    }
                });
        ShadowMediaCodec.addEncoder("test.avc.encoder", passThrough);
    }

    /**
     * Each of SPS, PPS and IDR begins with the four-byte start code 0 0 0 1; the test only
     * compares them byte for byte.
     */
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    static final byte[] IDR = {0, 0, 0, 1, 0x65};

    @Test
    public void previewFramesReachTheEncoderAndTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addAvcEncoder();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        List<byte[]> encoded = new CopyOnWriteArrayList<>();
        VcsApi api = new VcsApi(app, false);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_SetRoomEvent(0, new VcsApiRoomTest.Events(), app);
        // Copying to len keeps only the bytes the callback reports for the frame.
        api.setLocalVideoOnFrame((frame, len, track, ts) -> encoded.add(Arrays.copyOf(frame, len)));
        // RoomClient: camera set-up, output, room, then preview and capture
        api.setDefaultBackCamera(true);
        api.setCameraFPS(10);
        api.VCS_InitCamera(app, true);
        api.VCS_CreateVideoOutput(320, 240, 10, 300 * 1024, 1);
        api.VCS_CreateRoom("stream.example", 0, "1234", "session");
        api.VCS_JoniRoom(0, 7);
        assertTrue(api.OpenCamera());
        api.startCameraPreview();
        api.startCapture();

        // The size is read back after the camera opens, because the frames must match it; an NV21
        // frame is w*h*3/2 bytes, 115200 at 320 by 240.
        int w = api.getRealWidth();
        int h = api.getRealHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < 6; i++) {
            // Six frames 150 ms apart let the encoder thread run, and more than one frame is
            // needed because the first output only reports the format.
            shadowOf(cameraOf(api)).invokePreviewCallback(nv21);
            Thread.sleep(150);
        }
        for (int i = 0; i < 200 && encoded.size() < 2; i++) Thread.sleep(50);   // the encoder runs on its own thread
        // the first output call of a codec only reports its format (the encoder stores its SPS and PPS);
        // later frames come out encoded, and a keyframe with no SPS before it gets the stored config first
        assertTrue("encoded frames: " + encoded.size(), encoded.size() >= 2);
        // The first delivered frame must be SPS then PPS, 8 + 8 = 16 bytes, from the stored
        // format.
        byte[] config = new byte[SPS.length + PPS.length];
        System.arraycopy(SPS, 0, config, 0, SPS.length);
        System.arraycopy(PPS, 0, config, SPS.length, PPS.length);
        assertArrayEquals(config, encoded.get(0));
        assertEquals(IDR.length + w * h * 3 / 2, encoded.get(1).length);   // the test codec passes NV12 through unchanged
        assertTrue(api.VCS_getDebugstr().contains("connected=1"));
        api.VCS_CloseCamera();
        api.VCS_Cleanup();
    }

    @Test
    public void encoderWithEveryInputWaitingOnItsOutputStillDrainsTheOutput() {
        addAvcEncoder();
        List<byte[]> encoded = new CopyOnWriteArrayList<>();
        // AvcEncoder is built with null and driven directly, without a VcsApi.
        AvcEncoder encoder = new AvcEncoder(null);
        // configure precedes startCodec; at 16 by 16 each input frame is 16*16*3/2 = 384 bytes.
        encoder.configure(16, 16, 10, 300 * 1024, 1, (ts, track, data, flush) -> encoded.add(data), 1);
        encoder.startCodec();
        // the codec keeps each input buffer until the output made from it is taken
        for (int i; (i = encoder.codec.dequeueInputBuffer(0)) >= 0; ) {
            // An empty sample is queued in every free input buffer, so encodeFrame finds no input
            // buffer free.
            encoder.codec.queueInputBuffer(i, 0, 0, 0, 0);
        }
        encoder.encodeFrame(1, 1, new byte[16 * 16 * 3 / 2]);   // reports the output format
        encoder.encodeFrame(2, 1, new byte[16 * 16 * 3 / 2]);
        // Any output shows that encodeFrame drained the codec even though it could not queue its
        // own input.
        assertTrue("encoded frames: " + encoded.size(), encoded.size() > 0);
    }

    @Test
    public void landscapeScreenWithAutoRotationTurnsTheCameraToLandscape() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Auto-rotation is turned on through ACCELEROMETER_ROTATION, and the orientation is set to
        // landscape below; at rotation 90 the expected display orientation is 0.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        CameraGrap grabber = new CameraGrap(app, true);
        // The camera and its parameters are assigned directly, so applyDisplayRotation acts on a
        // shadow camera that the test can query.
        grabber.camera = Camera.open(0);
        grabber.cameraParameters = grabber.camera.getParameters();
        grabber.orientation = Configuration.ORIENTATION_LANDSCAPE;
        CameraGrap.applyDisplayRotation(grabber, 90);
        assertEquals(0, shadowOf(grabber.camera).getDisplayOrientation());
    }

    /**
     * Reads VcsApi's private cameraGrap field by reflection to reach the Camera whose shadow can
     * invoke the preview callback.
     */
    private static Camera cameraOf(VcsApi api) throws Exception {
        java.lang.reflect.Field f = VcsApi.class.getDeclaredField("cameraGrap");
        f.setAccessible(true);
        return ((CameraGrap) f.get(api)).camera;
    }
}
