/*
 * Produces the flat lists a device-info screen shows, one method per topic, each reading platform
 * values at the moment of the call. section starts a list with its heading row and add appends a
 * name/value row, so one list can hold several headings, as the general and storage lists do.
 */
package com.bribebex.batterylife.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bribebex.batterylife.entity.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the device-info lists from this device's values, read when called. Each list opens
 * with a section row (type 0) followed by name/value rows (type 1).
 */
public class GetListManager {

    private static List<DeviceInfo> section(String title) {
        List<DeviceInfo> list = new ArrayList<>();
        // Heading rows carry an empty info string.
        list.add(new DeviceInfo(title, "", 0));
        return list;
    }

    private static void add(List<DeviceInfo> list, String name, String info) {
        list.add(new DeviceInfo(name, info, 1));
    }

    public static List<DeviceInfo> getListGeneralInfo(Context context) {
        List<DeviceInfo> list = section("Device");
        add(list, "Manufacturer", Build.MANUFACTURER);
        add(list, "Model", Build.MODEL);
        add(list, "Brand", Build.BRAND);
        add(list, "Device", Build.DEVICE);
        add(list, "Board", Build.BOARD);
        // A second heading within the same list starts the System rows.
        list.add(new DeviceInfo("System", "", 0));
        add(list, "Android version", Build.VERSION.RELEASE);
        add(list, "API level", String.valueOf(Build.VERSION.SDK_INT));
        add(list, "Build ID", Build.ID);
        return list;
    }

    public static List<DeviceInfo> getListCpuInfo(Context context) {
        List<DeviceInfo> list = section("Processor");
        add(list, "Cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        add(list, "ABIs", TextUtils.join(", ", Build.SUPPORTED_ABIS));
        add(list, "Architecture", System.getProperty("os.arch"));
        // The first processor's block of /proc/cpuinfo, where it can be read.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            // Reading stops at the first blank line, which ends the first processor's block, or at
            // end of file.
            while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                // The limit of 2 keeps any further colons in the value; "processor\t: 0" becomes
                // the row processor / 0, and a line without a colon is skipped.
                String[] pair = line.split(":", 2);
                if (pair.length == 2) {
                    add(list, pair[0].trim(), pair[1].trim());
                }
            }
        } catch (IOException ignored) {
        }
        return list;
    }

    public static List<DeviceInfo> getListGpuInfo(Context context) {
        List<DeviceInfo> list = section("Graphics");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        add(list, "OpenGL ES version", am.getDeviceConfigurationInfo().getGlEsVersion());
        return list;
    }

    public static List<DeviceInfo> getListMemoryInfo(Context context) {
        List<DeviceInfo> list = section("RAM");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Sizes arrive in bytes; formatFileSize turns them into locale text with units.
        add(list, "Total", Formatter.formatFileSize(context, memoryInfo.totalMem));
        add(list, "Available", Formatter.formatFileSize(context, memoryInfo.availMem));
        add(list, "Low memory threshold", Formatter.formatFileSize(context, memoryInfo.threshold));
        // maxMemory is this app's VM heap ceiling, not device memory.
        add(list, "App heap limit", Formatter.formatFileSize(context, Runtime.getRuntime().maxMemory()));
        return list;
    }

    public static List<DeviceInfo> getListStorageInfo(Context context) {
        List<DeviceInfo> list = section("Internal storage");
        addSpace(context, list, Environment.getDataDirectory());
        list.add(new DeviceInfo("External storage", "", 0));
        addSpace(context, list, Environment.getExternalStorageDirectory());
        return list;
    }

    private static void addSpace(Context context, List<DeviceInfo> list, File path) {
        StatFs statFs = new StatFs(path.getPath());
        add(list, "Total", Formatter.formatFileSize(context, statFs.getTotalBytes()));
        // Free reports the bytes available to this app, which can be less than the free blocks on
        // the volume.
        add(list, "Free", Formatter.formatFileSize(context, statFs.getAvailableBytes()));
    }
}
