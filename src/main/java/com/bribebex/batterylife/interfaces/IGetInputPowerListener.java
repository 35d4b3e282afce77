/*
 * Receives whether to show that no charging current is being measured.
 */
package com.bribebex.batterylife.interfaces;

public interface IGetInputPowerListener {
    void showWhenNotGetInputPower(boolean isShow);
}
