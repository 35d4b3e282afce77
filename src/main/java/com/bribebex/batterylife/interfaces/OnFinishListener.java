/*
 * Receives notice that a wear-level measurement has been stored.
 */
package com.bribebex.batterylife.interfaces;

public interface OnFinishListener {
    void iFinishListener(boolean iFinish);
}
