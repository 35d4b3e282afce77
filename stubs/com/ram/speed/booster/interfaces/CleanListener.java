/*
 * Stand-in for the RAM booster library (com.ram.speed.booster), which no registry here serves.
 */
package com.ram.speed.booster.interfaces;

public interface CleanListener {
    void onStarted();

    /**
     * availableRam and totalRam in MB.
     */
    void onFinished(long availableRam, long totalRam);
}
