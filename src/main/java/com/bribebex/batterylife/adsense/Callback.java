/*
 * Receives an object and an action code when a caller's step completes.
 */
package com.bribebex.batterylife.adsense;

public interface Callback {
    void callBack(Object object, int action);
}
