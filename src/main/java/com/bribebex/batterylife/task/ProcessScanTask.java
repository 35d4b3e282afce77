/*
 * Runs off the main thread through ScanTask and reports each running app process except this app's
 * main one, sized by its proportional memory in bytes.
 */
package com.bribebex.batterylife.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.interfaces.IScanCallback;

import java.util.ArrayList;

/**
 * Finds the running app processes other than this app's, with the memory each one holds.
 */
public class ProcessScanTask extends ScanTask {

    public ProcessScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        Context context = App.getApp();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<JunkInfo> junks = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Only the process named exactly as the package is skipped.
            if (process.processName.equals(context.getPackageName())) {
                continue;
            }
            JunkInfo junk = new JunkInfo();
            junk.mName = process.processName;
            // JunkCleanFragment kills by this name, so the first listed package is used, or the
            // process name when none is listed.
            junk.mPackageName = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
            Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[]{process.pid});
            // getTotalPss is in kilobytes; the long multiply gives bytes, so 2048 becomes 2097152.
            junk.mSize = memory != null && memory.length > 0 ? memory[0].getTotalPss() * 1024L : 0;
            publishProgress(junk);
            junks.add(junk);
        }
        return junks;
    }
}
