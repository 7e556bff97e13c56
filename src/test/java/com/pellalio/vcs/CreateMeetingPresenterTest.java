package com.pellalio.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.ys7.ezm.R;
import com.ys7.ezm.TestHost;
import com.ys7.ezm.application.EzmCallback;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.ImmediateActivity;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.util.EzmPermissionItem;

import meetingserver.MeetingServer;
import meetingserver.RoomEntry;
import meetingserver.ServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Meet now: the title typed on the immediate page becomes an instant meeting on the server, a
 * second tap within a second creates nothing, and the room is then opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreateMeetingPresenterTest {
    /**
     * Started in setUp with one account and one app registration. The tests read its state to see
     * which meetings were created.
     */
    private MeetingServer server;
    /**
     * Kept in a field so tearDown can tear the page down even when an assertion fails halfway
     * through a test.
     */
    private org.robolectric.android.controller.ActivityController<ImmediateActivity> immediate;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer(MeetingServer.Options.parse(new String[]{
                "--account", "me:Me:tok-me", "--app", "test-app-id:test-app-key"})).start();
    }

    @After
    public void tearDown() {
        // the page's static beauty-kit listener goes with it
        if (immediate != null && !immediate.get().isDestroyed()) immediate.pause().stop().destroy();
        server.stop();
    }

    /**
     * Copies the meetings while holding the state's lock, so the caller iterates a snapshot and
     * not a map the server threads may still be changing.
     */
    private List<ServerState.Meeting> meetings() {
        synchronized (server.state) {
            return new ArrayList<>(server.state.meetings.values());
        }
    }

    @Test
    public void meetNowCreatesOneInstantMeetingAndOpensTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ys7.ezm.application.EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        EzmHelper.getInstance().openImmediatePage(null, null);
        // Robolectric records started activities instead of launching them, so the intent the SDK
        // fired is taken here and built by hand on the next line.
        Intent open = shadowOf(app).getNextStartedActivity();
        immediate = Robolectric.buildActivity(ImmediateActivity.class, open).setup();
        ImmediateActivity page = immediate.get();

        ((EditText) page.findViewById(R.id.etTitle)).setText("  Stand-up  ");
        page.findViewById(R.id.btnOk).performClick();
        // The second click comes straight after the first, so the single meeting asserted below
        // shows that it created nothing.
        page.findViewById(R.id.btnOk).performClick();

        Intent room = null;
        // Polls for up to 150 rounds of 50 ms each, about 7.5 s. Every round runs the main
        // looper's queued work, because the server's answer is handled there and the room is
        // opened from it.
        for (int i = 0; i < 150 && room == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            room = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the room is opened after the meeting is created", room);
        assertEquals(LoadingProxyActivity.class.getName(), room.getComponent().getClassName());
        List<ServerState.Meeting> created = meetings();
        // Exactly one meeting is expected despite the two clicks.
        assertEquals(1, created.size());
        assertEquals("Stand-up", created.get(0).title);
        // The test expects the stored meeting type to be 1, and a room to be assigned to the
        // meeting.
        assertEquals(1, created.get(0).type);
        assertTrue(created.get(0).room != null);
    }

    @Test
    @Config(shadows = VcsServerTest.RealSleepClock.class)
    public void callerOfTheImmediatePageHearsTheMeetingEntered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ys7.ezm.application.EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        // Filled from the callback. The assertion below waits on it becoming non-empty.
        List<MtConference> entered = new ArrayList<>();
        EzmHelper.getInstance().openImmediatePage(null, new EzmCallback() {
            @Override
            public void onSuccess(MtConference conference, ArrayList<MtCallTarget> callTargets) {
                entered.add(conference);
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        immediate = Robolectric.buildActivity(ImmediateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ImmediateActivity page = immediate.get();
        ((EditText) page.findViewById(R.id.etTitle)).setText("Stand-up");
        page.findViewById(R.id.btnOk).performClick();
        try {
            // The room activity has to be built and set up by hand, or no entry into the meeting
            // would follow. The finally block stops the server the SDK started, even when the wait
            // times out.
            Robolectric.buildActivity(LoadingProxyActivity.class, RoomEntry.nextStarted(LoadingProxyActivity.class)).setup();

            assertTrue("the caller is told the meeting is entered", RoomEntry.waitFor(() -> !entered.isEmpty()));
            assertEquals("Stand-up", entered.get(0).title);
        } finally {
            EzmHelper.getInstance().stopServer();
        }
    }

    /** A device's SurfaceView hands its holder a surface once shown; Robolectric's holds none. */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadow, so every getHolder call on a view returns the same holder and the
         * same surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // The surface is made once over a SurfaceTexture, so the preview sees a real surface
            // object.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The GL view (the beauty preview, hidden here) takes the same shadow as the view it extends. */
    @Implements(GLSurfaceView.class)
    public static class ShownGLSurfaceView extends ShownSurfaceView {
    }

    @Test
    @Config(shadows = {ShownSurfaceView.class, ShownGLSurfaceView.class})
    public void meetNowPreviewsTheBackCameraOnADeviceWithNoFrontCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a single camera, with id "0", and marks it as facing back, so the device has
        // no front camera.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        // the camera is granted and the user agreed to it for the meet-now preview before
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The agreement flag is stored under the enum constant's name, the key the page is
        // expected to look up.
        MmkvStore.putBoolean(EzmPermissionItem.CameraPre.name(), true);
        com.ys7.ezm.application.EzmSDK.setContext(app);
        TestHost.start(server.httpUrl(), "tok-me");
        EzmHelper.getInstance().openImmediatePage(null, null);
        immediate = Robolectric.buildActivity(ImmediateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Runs the work the page posted during setup, where the preview is expected to be set up.
        shadowOf(Looper.getMainLooper()).idle();

        ImmediateActivity page = immediate.get();
        // The page must not close itself for lack of a front camera. The assertion after this one
        // checks that afView became visible.
        assertFalse("the meet-now page stays open", page.isFinishing());
        assertEquals("the camera preview shows", View.VISIBLE, page.findViewById(R.id.afView).getVisibility());
    }
}
