/*
 * Robolectric tests that drive the texture view's renderer by hand. They call its surface
 * callbacks directly, feed frames through the view's update methods, and then inspect the
 * YuvRenderer helper's buffers, format, transform matrix and translation. The callbacks follow the
 * order the render thread would use: created, changed, then draw. The first test runs a local NV21
 * frame, a labelled remote frame and a zoom-and-pan. The other two check the surface size after
 * ThreadDestroy and the stripping of padded rows.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YuvRenderPathTest {

    @Test
    public void localCameraFrameIsUploadedAndFittedMirroredInTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VcsPlayerGlTextureView view = new VcsPlayerGlTextureView(activity);
        GlesRenderer renderer = view.renderer3;
        // what RenderThread does once its EGL surface is current
        renderer.onSurfaceCreated();
        renderer.onSurfaceChanged(720, 1280);

        int w = 320, h = 240;
        // NV21 is a full Y plane followed by interleaved chroma at half that size: 320*240*3/2 =
        // 115200 bytes, made of 76800 Y bytes and then 38400 UV bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Y bytes run from 16 to 215 while chroma alternates between 90 and 160, so the plane
            // comparisons below can tell the two planes apart.
            nv21[i] = (byte) (i < w * h ? 16 + i % 200 : (i % 2 == 0 ? 90 : 160));
        }
        // RoomClient.onFrame for the local camera (front camera, 17 = NV21)
        view.update(w, h, 17);
        view.update(nv21, 17);
        // Orientation and camera id are set after the bytes but before drawing. The mirrored
        // matrix checked below shows they take effect at draw time.
        view.setLANDSCAPE(90);
        view.setCameraId(1);
        renderer.onDrawFrame();

        YuvRenderer helper = renderer.mDrawHelper;
        assertEquals(w, helper.videoWidth);
        assertEquals(17, helper.frameFormat);
        // Each buffer is compared only up to its plane size, so a backing array larger than the
        // plane does not fail the check.
        assertArrayEquals(Arrays.copyOfRange(nv21, 0, w * h), Arrays.copyOf(helper.yBuffer.array(), w * h));
        assertArrayEquals(Arrays.copyOfRange(nv21, w * h, nv21.length), Arrays.copyOf(helper.uvBuffer.array(), w * h / 2));
        // 320x240 fitted into 720x1280: full width, 720 * 240 / 320 = 540 of 1280 rows, mirrored for the front camera
        assertEquals(-1f, helper.transformMatrix[0], 1e-4f);
        assertEquals(540f / 1280f, helper.transformMatrix[5], 1e-4f);

        // a remote I420 frame with its orientation label (0x434D4130: camera, upright)
        byte[] u = new byte[w * h / 4];
        Arrays.fill(u, (byte) 7);
        view.update(w, h, 0x30323449);
        // This update takes separate U and V arrays plus the orientation label. U is filled with
        // 7, so uBuffer.get(0) confirms that U, and not V, lands in uBuffer.
        view.update(new byte[w * h], u, new byte[w * h / 4], 0x30323449, 0x434D4130);
        renderer.onDrawFrame();
        assertEquals(0x30323449, helper.frameFormat);
        assertEquals(7, helper.uBuffer.get(0));
        // A value of 1 means no mirroring for this remote frame, even though camera id 1 is still
        // set from before.
        assertEquals(1f, helper.transformMatrix[0], 1e-4f);

        // zoom and pan stay within the picture
        view.openViewZoomAndMove(true);
        view.directZoom(2f);
        // A 3000-pixel pan goes far past the edge. At 2x scale the translation is held at 1, the
        // edge value the assertion expects.
        view.move(3000f, 0f);
        assertEquals(2f, view.getCurrentScale(), 0f);
        assertEquals(1f, helper.translateX, 1e-4f);
    }

    @Test
    public void aHelperMadeAfterThreadDestroyGetsTheSurfaceSize() {
        GlesRenderer renderer = new GlesRenderer();
        renderer.onSurfaceCreated();
        // ThreadDestroy runs between the two callbacks, and the assertions show the later
        // onSurfaceChanged size still reaches the helper that exists afterwards.
        renderer.ThreadDestroy();
        renderer.onSurfaceChanged(1080, 1920);
        assertEquals(1080, renderer.mDrawHelper.viewWidth);
        assertEquals(1920, renderer.mDrawHelper.viewHeight);
    }

    @Test
    public void aFrameWithPaddedRowsIsStrippedAndUploaded() {
        YuvRenderer helper = new YuvRenderer();
        helper.setVideoSize(4, 2, 17);
        // 4x2 NV21 in rows of 8 bytes: 2 Y rows and 1 chroma row, each padded with zeros
        byte[] data = {1, 2, 3, 4, 0, 0, 0, 0, 5, 6, 7, 8, 0, 0, 0, 0, 9, 10, 11, 12, 0, 0, 0, 0};
        // Row stride 8 matches the padded rows above. Each row keeps its first 4 bytes: the Y rows
        // give 1 to 8 and the chroma row gives 9 to 12.
        helper.uploadStridedFrame(data, 4, 2, 8, 17, 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOf(helper.yBuffer.array(), 8));
        assertArrayEquals(new byte[] {9, 10, 11, 12}, Arrays.copyOf(helper.uvBuffer.array(), 4));
    }
}
