/*
 * A lazily created singleton around one cached thread pool, which reuses idle threads and
 * otherwise starts new ones with no upper limit.
 */
package com.hikvision.mylibrary.ui.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 */
public class ThreadPoolExeManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadPoolExeManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolExeManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolExeManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolExeManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
