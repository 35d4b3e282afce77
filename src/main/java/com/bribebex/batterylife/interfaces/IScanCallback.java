/*
 * Receives a junk scan's start, each find as published, and all finds.
 */
package com.bribebex.batterylife.interfaces;

import com.bribebex.batterylife.entity.JunkInfo;

import java.util.ArrayList;

public interface IScanCallback {
    void onBegin();

    void onProgress(JunkInfo info);

    void onFinish(ArrayList<JunkInfo> junks);
}
