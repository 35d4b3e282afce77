/*
 * Receives whether each battery broadcast reports the charging status.
 */
package com.bribebex.batterylife.interfaces;

public interface OnBatteryStateListener {
    void chargingState(boolean state);
}
