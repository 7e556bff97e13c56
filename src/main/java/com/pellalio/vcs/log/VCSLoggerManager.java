/*
 * Process-wide singleton that passes log and metric records to the MMKVUtil store and runs
 * MMKVUtil's upload methods on a background thread. startLogger must run first: it records the
 * endpoint, key and listener, creates the single worker thread and initializes the store.
 * appendLogger and appendMetric hand records straight to the store. The two trigger methods queue
 * upload jobs only while uploading is enabled and the worker exists.
 */
package com.pellalio.vcs.log;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.util.MMKVUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Vcs 上传监控数据管理类
 */
public class VCSLoggerManager {


    private ExecutorService mThreadPool;

    private String domainUrl;

    private String secretKey;

    /**
     * Volatile, so the double-checked locking in getInstance never hands a half-built instance to
     * another thread.
     */
    private static volatile VCSLoggerManager instance;

    private VCSLoggerManagerListener vcsLoggerManagerListener;

    /**
     * Read by both trigger methods. Within this class it changes only in enableUploadLogs.
     */
    boolean enableUpload = true;

    private VCSLoggerManager() {

    }

    public static VCSLoggerManager getInstance() {
        if (instance == null) {
            synchronized (VCSLoggerManager.class) {
                if (instance == null) {
                    instance = new VCSLoggerManager();
                }
            }
        }
        return instance;
    }

    public String getDomainUrl() {
        // Drops one trailing slash so callers can append paths: "api/" becomes "api" and "a//"
        // becomes "a/". A lone "/" or a null value is returned unchanged.
        if (domainUrl != null && !domainUrl.isEmpty() && domainUrl.length() > 1 && domainUrl.endsWith("/")) {
            return domainUrl.substring(0, domainUrl.length() - 1);
        }
        return domainUrl;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setVcsLoggerManagerListener(VCSLoggerManagerListener vcsLoggerManagerListener) {
        this.vcsLoggerManagerListener = vcsLoggerManagerListener;
    }

    public VCSLoggerManagerListener getVcsLoggerManagerListener() {
        return vcsLoggerManagerListener;
    }

    /**
     * 启动日志管理类
     *
     * @param domainUrl http 接口
     * @param secretKey 加密
     */
    public void startLogger(String domainUrl, String secretKey, VCSLoggerManagerListener vcsLoggerManagerListener) {
        this.domainUrl = domainUrl;
        this.secretKey = secretKey;
        this.vcsLoggerManagerListener = vcsLoggerManagerListener;
        // A single-thread executor runs uploads one at a time in submit order. The pool is created
        // on the first startLogger call and reused by later calls.
        if (mThreadPool == null) {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
        // Zeroes VcsServer.refreshTokenTime on every start, before the store is initialized.
        VcsServer.refreshTokenTime = 0;
        MMKVUtil.getInstance().init(VcsServer.getInstance().getApplication(), VcsServer.androidId);
    }


    public void changeDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    /**
     * 保存日志实体
     *
     * @param data 日志实体类
     */
    public void appendLogger(VCSLoggerItemModel data) {
        MMKVUtil.getInstance().appendLogger(data);
    }

    /**
     * 保存上传数据实体
     *
     * @param data 上传数据实体类
     */
    public void appendMetric(VCSMetricItemModel data) {
        MMKVUtil.getInstance().appendMetric(data);
    }

    public void triggerUpload() {
        // If startLogger has not run, mThreadPool is null and no upload is queued, but
        // resetLoggerSec is still called.
        if (enableUpload) {
            VcsServer.getInstance().resetLoggerSec();
            if (mThreadPool != null) {
                mThreadPool.execute(() -> {
                    MMKVUtil.getInstance().upload();
                });
            }
        }
    }

    /**
     * Unlike triggerUpload, this does not call resetLoggerSec. Its job waits behind any upload
     * already queued on the same worker thread.
     */
    public void triggerStreamLogUpload() {
        if (enableUpload) {
            if (mThreadPool != null) {
                mThreadPool.execute(() -> {
                    MMKVUtil.getInstance().uploadStreamLog();
                });
            }
        }
    }

    /**
     * Turning uploads off only blocks later triggers, and jobs already queued still run. Turning
     * them on queues an upload at once.
     */
    public void enableUploadLogs(boolean enable) {
        this.enableUpload = enable;
        if (enable) {
            triggerUpload();
        }
    }

    public void clearAll() {
        MMKVUtil.getInstance().clearAll();
    }

    public String getVersion() {
        return "1.0.0";
    }

}
