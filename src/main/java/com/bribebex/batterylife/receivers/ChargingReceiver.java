/*
 * Turns every battery broadcast into listener calls and, while the status is charging, a running
 * wear measurement. Its counters persist across broadcasts in this instance, so the same
 * registered receiver must see them in turn: the first usable current fixes start level and time,
 * later ones update the mean, and the first level above the start stores a History row, resets the
 * counters and notifies the finish listener.
 */
package com.bribebex.batterylife.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.History;
import com.bribebex.batterylife.interfaces.IGetInputPowerListener;
import com.bribebex.batterylife.interfaces.IRawDataListener;
import com.bribebex.batterylife.interfaces.OnBatteryStateListener;
import com.bribebex.batterylife.interfaces.OnFinishListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads each battery broadcast and, while charging, measures the wear level: from the mean
 * charging current and the time the level takes to rise, it estimates the full capacity and
 * stores its share of the design capacity as a History score (0 to 1000).
 */
public class ChargingReceiver extends BroadcastReceiver {
    private OnFinishListener mFinishListener;
    private IRawDataListener mRawDataListener;
    private IGetInputPowerListener mInputPowerListener;
    private OnBatteryStateListener mBatteryStateListener;

    /**
     * mCount is the number of current samples in the mean; 0 means no measurement is under way.
     */
    private int mCount, mStart, mEnd, mLevel;
    private double mAmpAverage;
    private long mStartTime;
    private boolean mCharging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Only the charging status counts, so a full or discharging broadcast pauses the
        // measurement without resetting it.
        mCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        mLevel = level;
        long current = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        if (mRawDataListener != null) {
            mRawDataListener.onBatteryChange(level, voltage, temperature, current);
        }
        if (mBatteryStateListener != null) {
            mBatteryStateListener.chargingState(mCharging);
        }
        if (mCharging) {
            // The absolute value lets milliAmp pick the unit by magnitude while the sign is kept.
            measure(context, level, Utils.milliAmp(current, Math.abs(current)));
        }
    }

    private void measure(Context context, int level, long amp) {
        // Zero or negative current is reported and skipped, leaving any running measurement as it
        // was.
        if (amp <= 0) {
            if (mInputPowerListener != null) {
                mInputPowerListener.showWhenNotGetInputPower(true);
            }
            return;
        }
        if (mCount == 0) {
            mStart = level;
            mStartTime = SystemClock.elapsedRealtime();
        }
        mCount++;
        // Running mean without a stored sum: readings 1000 and 1500 give 1000, then 1000 + 500 / 2
        // = 1250.
        mAmpAverage += (amp - mAmpAverage) / mCount;
        mEnd = level;
        // Until the level rises above the start there is no charge gain to divide by.
        if (mEnd <= mStart) {
            return;
        }
        double hours = (SystemClock.elapsedRealtime() - mStartTime) / 3600000.0;
        // Charge added over the level rise, scaled to 100 percent: 1200 mA for 0.025 h while 40
        // rises to 41 gives 1200 * 0.025 * 100 / 1 = 3000 mAh.
        double fullCapacity = mAmpAverage * hours * 100 / (mEnd - mStart);
        double designCapacity = Utils.getBatteryCapacity(context);
        // Ratio to the design capacity in thousandths, held to 1..1000: 3000 of 4000 mAh gives
        // 750.
        int score = (int) Math.max(1, Math.min(1000, fullCapacity / designCapacity * 1000));
        Date now = new Date();
        new HistoryDB(context).addHistory(new History(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(now),
                score, context.getString(state(score)), (int) designCapacity));
        // With mCount back at 0 the next charging sample starts a fresh measurement with a new
        // start time.
        setmCount(0);
        setmStart(0);
        setmEnd(0);
        setmAmpAverage(0);
        if (mFinishListener != null) {
            mFinishListener.iFinishListener(true);
        }
    }

    /**
     * The state word of a score, in the screens' bands.
     */
    private static int state(int score) {
        // Bands by upper bound: 750 is still average, 751 is good, and 951 or more is perfect.
        if (score < 201) {
            return R.string.state_almost_dead;
        } else if (score < 301) {
            return R.string.state_very_bad;
        } else if (score < 551) {
            return R.string.state_bad;
        } else if (score < 751) {
            return R.string.state_average;
        } else if (score < 951) {
            return R.string.state_good;
        }
        return R.string.state_perfect;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    public void setRawDataListener(IRawDataListener listener) {
        mRawDataListener = listener;
    }

    public void setInputPowerListener(IGetInputPowerListener listener) {
        mInputPowerListener = listener;
    }

    public void setBatteryStateListener(OnBatteryStateListener listener) {
        mBatteryStateListener = listener;
    }

    public void setmCount(int count) {
        mCount = count;
    }

    public void setmStart(int start) {
        mStart = start;
    }

    public void setmEnd(int end) {
        mEnd = end;
    }

    public void setmAmpAverage(double ampAverage) {
        mAmpAverage = ampAverage;
    }

    public boolean isCharging() {
        return mCharging;
    }

    public int getLevel() {
        return mLevel;
    }
}
