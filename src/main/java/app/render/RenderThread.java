/*
 * Runs an EGL10 context on its own thread and drives an IGLESRenderer from it. run builds the
 * display, config, an OpenGL ES 2.0 context and a window surface from a SurfaceView,
 * SurfaceHolder, Surface or SurfaceTexture. It then calls onSurfaceCreated and loops: drain queued
 * tasks, draw, swap, and wait on pauseLock when paused or in when-dirty mode. Other threads queue
 * size changes through postSizeChange, wake the loop with signalFrame and end it with requestExit.
 * After the loop, ThreadDestroy runs, EGL is torn down and references are dropped.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norbeza.android.ikPlayer.IGLESRenderer;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class RenderThread extends Thread {
    /**
     * Accepts SurfaceView, SurfaceHolder, Surface or SurfaceTexture; anything else fails surface
     * creation in run.
     */
    public Object surfaceObj = null;
    public EGL10 egl = null;
    /**
     * These are static constants of EGL10, so reading them through the still-null egl dereferences
     * nothing.
     */
    public EGLDisplay eglDisplay = egl.EGL_NO_DISPLAY;
    public EGLSurface eglSurface = egl.EGL_NO_SURFACE;
    public EGLContext eglContext = egl.EGL_NO_CONTEXT;
    public IGLESRenderer renderer = null;
    public TaskQueue taskQueue = new TaskQueue();
    /**
     * Written by requestExit from other threads, read each loop iteration; volatile makes the
     * write visible.
     */
    public volatile boolean running = true;
    /**
     * Guards frameReady. run sets it to null at exit, which signalFrame checks for.
     */
    public Object pauseLock = new Object();
    public boolean paused = false;
    /**
     * A second run on this object returns at once instead of rebuilding EGL.
     */
    public boolean initialized = false;
    /**
     * A latched signal: set by signalFrame and consumed by awaitFrame, so a signal sent before the
     * wait is not lost.
     */
    public boolean frameReady = false;
    public int renderMode = 1;// RENDERMODE_CONTINUOUSLY

    /**
     * Only the renderer is checked here; a bad surface shows up later as a RuntimeException from
     * run.
     */
    public RenderThread(Object surface, IGLESRenderer renderer) {
        surfaceObj = surface;
        if (renderer == null)
            throw new RuntimeException("render failed : render=null");
        this.renderer = renderer;
    }

    /**
     * Order matters: destroy the surface, unbind the context, then destroy it, terminate the
     * display and release the thread's EGL state. Setting egl to null makes a second call do
     * nothing.
     */
    public void releaseEgl() {
        synchronized (this) {
            if (egl != null) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = egl.EGL_NO_SURFACE;
                if (eglDisplay != egl.EGL_NO_DISPLAY) {
                    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, egl.EGL_NO_CONTEXT);
                    renderer.onDestroy();
                    if (eglContext != egl.EGL_NO_CONTEXT) {
                        egl.eglDestroyContext(eglDisplay, eglContext);
                        eglContext = egl.EGL_NO_CONTEXT;
                    }
                    egl.eglTerminate(eglDisplay);
                    eglDisplay = egl.EGL_NO_DISPLAY;
                    EGL14.eglReleaseThread();
                }
                egl = null;
            }
        }
    }

    /**
     * Callable from any thread. signalFrame wakes a loop blocked in awaitFrame so it sees running
     * false and leaves. renderer.onDestroy runs later on the render thread, in releaseEgl.
     */
    public void requestExit() {
        running = false;
        signalFrame();
        Log.i("kkp", LogUtil.callerTag() + "---- EGLThread onDestroy");
    }

    /**
     * The task runs on the render thread at the start of a loop iteration. No signal is sent, so
     * in when-dirty mode it waits for the next signalFrame.
     */
    public void postSizeChange(int surfaceWidth, int surfaceHeight) {
        TaskQueue tq = taskQueue;
        SurfaceSizeTask task = new SurfaceSizeTask(this,  surfaceWidth, surfaceHeight);
        synchronized (tq.tasks) {
            tq.tasks.addLast(task);
        }
    }

    /**
     * 阻塞当前线程，直到signalFrame()被调用。 使用锁pauseLock等待。
     */
    public void awaitFrame() {
        synchronized (pauseLock) {
            try {
                while (!frameReady) {
                    pauseLock.wait();
                }
                // Consuming the flag means several signals before one wait wake it only once. An
                // interrupt leaves the wait early with the flag untouched.
                frameReady = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void signalFrame() {
        Object lock = pauseLock;
        if (lock == null)
            return;
        // notifyAll wakes the loop in awaitFrame. After run ends, pauseLock is null and the call
        // does nothing.
        synchronized (lock) {
            frameReady = true;
            lock.notifyAll();
        }
    }

    public void run() {
        if(initialized){
        	Log.d("kkp", LogUtil.callerTag()+"running");
        	return; 
        }
        LogUtil.logDebug("GLESTVThread", LogUtil.callerTag());
        Log.d("kkp", LogUtil.callerTag()+"create Thread::"); 
        // Holds the same monitor as releaseEgl, so setup and teardown of the EGL fields never
        // interleave.
        synchronized (this) {
            LogUtil.logDebug("GLESTVThread", LogUtil.callerTag());
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == egl.EGL_NO_DISPLAY)
                throw new RuntimeException("eglGetdisplay failed : "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            int[] version = new int[2];

            if (!egl.eglInitialize(eglDisplay, version)) {
                throw new RuntimeException("eglInitialize failed : "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            // int[]这里指定了提取config的条件 此处提取一个RGB通道分别占8位的config
            // 定义config属性，32位RGBA，OpenGL ES 2.0，窗口surface
            int[] configAttributes = new int[] {EGL10.EGL_BUFFER_SIZE, 32,
                                                EGL10.EGL_ALPHA_SIZE, 8,
                                                EGL10.EGL_BLUE_SIZE, 8,
                                                EGL10.EGL_GREEN_SIZE, 8,
                                                EGL10.EGL_RED_SIZE, 8,
                                                EGL10.EGL_RENDERABLE_TYPE, 0x0004,
                                                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                                                EGL10.EGL_NONE};

            int[] numConfigs = new int[1];
            // Only one matching config is requested, and configs[0] is used below.
            EGLConfig[] configs = new EGLConfig[1];
            /* 选择Config config */
            if (!egl.eglChooseConfig(eglDisplay, configAttributes,
                    configs, 1, numConfigs)) {
                throw new RuntimeException("eglChooseConfig failed : "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            int contextAttributes[] = 
                // EGL_CONTEXT_CLIENT_VERSION=2
                new int[] {0x3098, 2, EGL14.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay,
                    configs[0], egl.EGL_NO_CONTEXT,
                    contextAttributes);
            // A SurfaceTexture has no Surface here and is passed to eglCreateWindowSurface as is.
            Surface surface = null;
            if (surfaceObj instanceof SurfaceView) {
                surface = ((SurfaceView)surfaceObj).getHolder().getSurface();
            } else if (surfaceObj instanceof SurfaceHolder) {
                surface = ((SurfaceHolder)surfaceObj).getSurface();
            } else if (surfaceObj instanceof Surface) {
                surface = (Surface)surfaceObj;
            } else
                surface = null;
            if (surface != null) {
                eglSurface = egl.eglCreateWindowSurface(eglDisplay,
                        configs[0], surface, null);
            } else if (surfaceObj instanceof SurfaceTexture)
                eglSurface = egl.eglCreateWindowSurface(eglDisplay,
                        configs[0], surfaceObj, null);
            // On failure everything made so far is released before the exception, so no half-built
            // handle remains.
            if ((eglSurface == egl.EGL_NO_SURFACE)
                    || (eglContext == egl.EGL_NO_CONTEXT)) {
                // Check if anything is broken - Surface + Context and don't
                // return erroneous gl handle.
                int error = egl.eglGetError();
                if (eglSurface != egl.EGL_NO_SURFACE) {
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                    eglSurface = egl.EGL_NO_SURFACE;
                }
                if (eglContext != egl.EGL_NO_CONTEXT) {
                    egl.eglDestroyContext(eglDisplay, eglContext);
                    eglContext = egl.EGL_NO_CONTEXT;
                }
                egl.eglTerminate(eglDisplay);
                eglDisplay = egl.EGL_NO_DISPLAY;
                if (error == 12299) { // EGL10.EGL_BAD_NATIVE_WINDOW
                    throw new RuntimeException(
                            "eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
                }
                throw new RuntimeException("eglCreateWindowSurface failed : "
                        + GLUtils.getEGLErrorString(error));
            }

            // The context must be current on this thread before onSurfaceCreated issues GL calls.
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed : "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            } else {
                Log.d("kkp", "eglMakeCurrent ::" + LogUtil.callerTag());
            }
        }
        if (renderer == null)
            return;
        renderer.onSurfaceCreated();
        initialized = true;
        // Tasks are drained before drawing, so a size change applies to the frame drawn in the
        // same iteration.
        while (running) {
            // Process task queue
            TaskQueue tq = taskQueue;
            LinkedList localQueue = tq.tasks;
            while (true) {
                Runnable task;
                // The list lock is held only to remove a task; running it outside keeps
                // postSizeChange from blocking on task work.
                synchronized (localQueue) {
                    if (localQueue.isEmpty())
                        break;
                    task = (Runnable)localQueue.removeFirst();
                }
                task.run();
            }
            renderer.onDrawFrame();

            if ((egl != null) && (eglDisplay != egl.EGL_NO_DISPLAY) && (eglSurface != egl.EGL_NO_SURFACE)) {
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
            // In continuous mode with paused false the loop draws again at once without waiting.
            if (paused) {
                awaitFrame();
            } else {
                if (renderMode == 0) { // GLSurfaceView.RENDERMODE_WHEN_DIRTY:
                    awaitFrame();
                }
            }
        }

        // ThreadDestroy runs while the context is still current, before releaseEgl unbinds it.
        if (renderer != null) {
            renderer.ThreadDestroy();
        }
        releaseEgl();
        surfaceObj = null;
        taskQueue = null;
        pauseLock = null;
        Log.d("kkp", LogUtil.callerTag() + " render thread destroy");
        renderer = null;
        initialized = false;
    }
}
