/*
 * Runs a single shared logcat child process that streams this process's log into a cache text
 * file. A second start while that process is alive does nothing. stop destroys the process and
 * then packs the text file into one zip entry at a fixed cache path. Both methods are synchronized
 * on the instance, so a start and a stop cannot interleave.
 */
package com.pellalio.vcs;

import com.ys7.ezm.application.EzmSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把本进程的 logcat 输出录到缓存目录的文本文件，停止时打成 zip，供意见反馈上传（也可在调试页开关）。
 */
public class LogcatRecorder {

    private static final LogcatRecorder INSTANCE = new LogcatRecorder();

    /**
     * Non-null exactly while a recording is running; both start and stop use it as their guard.
     */
    private Process process;

    public static LogcatRecorder getInstance() {
        return INSTANCE;
    }

    public static String getLogFilePath() {
        return new File(EzmSDK.getContext().getCacheDir(), "ezm_logcat.txt").getAbsolutePath();
    }

    public static String getZipFilePath() {
        return new File(EzmSDK.getContext().getCacheDir(), "ezm_logcat.zip").getAbsolutePath();
    }

    /** 开始录制（已在录制时不重复开始），覆盖上一次的日志文件。 */
    public synchronized void start() {
        if (process != null) {
            return;
        }
        try {
            // --pid limits the output to this app's process, and redirectOutput to a file replaces
            // that file's earlier content.
            process = new ProcessBuilder("logcat", "-v", "threadtime", "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true)
                    .redirectOutput(new File(getLogFilePath()))
                    .start();
        } catch (IOException e) {
            Logger.d("LogcatRecorder===start failed:" + e.getMessage());
            // Left null on failure, so a later start can try again.
            process = null;
        }
    }

    /** 停止录制并把日志文件压缩为 zip。 */
    public synchronized void stop() {
        if (process == null) {
            return;
        }
        // Cleared before zipping, so a failed zip still leaves the recorder ready for a new start.
        process.destroy();
        process = null;
        File log = new File(getLogFilePath());
        if (!log.exists()) {
            return;
        }
        // The zip at the fixed path is rewritten on every stop; only the latest recording is kept.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(getZipFilePath()));
             InputStream in = new FileInputStream(log)) {
            zip.putNextEntry(new ZipEntry(log.getName()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                zip.write(buffer, 0, n);
            }
            zip.closeEntry();
        } catch (IOException e) {
            Logger.d("LogcatRecorder===zip failed:" + e.getMessage());
        }
    }
}
