/*
 * Receives each battery broadcast's level, voltage, temperature and current reading.
 */
package com.bribebex.batterylife.interfaces;

public interface IRawDataListener {
    void onBatteryChange(int level, int voltage, int temperature, long current_now);
}
