/*
 * Shows battery health and live battery readings. A health score from the stored history, on a
 * scale where 1000 means 100%, sets the effective full capacity. A ChargingReceiver registered for
 * battery-changed broadcasts feeds level, voltage, temperature and current into the charge
 * readout. onViewCreated computes the score and capacity before any readout is drawn, so the
 * charge readout finds mScore and mMaxCapacity set. onBatteryChange caches each reading, and
 * iFinishListener redraws both panels from that cache. The receiver is registered in onViewCreated
 * and unregistered in onDestroyView, so those two calls must stay paired.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.interfaces.IRawDataListener;
import com.bribebex.batterylife.interfaces.OnFinishListener;
import com.bribebex.batterylife.receivers.ChargingReceiver;

import java.text.DecimalFormat;
import java.util.Objects;

public class RawDataFragment extends BaseFragment implements OnFinishListener, IRawDataListener {

    private ProgressBar mProgressBarBatteryCharge;
    private ProgressBar mProgressBarCapacity;
    private TextView mTextViewBatteryCharge;
    private TextView mTextViewCapacity;
    private TextView mTextViewWearLevel;
    private TextView mTextViewCurrentCharger;
    private TextView mTextViewTemperature;
    private TextView mTextViewVoltage;
    /**
     * Per-mille health score: the average of the processed history, replaced with 1000 by
     * bindDataToCapacity when it is not positive.
     */
    private int mScore;
    /**
     * Effective full capacity in mAh, that is mScore/1000 of the reported capacity; the charge
     * readout divides by it.
     */
    private int mMaxCapacity;
    private IntentFilter mFilter;
    private ChargingReceiver mReceiver;

    /**
     * Last reading from onBatteryChange, kept so iFinishListener can redraw without waiting for a
     * new broadcast.
     */
    private int mExtraLevel;
    private int mVoltage;
    private int mTemperature;
    private long mAmp;
    private int mCapacity;

    private ImageView mImageViewBack;


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_raw_data;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        installID();
        mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new ChargingReceiver();
        // requireNonNull throws at once if the fragment has no activity at this point.
        Objects.requireNonNull(getActivity()).registerReceiver(mReceiver, mFilter);
        mReceiver.setOnFinishListener(this);
        mReceiver.setRawDataListener(this);
        // The score must be set before bindDataToCapacity, which reads it and may reset it.
        mScore = Utils.getAverage(Utils.getResult(Utils.formatList(new HistoryDB(getContext()).getAllHistory())));
        bindDataToCapacity();
    }

    private void installID() {
        mProgressBarBatteryCharge = view.findViewById(R.id.progress_battery_charge);
        mProgressBarCapacity = view.findViewById(R.id.progress_capacity);

        mTextViewBatteryCharge = view.findViewById(R.id.text_battery_charge);
        mTextViewCapacity = view.findViewById(R.id.text_capacity);
        mTextViewWearLevel = view.findViewById(R.id.text_wearLevel);

        mTextViewCurrentCharger = view.findViewById(R.id.text_current_charge);
        mTextViewTemperature = view.findViewById(R.id.text_temperature);
        mTextViewVoltage = view.findViewById(R.id.text_voltage);

        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void bindDataToBatteryCharger(int level, int voltage, int temperature, long amp) {
        if (mScore > 0) {
            // Example: level 60 and mMaxCapacity 3400 give 2040 mAh, and the progress becomes
            // (2040*1000)/3400 = 600.
            int currentCharge = (level * mMaxCapacity) / 100;
            mProgressBarBatteryCharge.setProgress((currentCharge * 1000) / mMaxCapacity);
            mTextViewBatteryCharge.setText(currentCharge + "/" + mMaxCapacity + " mAh - " + level + "%");
            // Wear is 100% minus the score percent, so 850 gives 15.0%. A score of 1000, including
            // the value set when there is no history, leaves the wear text as it was.
            if (mScore < 1000) {
                mTextViewWearLevel.setText(new DecimalFormat("#.0").format(100.0 - mScore / 10.0) + "%");
            }
        }

        mTextViewCurrentCharger.setText(Utils.formatAmp(amp, Math.abs(amp)) + " mA");
        // Voltage is divided by 1000 and temperature by 10, so 4200 shows as 4.2 V and 312 as 31.2
        // °C. These lines update even when mScore is not positive.
        mTextViewVoltage.setText(((double) voltage) / 1000 + " V");
        mTextViewTemperature.setText(((double) temperature) / 10 + " °C");
        Log.e("rawdata1","bindDataToBatteryCharger: ");
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void bindDataToCapacity() {
        if (mScore > 0) {
            mCapacity = (int) Utils.getBatteryCapacity(getContext());
            // Integer math: score 850 and capacity 4000 give 3400 mAh.
            mMaxCapacity = (mScore * mCapacity) / 1000;
            mTextViewCapacity.setText(mMaxCapacity + "/" + mCapacity + " mAh - " + ((double) mScore) / 10 + "%");
            mProgressBarCapacity.setProgress(mScore);
        } else {
            // With no usable history the battery is treated as full health, so mMaxCapacity equals
            // the reported capacity. Later calls then take the first branch, because mScore is now
            // 1000.
            this.mScore = 1000; // 100%
            mCapacity = (int) Utils.getBatteryCapacity(getContext());
            mMaxCapacity = (mScore * mCapacity) / 1000;
            mTextViewCapacity.setText("Unknown");
            mProgressBarCapacity.setProgress(mScore);
        }

        // getResources needs an attached fragment, so the colour choice is skipped when the
        // fragment is not added.
        if(isAdded()){
            // Drawable bands by score are up to 200, 201–300, 301–550, 551–750, 751–950, and above
            // 950; a score of 850 picks the good drawable.
            if (mScore < 201) {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_almost_dead));
            } else if (mScore < 301) {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_very_bad));
            } else if (mScore < 551) {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_bad));
            } else if (mScore < 751) {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_average));
            } else if (mScore < 951) {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_good));
            } else {
                mProgressBarCapacity.setProgressDrawable(getResources().getDrawable(R.drawable.progress_battery_charge_perfect));

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void iFinishListener(boolean isFinish) {
        if (isFinish) {
            // Capacity is recomputed first because the charge readout divides by mMaxCapacity.
            bindDataToCapacity();
            bindDataToBatteryCharger(mExtraLevel,mVoltage,mTemperature,mAmp);
        }
    }

    @Override
    public void onBatteryChange(int level, int voltage, int temperature, long current_now) {
        mExtraLevel = level;
        mVoltage = voltage;
        mTemperature = temperature;
        mAmp = current_now;

        bindDataToBatteryCharger(mExtraLevel,mVoltage,mTemperature,mAmp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mainActivity.unregisterReceiver(mReceiver);
    }
}
