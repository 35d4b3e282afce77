/*
 * Stand-in for the RAM booster library (com.ram.speed.booster), which no registry here serves.
 */
package com.ram.speed.booster.interfaces;

import com.ram.speed.booster.utils.ProcessInfo;

import java.util.List;

public interface ScanListener {
    void onStarted();

    /**
     * availableRam and totalRam in MB.
     */
    void onFinished(long availableRam, long totalRam, List<ProcessInfo> listRunningProcess);
}
