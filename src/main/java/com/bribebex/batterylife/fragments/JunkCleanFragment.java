/*
 * Lists the junk that MainActivity's scans found and frees it on request. The header shows a
 * status text and a size: while MainActivity still scans it reads Scanning..., and MainActivity
 * later calls showTotal to sum the group sizes. clean kills the processes of group 0, deletes the
 * files of every other group and shows the size freed.
 */
package com.bribebex.batterylife.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.adapters.UninstallAdapter;
import com.bribebex.batterylife.entity.JunkGroup;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.view.ListHeaderView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows what MainActivity's junk scan found, grouped as MainActivity keys the groups (0
 * processes, 1 caches, 2 APK files, 3 temp files, 4 logs), and cleans it.
 */
public class JunkCleanFragment extends BaseFragment {
    private ListHeaderView mHeaderView;
    private HashMap<Integer, JunkGroup> mJunkGroups;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_junk_clean;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExpandableListView listView = view.findViewById(R.id.list_junk);
        // The header is added before setAdapter, which older ListView versions require.
        mHeaderView = new ListHeaderView(mainActivity, listView);
        listView.addHeaderView(mHeaderView);
        // The groups as MainActivity holds them at this moment; showTotal and clean both read this
        // same reference.
        mJunkGroups = mainActivity.getJunkGroups();
        listView.setAdapter(new UninstallAdapter(mJunkGroups, mainActivity));
        view.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        view.findViewById(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // A scan still running leaves the total to MainActivity's later showTotal call.
        if (mainActivity.isScanning()) {
            mHeaderView.mProgress.setText("Scanning...");
        } else {
            showTotal();
        }
    }

    /**
     * Called by MainActivity when its three scans have finished.
     */
    public void showTotal() {
        long total = 0;
        // Each group's mSize is summed, not its children; an empty map shows zero.
        for (JunkGroup group : mJunkGroups.values()) {
            total += group.mSize;
        }
        mHeaderView.mSize.setText(Formatter.formatShortFileSize(mainActivity, total));
        mHeaderView.mProgress.setText("Junk found");
    }

    /**
     * Kills the found background processes and deletes the found files.
     */
    private void clean() {
        ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        long freed = 0;
        for (Map.Entry<Integer, JunkGroup> entry : mJunkGroups.entrySet()) {
            // Groups without children are skipped and add nothing to the freed size.
            if (entry.getValue().mChildren == null) {
                continue;
            }
            // freed is the sum of the groups' recorded sizes, not a count of the bytes actually
            // removed.
            freed += entry.getValue().mSize;
            for (JunkInfo junk : entry.getValue().mChildren) {
                // Group 0 holds processes, named by package; every other group holds file paths.
                if (entry.getKey() == 0) {
                    am.killBackgroundProcesses(junk.mPackageName);
                } else {
                    new File(junk.mPath).delete();
                }
            }
        }
        mainActivity.onJunkCleaned();
        mHeaderView.mSize.setText(Formatter.formatShortFileSize(mainActivity, freed));
        mHeaderView.mProgress.setText("Cleaned");
    }
}
