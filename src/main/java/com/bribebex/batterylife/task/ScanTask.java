package com.bribebex.batterylife.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.interfaces.IScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one junk scan off the main thread and reports its begin, each find and the finds to the
 * callback on the main thread.
 */
abstract class ScanTask extends AsyncTask<Void, JunkInfo, ArrayList<JunkInfo>> {
    private final IScanCallback mCallback;

    ScanTask(IScanCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onBegin();
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        mCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<JunkInfo> junks) {
        mCallback.onFinish(junks);
    }

    /**
     * Adds every file below dir to files.
     */
    static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /**
     * The cache folder on external storage of the app with packageName.
     */
    static File appCache(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    static JunkInfo fileInfo(File file) {
        JunkInfo junk = new JunkInfo();
        junk.mName = file.getName();
        junk.mPath = file.getPath();
        junk.mSize = file.length();
        return junk;
    }
}
