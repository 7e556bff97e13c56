/*
 * Writes log text and JSON bundles to a Logs folder under the app's external files directory. init
 * sets the shared static logPath and mFileName, and both writers then use them. writeToFile
 * appends to the current file and calls init again only when the file name changes.
 * writeJsonToFile calls init every time and overwrites the whole file.
 */
package com.pellalio.vcs.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**日志操作
 * Local Log Writing
 */
public class FileUtil {
    public static String logPath = "";
    public static String mFileName = "";

    public static void init(String fileName) {
        try {
            // getFilePath throws when the external directory is unavailable. logPath is then left
            // empty, which the writers check, and mFileName keeps its old value.
            logPath = getFilePath() + "/Logs/";
        } catch (Exception e) {
            logPath = "";
            e.printStackTrace();
            return;
        }
        mFileName = logPath + fileName;
        File dir = new File(logPath);
        if (!dir.exists()) {
            VcsLogUtil.getInstance().log("创建文件夹:" + logPath);
            dir.mkdirs();
        }

        try {
            File file = new File(mFileName);

            // The name matches only if it holds the current timestamp down to the second. In that
            // case an existing file is opened in append mode and nothing is written, so its
            // content stays. Any other name, for example "log.txt", opens the existing file
            // without append, which empties it.
            if (mFileName.contains(getDate())) {
                if (file.exists()) {
                    FileWriter fw = new FileWriter(file, true);
                    fw.write("");
                    fw.flush();
                    fw.close();
                }
            } else {
                if (file.exists()) {
                    FileWriter fw = new FileWriter(file);
                    fw.write("");
                    fw.flush();
                    fw.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getFilePath() {
        File externalFile = Objects.requireNonNull(DeviceInfoUtil.getApp().getExternalFilesDir(null), "External files directory is null");
        return externalFile.getAbsolutePath();
    }

    public static boolean writeToFile(String fileName, String msg) {
        if (msg != null && !msg.isEmpty()) {
            // init runs only when the file changes, so its truncation rule does not undo earlier appends.
            if (!mFileName.equals(logPath + fileName)) {
                init(fileName);
            }

            long submitTime = System.currentTimeMillis();
            VcsLogUtil.getInstance().log("开始写入日志文件，字符串长度：" + msg.length());

            // Catches an init that failed inside this call or an earlier one.
            if (logPath == null || logPath.isEmpty()) {
                VcsLogUtil.getInstance().log("未初始化写入文件:logPath == null");
                return false;
            }
            boolean result = true;

            FileOutputStream fos = null;
            BufferedWriter bw = null;
            try {
                // Append mode, so each call adds to what earlier calls wrote to the same file.
                fos = new FileOutputStream(mFileName, true);
                bw = new BufferedWriter(new OutputStreamWriter(fos));
                bw.write(msg);
                // The writer is closed here, so a failure while the buffered text is written out
                // is reported as a failed write.
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                try {
                    // 日志中的 result 表示写入流是否已创建
                    VcsLogUtil.getInstance().log("完成写入日志文件: result=" + (bw != null) + "   耗时：" + (System.currentTimeMillis() - submitTime));
                    if (bw != null) {
                        // Covers the case where write threw before the close in the try block. If
                        // that close already ran, closing again has no effect.
                        bw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        } else {
            VcsLogUtil.getInstance().log("写入日志文件失败, msg为空");

            return false;
        }
    }

    /**
     * Produces {"device_id":"...","device_type":N,"logs":[...],"metrics":[...]}. Each payload
     * string is written verbatim as one array element, so it must already be valid JSON. deviceId
     * goes between quotes as-is.
     */
    public static boolean writeJsonToFile(String fileName, String deviceId, int deviceType, List<String> logPayloads, List<String> metricPayloads) {
        init(fileName);

        long submitTime = System.currentTimeMillis();

        if (logPath == null || logPath.isEmpty()) {
            VcsLogUtil.getInstance().log("未初始化写入文件: logPath == null");
            return false;
        }
        boolean result = true;

        try (FileOutputStream fos = new FileOutputStream(mFileName, false);
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos))) {
            bw.write("{");//使用BufferedWriter流式写入
            bw.write("\"device_id\":\"" + deviceId + "\"");
            bw.write(", \"device_type\":" + deviceType);
            bw.write(", \"logs\":[");
            if (logPayloads != null && !logPayloads.isEmpty()) {
                // Commas go only between elements. The payloads "a" and "b" give [a,b], and a null
                // or empty list gives [].
                for (int i = 0; i < logPayloads.size(); i++) {
                    bw.write(logPayloads.get(i));
                    if (i < logPayloads.size() - 1) {
                        bw.write(",");
                    }
                }
            }
            bw.write("]");
            bw.write(", \"metrics\":[");
            if (metricPayloads != null && !metricPayloads.isEmpty()) {
                for (int i = 0; i < metricPayloads.size(); i++) {
                    bw.write(metricPayloads.get(i));
                    if (i < metricPayloads.size() - 1) {
                        bw.write(",");
                    }
                }
            }
            bw.write("]");
            bw.write("}");
            // This runs before try-with-resources closes the writer, so the time shown leaves out
            // the final flush.
            VcsLogUtil.getInstance().log("完成写入日志文件: 耗时=" + (System.currentTimeMillis() - submitTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static String getDate() {
        // Hyphens take the place of colons in the time part, so the string can be part of a file
        // name, which init matches against.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINESE);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Only files are deleted, at every depth. The subdirectories and dir itself are left in place.
     * A null dir or a non-directory does nothing.
     */
    public static void deleteDirectoryFile(File dir) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectoryFile(file);
                } else {
                    file.delete();
                }
            }
        }
    }
}
