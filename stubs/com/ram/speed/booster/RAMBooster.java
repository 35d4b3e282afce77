/*
 * Stand-in for the RAM booster library (com.ram.speed.booster), which no registry here serves.
 * The scan lists the running app processes and reads the RAM; the clean kills those processes'
 * background work and reads the RAM again. Both run off the main thread and report on it, to the
 * listener set by then.
 */
package com.ram.speed.booster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class RAMBooster {
    private static final String TAG = "RAMBooster";
    private static final long MB = 1024 * 1024;
    private final Context mContext;
    private final ActivityManager mActivityManager;
    private boolean mDebug;
    private ScanListener mScanListener;
    private CleanListener mCleanListener;
    private List<ProcessInfo> mProcesses = new ArrayList<>();

    public RAMBooster(Context context) {
        mContext = context.getApplicationContext();
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setScanListener(ScanListener listener) {
        mScanListener = listener;
    }

    public void setCleanListener(CleanListener listener) {
        mCleanListener = listener;
    }

    /**
     * [0] available, [1] total RAM in MB.
     */
    private long[] readRam() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        log("RAM available " + memoryInfo.availMem / MB + " MB of " + memoryInfo.totalMem / MB + " MB");
        return new long[]{memoryInfo.availMem / MB, memoryInfo.totalMem / MB};
    }

    @SuppressLint("StaticFieldLeak")
    public void startScan(final boolean withSystemApps) {
        new AsyncTask<Void, Void, long[]>() {
            private final List<ProcessInfo> found = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                if (mScanListener != null) {
                    mScanListener.onStarted();
                }
            }

            @Override
            protected long[] doInBackground(Void... voids) {
                for (ActivityManager.RunningAppProcessInfo process : mActivityManager.getRunningAppProcesses()) {
                    if (!process.processName.equals(mContext.getPackageName()) && (withSystemApps || !isSystemApp(process.processName))) {
                        found.add(new ProcessInfo(process.processName));
                        log("found " + process.processName);
                    }
                }
                return readRam();
            }

            @Override
            protected void onPostExecute(long[] ram) {
                mProcesses = found;
                if (mScanListener != null) {
                    mScanListener.onFinished(ram[0], ram[1], found);
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void startClean() {
        final List<ProcessInfo> processes = mProcesses;
        new AsyncTask<Void, Void, long[]>() {
            @Override
            protected void onPreExecute() {
                if (mCleanListener != null) {
                    mCleanListener.onStarted();
                }
            }

            @Override
            protected long[] doInBackground(Void... voids) {
                for (ProcessInfo process : processes) {
                    mActivityManager.killBackgroundProcesses(process.getProcessName());
                    log("killed " + process.getProcessName());
                }
                return readRam();
            }

            @Override
            protected void onPostExecute(long[] ram) {
                if (mCleanListener != null) {
                    mCleanListener.onFinished(ram[0], ram[1]);
                }
            }
        }.execute();
    }

    private boolean isSystemApp(String packageName) {
        try {
            return (mContext.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void log(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
