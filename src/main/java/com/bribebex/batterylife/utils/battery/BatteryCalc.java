package com.bribebex.batterylife.utils.battery;

import android.content.Context;

import com.bribebex.batterylife.Utils;

public class BatteryCalc {
    /**
     * The current a phone draws asleep, in mA.
     */
    private static final double SLEEP_CURRENT = 20;

    /**
     * [0] is the whole hours of sleep left on the charge that level/scale of the design capacity
     * holds.
     */
    public static Integer[] getBatteryRemainTime(Context context, int level, int scale, int mode) {
        double charge = Utils.getBatteryCapacity(context) * level / scale;
        return new Integer[]{(int) (charge / SLEEP_CURRENT)};
    }
}
