/*
 * Tests the threads of IKScreenRecordService and the pause, resume and render calls of
 * IKESGlSurfaceView. startIntent drives VcsApi to start a screen recording and takes the service
 * intent it sent. grantedProjection builds a capture result whose binder yields a proxy
 * IMediaProjection. newEncoderThread finds the service's encoder threads by their stack frames, so
 * the tests can check that destroy and restart end them.
 */
package com.norbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.projection.IMediaProjection;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.norbeza.android.SreenRecorder.IKScreenRecordService;
import com.norbeza.android.ikPlayer.IKESGlSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordThreadsTest {

    @Test
    public void destroyingTheServiceEndsItsEncoderThread() throws Exception {
        ServiceController<IKScreenRecordService> service =
                Robolectric.buildService(IKScreenRecordService.class, startIntent()).create().startCommand(0, 1);
        // The empty set makes any live encoder thread count as new.
        Thread encoder = newEncoderThread(new HashSet<>());

        service.destroy();

        encoder.join(3000);
        assertFalse(encoder.isAlive());
    }

    @Test
    public void aSecondStartLeavesOneEncoderThread() throws Exception {
        Intent start = startIntent();
        ServiceController<IKScreenRecordService> service =
                Robolectric.buildService(IKScreenRecordService.class, start).create().startCommand(0, 1);
        Set<Thread> seen = new HashSet<>();
        Thread first = newEncoderThread(seen);

        // Starting the same intent again must end the first thread and leave only the new one
        // running.
        service.withIntent(start).startCommand(0, 2);
        Thread second = newEncoderThread(seen);

        first.join(3000);
        assertFalse(first.isAlive());
        assertTrue(second.isAlive());
        // Destroying the service and joining the second thread keeps it from running on into other
        // tests.
        service.destroy();
        second.join(3000);
    }

    @Test
    @Config(shadows = PauseCountingGLSurfaceView.class)
    public void pausingTheViewPausesAndResumesItsGlSurface() {
        IKESGlSurfaceView view = new IKESGlSurfaceView(RuntimeEnvironment.getApplication());
        // calls is static, so it is cleared after the view is built and before the calls being
        // counted.
        PauseCountingGLSurfaceView.calls = "";

        view.onPause();
        view.onResume();

        assertEquals("pause resume ", PauseCountingGLSurfaceView.calls);
    }

    @Test
    public void aRenderRequestBeforeTheSurfaceIsCreatedDoesNotThrow() {
        IKESGlSurfaceView view = new IKESGlSurfaceView(RuntimeEnvironment.getApplication());

        view.requestRender();
    }

    @Test
    public void aRotationAfterTheCaptureFailedToStartDoesNotThrow() {
        // a capture result that carries no projection: the service starts no virtual display
        Intent start = startIntent().putExtra("data", new Intent("projection"));
        ServiceController<IKScreenRecordService> service =
                Robolectric.buildService(IKScreenRecordService.class, start).create().startCommand(0, 1);

        service.get().onConfigurationChanged(new Configuration());
    }

    /** GLSurfaceView's own pause and resume, which Robolectric leaves empty, noted as they are called. */
    @Implements(GLSurfaceView.class)
    public static class PauseCountingGLSurfaceView extends ShadowGLSurfaceView {
        /**
         * Holds the names of the calls in order, each followed by a space.
         */
        static String calls = "";

        @Implementation
        @Override
        protected void onPause() {
            calls += "pause ";
        }

        @Implementation
        @Override
        protected void onResume() {
            calls += "resume ";
        }
    }

    /** The intent IKRecorder starts the service with, after the user granted the screen capture. */
    private static Intent startIntent() {
        Application app = RuntimeEnvironment.getApplication();
        VcsApi api = new VcsApi(app, false);
        api.VCS_InitScreenRecorder(app);
        api.setScreenDimensions(1280, 720);
        api.startScreenRecording(grantedProjection(), -1, null);
        // Robolectric records the startService that startScreenRecording issues; the next recorded
        // intent is the one used to start the service.
        return shadowOf(app).getNextStartedService();
    }

    /** The result data of the system's capture dialog: it carries the projection the system grants. */
    static Intent grantedProjection() {
        // The proxy answers every method with true for a boolean return, 0 for an int return and
        // null for anything else.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                        : method.getReturnType() == int.class ? 0 : null);
        // Because queryLocalInterface returns the proxy, the framework takes it as a local object,
        // so no binder call is made.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        // This is the extra key the framework reads the projection binder from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent("projection").putExtras(extras);
    }

    /** Waits for an encoder thread of the service not in seen, and adds it. */
    private static Thread newEncoderThread(Set<Thread> seen) throws InterruptedException {
        // Tries up to 60 rounds 50 ms apart, about three seconds in all.
        for (int i = 0; i < 60; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // An encoder thread is one with a run frame in a nested or anonymous class of
                // IKScreenRecordService, found by the $ that follows its class name.
                boolean encoder = Arrays.stream(thread.getStackTrace()).anyMatch(frame ->
                        frame.getClassName().startsWith(IKScreenRecordService.class.getName() + "$")
                                && frame.getMethodName().equals("run"));
                // seen.add is false for a thread already found, so only a thread not seen before
                // is returned.
                if (encoder && thread.isAlive() && seen.add(thread)) {
                    return thread;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no new encoder thread");
    }
}
