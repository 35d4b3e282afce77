/*
 * Stand-in for the RAM booster library (com.ram.speed.booster), which no registry here serves.
 */
package com.ram.speed.booster.utils;

public class ProcessInfo {
    private final String mProcessName;

    public ProcessInfo(String processName) {
        mProcessName = processName;
    }

    public String getProcessName() {
        return mProcessName;
    }
}
