/*
 * Runs in the background over every installed app and builds one JunkInfo per app whose cache
 * yields files, with one child per file. Each app's file list comes from collect on the folder
 * appCache gives for its package name. Each finished entry goes to publishProgress as soon as it
 * is built, and the full list is returned at the end.
 */
package com.bribebex.batterylife.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.interfaces.IScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps' cache folders on external storage, each with its files and their total size.
 */
public class SysCacheScanTask extends ScanTask {

    public SysCacheScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... voids) {
        Context context = App.getApp();
        ArrayList<JunkInfo> junks = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            File cache = appCache(app.packageName);
            List<File> files = new ArrayList<>();
            collect(cache, files);
            // An app whose folder gives no files adds nothing, not even an empty entry.
            if (files.isEmpty()) {
                continue;
            }
            JunkInfo junk = fileInfo(cache);
            junk.mName = app.packageName;
            junk.mPackageName = app.packageName;
            // The size is rebuilt from the children below, so it is the sum of the listed files;
            // for example, files of 400 and 500 bytes give 900, whatever fileInfo gave for the
            // folder itself.
            junk.mSize = 0;
            junk.mChildren = new ArrayList<>();
            for (File file : files) {
                JunkInfo child = fileInfo(file);
                junk.mChildren.add(child);
                junk.mSize += child.mSize;
            }
            // Each find is reported as soon as it is complete, ahead of the list returned at the
            // end.
            publishProgress(junk);
            junks.add(junk);
        }
        return junks;
    }
}
