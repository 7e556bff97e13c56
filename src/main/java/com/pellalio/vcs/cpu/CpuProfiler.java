/*
 * Measures CPU use over an interval from Linux proc files. start takes a snapshot of this
 * process's CPU ticks, the elapsed time and the machine-wide ticks; stop takes a second snapshot;
 * the getters turn the differences into percentages with one decimal. Every public method is
 * synchronized on the instance, so a getter never sees half of a snapshot. Calling start again
 * begins a new interval, and getters then read live values until the next stop.
 */
package com.pellalio.vcs.cpu;

import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU 占用采集：start 记下起点，stop 记下终点，get* 给出这段时间的占用百分比("12.5")。
 * 未 stop 时以当前时刻为终点。系统占用读 /proc/stat，读不到(新系统不允许)时返回 ""。
 */
public class CpuProfiler {
    /**
     * Treats the tick rate as 100 per second, the usual Linux USER_HZ, when converting ticks to
     * milliseconds.
     */
    private static final long CLOCK_TICKS_PER_SEC = 100;
    /**
     * -1 marks a missing reading; getCpuApp returns "" while either end is -1.
     */
    private long startAppTicks = -1;
    private long startWallMs;
    private long[] startSystem;
    private long endAppTicks = -1;
    private long endWallMs;
    private long[] endSystem;
    private boolean running;

    public synchronized void start() {
        startAppTicks = readAppTicks();
        startWallMs = SystemClock.elapsedRealtime();
        startSystem = readSystemTicks();
        running = true;
    }

    public synchronized void stop() {
        // A stop with no interval running is ignored, so a second stop keeps the first end values.
        if (!running) {
            return;
        }
        endAppTicks = readAppTicks();
        endWallMs = SystemClock.elapsedRealtime();
        endSystem = readSystemTicks();
        running = false;
    }

    /**
     * 本进程在采集期间占全部核心的百分比
     */
    public synchronized String getCpuApp() {
        long appTicks = running ? readAppTicks() : endAppTicks;
        // Example: 50 ticks over 1000 ms on 4 cores is 500 ms of CPU time, and 500*100/(1000*4)
        // gives "12.5".
        long wallMs = (running ? SystemClock.elapsedRealtime() : endWallMs) - startWallMs;
        if (startAppTicks < 0 || appTicks < 0 || wallMs <= 0) {
            return "";
        }
        int cores = Runtime.getRuntime().availableProcessors();
        float cpuMs = (appTicks - startAppTicks) * 1000f / CLOCK_TICKS_PER_SEC;
        // Formats with the default locale, so the decimal separator may be a comma.
        return String.format("%.1f", cpuMs * 100f / (wallMs * cores));
    }

    /**
     * 整机在采集期间的占用百分比
     */
    public synchronized String getCpuSystem() {
        long[] end = running ? readSystemTicks() : endSystem;
        if (startSystem == null || end == null) {
            return "";
        }
        // Example: total grows by 1000 and idle by 750, so 250 of 1000 ticks were busy, which
        // gives "25.0".
        long total = end[0] - startSystem[0];
        long idle = end[1] - startSystem[1];
        // No elapsed ticks, such as a start and stop within the same tick, gives "" instead of
        // dividing by zero.
        if (total <= 0) {
            return "";
        }
        return String.format("%.1f", (total - idle) * 100f / total);
    }

    // utime + stime of this process (fields 14 and 15 of /proc/<pid>/stat), or -1.
    private static long readAppTicks() {
        String line = readFirstLine("/proc/" + Process.myPid() + "/stat");
        if (line == null) {
            return -1;
        }
        // The name field may hold spaces, so count from after its closing parenthesis.
        int end = line.lastIndexOf(')');
        // end + 2 skips the ") " that follows the name, so index 0 is the state, the third stat
        // field; utime and stime then sit at indexes 11 and 12.
        String[] fields = line.substring(end + 2).split(" ");
        try {
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // {total, idle} ticks from the "cpu" line of /proc/stat, or null.
    private static long[] readSystemTicks() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return null;
        }
        // fields[0] is the "cpu" label and every later field is summed as a counter.
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        long idle = 0;
        try {
            for (int i = 1; i < fields.length; i++) {
                long value = Long.parseLong(fields[i]);
                total += value;
                // idle and iowait
                if (i == 4 || i == 5) {
                    idle += value;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new long[]{total, idle};
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Only the first line is needed: the single stat line of the process, or the aggregate
            // cpu line.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
