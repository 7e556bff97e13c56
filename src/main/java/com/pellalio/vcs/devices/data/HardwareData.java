/*
 * Takes a snapshot of device hardware facts for reporting. Build fields and the core count are
 * read in the field initializers, while the screen metrics and the first core's current frequency
 * are read in the constructor. Screen values stay "" when no Application is available, and cpu_cur
 * stays "" when the frequency file is missing or unreadable.
 */
package com.pellalio.vcs.devices.data;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pellalio.vcs.util.DeviceInfoUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备硬件信息，构造时读取；取不到的项为 ""
 */
public class HardwareData {
    public String brand = Build.BRAND;
    public String deviceName = Build.DEVICE;
    public String model = Build.MODEL;
    /**
     * The supported ABIs, joined with commas in the platform's order of preference.
     */
    public String abis = String.join(",", Build.SUPPORTED_ABIS);
    public String cores = String.valueOf(Runtime.getRuntime().availableProcessors());
    public String cpu_cur = "";//当前主频 GHz
    public String osName = "Android";
    public String sdk_version_code = String.valueOf(Build.VERSION.SDK_INT);
    public String screen_width = "";
    public String screen_height = "";
    public String screen_density = "";

    public HardwareData() {
        Application app = DeviceInfoUtil.getApp();
        if (app != null) {
            DisplayMetrics metrics = app.getResources().getDisplayMetrics();
            screen_width = String.valueOf(metrics.widthPixels);
            screen_height = String.valueOf(metrics.heightPixels);
            screen_density = String.valueOf(metrics.density);
        }
        // scaling_cur_freq is in kHz, e.g. 1800000 gives "1.80".
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            String line = reader.readLine();
            if (line != null) {
                cpu_cur = String.format("%.2f", Long.parseLong(line.trim()) / 1000000f);
            }
        } catch (IOException | NumberFormatException e) {
            cpu_cur = "";
        }
    }
}
