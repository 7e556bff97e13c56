/*
 * Robolectric tests that create the CameraView component on a HostPage under ref "cam" with a
 * watermark attribute, then drive it with JS-style component calls and attribute changes.
 * openCamera calls surfaceCreated on the view's own holder, so a camera is open before any call is
 * made. The first test checks zoom, flash, camera switching and photo capture against the Camera
 * parameters and the events the page records. The second checks which watermark layout each shape
 * of waterInfo produces in the host view.
 */
package com.hikvision.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.camera.widget.Watermark;
import com.hikvision.ymlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CameraViewTest {

    /**
     * The title plus a two-line content joined by \n: the default layout is expected to show two
     * rows in ll_pre_addView and the title in tv_bg.
     */
    private static final String WATER = "{\"waterInfo\":{\"title\":\"巡检\",\"content\":\"地点：一号楼\\n时间：10:00\"}}";

    private static CameraView openCamera(HostPage page) {
        CameraView cameraView = (CameraView) page.instance.createComponent("CameraView", "cam", JSONObject.parseObject(WATER));
        cameraView.cameraBaseView.surfaceCreated(cameraView.cameraBaseView.getHolder());
        return cameraView;
    }

    /**
     * Gives the camera zoom and flash parameters. zoom-ratios lists 11 entries for indexes 0 to
     * 10, which matches max-zoom 10.
     */
    private static void allowZoomAndFlash(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        parameters.set("zoom-ratios", "100,125,150,175,200,225,250,275,300,325,350");
        parameters.set("flash-mode-values", "off,on");
        camera.setParameters(parameters);
    }

    @Test
    public void jsMethodsDriveTheCamera() throws Exception {
        HostPage page = new HostPage();
        CameraView cameraView = openCamera(page);
        Camera camera = cameraView.cameraBaseView.cameraManager.camera;
        assertNotNull(camera);
        allowZoomAndFlash(camera);

        // Index 4 is where ratio 200 sits in zoom-ratios (100, 125, 150, 175, 200), which is
        // consistent with a 2x request.
        page.callComponent("cam", "setZoom", "[\"2\"]");
        assertEquals(4, camera.getParameters().getZoom());
        page.callComponent("cam", "flashAction", "[{\"status\":\"1\"}]");
        assertEquals("on", camera.getParameters().getFlashMode());
        // The flash change is also reported to JS as a flashStatusChange event whose
        // detail.flashStatus is the string "1".
        assertEquals("1", ((Map<?, ?>) page.lastEvent("flashStatusChange").params.get("detail")).get("flashStatus"));

        page.callComponent("cam", "switchCamera", "[]");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraView.cameraBaseView.cameraId);
        // Switching to the front camera reports the flash status as "0" again.
        assertEquals("0", ((Map<?, ?>) page.lastEvent("flashStatusChange").params.get("detail")).get("flashStatus"));

        // takeCamera answers through the callback with a map whose path names a non-empty .jpg,
        // written before callComponent returns.
        JSONObject photo = (JSONObject) new JSONObject((Map<String, Object>) page.callComponent("cam", "takeCamera", "[{}]"));
        File file = new File(photo.getString("path"));
        assertTrue(file.getName().endsWith(".jpg"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void waterInfoTemplateChoosesTheWatermarkLayout() throws Exception {
        HostPage page = new HostPage();
        CameraView cameraView = openCamera(page);
        ViewGroup host = cameraView.getHostView();
        LinearLayout rows = host.findViewById(R.id.ll_pre_addView);
        // In the title/content form, rl_view is visible, ll_pre_addView holds one row per content
        // line, and tv_bg shows the title.
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_view).getVisibility());
        assertEquals(2, rows.getChildCount());
        assertEquals("巡检", ((TextView) host.findViewById(R.id.tv_bg)).getText().toString());

        // templateType 30 with a list swaps in another layout. The time goes to tv_date, the other
        // item goes to tv_user as "name：content", and ll_pre_addView leaves the host.
        page.instance.setAttribute("cam", "waterInfo", JSONObject.parseObject(
                "{\"templateType\":\"30\",\"list\":[{\"itemName\":\"时间\",\"itemContent\":\"10:00\"},"
                        + "{\"itemName\":\"打卡人\",\"itemContent\":\"张三\"}]}"));
        View clockIn = host.findViewById(R.id.rl_view);
        assertEquals("10:00", ((TextView) clockIn.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("打卡人：张三", ((TextView) clockIn.findViewById(R.id.tv_user)).getText().toString());
        assertNull(host.findViewById(R.id.ll_pre_addView));
        assertNotNull(cameraView.waterBitmap);
        page.instance.setAttribute("cam", "waterInfo", JSONObject.parseObject(
                "{\"templateType\":\"30\",\"list\":[{\"itemName\":\"时间\",\"itemContent\":\"11:00\"}]}"));
        // Called with null arguments, getStyleView30 still shows the latest list, so it reads the
        // last waterInfo from state kept outside its arguments. With no second item, tv_user is
        // empty.
        View stamp = Watermark.getStyleView30(null, null);
        assertEquals("11:00", ((TextView) stamp.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("", ((TextView) stamp.findViewById(R.id.tv_user)).getText().toString());

        // Going back to title/content removes the template views and rebuilds a single row for the
        // one-line content.
        page.instance.setAttribute("cam", "waterInfo", JSONObject.parseObject("{\"title\":\"复查\",\"content\":\"a\"}"));
        assertNull(host.findViewById(R.id.tv_date));
        assertEquals(1, ((LinearLayout) host.findViewById(R.id.ll_pre_addView)).getChildCount());

        // Empty content hides rl_view entirely instead of showing a stamp with only the title.
        page.instance.setAttribute("cam", "waterInfo", JSONObject.parseObject("{\"title\":\"复查\",\"content\":\"\"}"));
        assertEquals(View.GONE, host.findViewById(R.id.rl_view).getVisibility());
    }
}
