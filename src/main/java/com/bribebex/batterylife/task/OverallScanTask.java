package com.bribebex.batterylife.task;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.interfaces.IScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Walks external storage for .apk, .log and .tmp/.temp files: one find per kind that has files,
 * holding them as children and their total as its size. The installed apps' cache folders are left
 * to SysCacheScanTask, so each file is found once.
 */
public class OverallScanTask extends ScanTask {
    private static final String[][] KINDS = {{".apk"}, {".log"}, {".tmp", ".temp"}};

    public OverallScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (ApplicationInfo app : App.getApp().getPackageManager().getInstalledApplications(0)) {
            String cache = appCache(app.packageName) + File.separator;
            for (Iterator<File> it = files.iterator(); it.hasNext(); ) {
                if (it.next().getPath().startsWith(cache)) {
                    it.remove();
                }
            }
        }
        ArrayList<JunkInfo> junks = new ArrayList<>();
        for (String[] kind : KINDS) {
            JunkInfo junk = new JunkInfo();
            junk.mName = kind[0];
            junk.mChildren = new ArrayList<>();
            for (File file : files) {
                for (String extension : kind) {
                    if (file.getName().endsWith(extension)) {
                        JunkInfo child = fileInfo(file);
                        junk.mChildren.add(child);
                        junk.mSize += child.mSize;
                        publishProgress(child);
                    }
                }
            }
            if (!junk.mChildren.isEmpty()) {
                junks.add(junk);
            }
        }
        return junks;
    }
}
