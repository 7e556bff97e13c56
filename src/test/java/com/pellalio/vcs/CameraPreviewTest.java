/*
 * Exercises the camera preview view using Robolectric's camera shadows. Cameras are registered as
 * ShadowCamera infos. The surface lifecycle is driven by calling the fake surface holder's
 * callbacks by hand, because no real surface exists. The first test reaches the preview through
 * the incoming-call screen, with a permission listener that grants everything. The second test
 * builds the preview directly on a plain activity. tearDown clears the global permission listener
 * and the registered cameras so that later tests start without them.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmPermissionCallback;
import com.ys7.ezm.application.EzmPermissionListener;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.ui.CallInActivity;
import com.ys7.ezm.util.EzmPermissionItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * An incoming video call shows the local camera preview (CameraPreview2) behind the call page:
 * the front camera is opened once the surface exists, and the view takes the aspect of the picture
 * size chosen for the surface.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @After
    public void tearDown() {
        EzmSDK.setEzmPermissionListener(null);
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void videoCallShowsTheFrontCameraPreview() {
        // The back camera gets id 0 and the front camera id 1, so an opened id of 1 shows that the
        // front camera was chosen.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        Application app = RuntimeEnvironment.getApplication();
        EzmSDK.setContext(app);
        TestHost.start("http://127.0.0.1:9/", "token-1");
        // the host app grants the camera
        EzmSDK.setEzmPermissionListener(new EzmPermissionListener() {
            @Override
            public boolean hasPermission(EzmPermissionItem item) {
                // Every permission check passes, so the preview is not held back waiting for the
                // camera permission.
                return true;
            }

            @Override
            public void request(Activity activity, EzmPermissionItem item, EzmPermissionCallback callback) {
                // Grants at once on the calling thread; the null check covers a request made
                // without a callback.
                if (callback != null) callback.onGranted();
            }
        });
        // The signed-in account "me" differs from the caller acc-2 in the target list.
        MtLoginResponseData me = MtLoginResponseData.empty();
        me.account.id = "me";
        EzmHelper.getInstance().setMtAccountData(me);
        RoomParam call = new RoomParam();
        call.setRoomNo("87654321");
        // The call type set here is the one whose page the test expects to place a preview behind.
        call.setMediaCallType(2);
        ArrayList<MtCallTarget> targets = new ArrayList<>();
        targets.add(new MtCallTarget("acc-2", "Alice", null, null, "call-1"));
        call.setTargets(targets);

        CallInActivity page = Robolectric.buildActivity(CallInActivity.class, CallInActivity.createIntent(app, call)).setup().get();
        ViewGroup root = page.findViewById(R.id.flRoot);
        // The preview is the first child of the root, so it is drawn beneath the rest of the call
        // page.
        assertTrue(root.getChildAt(0) instanceof CameraPreview2);
        CameraPreview2 preview = (CameraPreview2) root.getChildAt(0);

        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        // Iterates over a copy of the callback list, so a callback that adds or removes callbacks
        // during the loop cannot throw ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // a 1080x1920 surface: of the camera's picture sizes 800x600 is taken, so the view becomes 1440x1920
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceChanged(holder, 0, 1080, 1920);
        // The view keeps the surface height of 1920 and takes the chosen size's 600:800 ratio:
        // 1920 x 600 / 800 = 1440.
        assertEquals(1440, preview.getLayoutParams().width);
        assertEquals(1920, preview.getLayoutParams().height);
    }

    @Test
    public void theBackCameraFlashSwitchesOn() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly, not through a call screen, so only the shadow camera registered above is
        // present.
        CameraPreview2 preview = new CameraPreview2(activity);
        // Set before surfaceCreated, so the back camera (id 0) is the one opened.
        preview.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // toggleFlash returns true here, which is read as the flash having been switched on for
        // the opened back camera.
        assertTrue(preview.toggleFlash());
    }
}
