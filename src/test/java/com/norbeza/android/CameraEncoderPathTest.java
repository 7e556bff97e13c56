package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraEncoderPathTest {

    static void addAvcEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // big enough buffers for a preview frame; the codec passes its input through
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("test.avc.encoder", passThrough);
    }

    @Test
    public void previewFramesReachTheEncoderAndTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addAvcEncoder();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        List<int[]> encoded = new CopyOnWriteArrayList<>();
        VcsApi api = new VcsApi(app, false);
        api.VCS_RegisterSDK();
        api.VCS_Init();
        api.VCS_SetRoomEvent(0, new VcsApiRoomTest.Events(), app);
        api.setLocalVideoOnFrame((frame, len, track, ts) -> encoded.add(new int[]{len, track}));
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

        int w = api.getRealWidth();
        int h = api.getRealHeight();
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < 6; i++) {
            shadowOf(cameraOf(api)).invokePreviewCallback(nv21);
            Thread.sleep(150);
        }
        // the first output call of a codec only reports its format; later frames come out encoded
        assertTrue("encoded frames: " + encoded.size(), encoded.size() >= 2);
        int[] first = encoded.get(0);
        assertEquals(w * h * 3 / 2, first[0]);   // the test codec passes NV12 through unchanged
        assertEquals(0, first[1]);               // RTMP encoder track
        assertTrue(api.VCS_getDebugstr().contains("connected=1"));
        api.VCS_CloseCamera();
        api.VCS_Cleanup();
    }

    private static Camera cameraOf(VcsApi api) throws Exception {
        java.lang.reflect.Field f = VcsApi.class.getDeclaredField("cameraGrap");
        f.setAccessible(true);
        return ((CameraGrap) f.get(api)).camera;
    }
}
