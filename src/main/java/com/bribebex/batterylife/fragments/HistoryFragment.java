/*
 * Shows the device name, Android version, an average score and a list of stored history entries
 * read from HistoryDB. onViewCreated opens the database, binds widgets, registers a
 * ChargingReceiver for battery-change broadcasts with this fragment as its finish listener, and
 * binds data once. When the receiver reports true through iFinishListener, bindData reloads the
 * history and redraws. The receiver stays registered from onViewCreated until onDestroyView.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.adapters.HistoryAdapter;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.History;
import com.bribebex.batterylife.interfaces.OnFinishListener;
import com.bribebex.batterylife.receivers.ChargingReceiver;

import java.util.List;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, OnFinishListener {
    private IntentFilter mFilter;
    private ChargingReceiver mReceiver;
    private HistoryDB mHistoryDB;
    private TextView mTextViewAverageScore, mTextViewDeviceName, mTextViewAndroidVersion, mTextViewScore, mTextViewNoData;
    /**
     * Average in tenths of a percent; bindData divides it by 10 for display.
     */
    public int mScore;
    private List<History> mHistories;
    private ImageView mImageViewBack, mImageViewCoverProgress;
    private ProgressBar mProgressBarScore;
    private RecyclerView mRecyclerView;
    private HistoryAdapter mHistoryAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHistoryDB = new HistoryDB(getActivity());
        initView();
        mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new ChargingReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
        // registering. Registration uses the Application context and is paired with the unregister
        // in onDestroyView.
        App.getApp().registerReceiver(mReceiver, mFilter);
        mReceiver.setOnFinishListener(this);
        mImageViewBack.setOnClickListener(this);
        bindData();
        // Build values are fixed for the device, so they are set once here rather than in
        // bindData.
        mTextViewDeviceName.setText((Build.MANUFACTURER + " " + Build.MODEL).toUpperCase());
        mTextViewAndroidVersion.setText("Android " + Build.VERSION.RELEASE);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_history;
    }

    @SuppressLint("SetTextI18n")
    private void bindData() {
        // formatList is applied to the database rows here and again when building the adapter, so
        // the adapter receives formatList of an already formatted list.
        mHistories = Utils.formatList(mHistoryDB.getAllHistory());
        // Only a non-empty history touches the widgets; an empty one leaves their visibility and
        // text as they were.
        if (mHistories.size() > 0) {
            mScore = Utils.getAverage(Utils.getResult(mHistories));
            mImageViewCoverProgress.setVisibility(View.VISIBLE);
            mTextViewAverageScore.setVisibility(View.VISIBLE);
            mProgressBarScore.setVisibility(View.VISIBLE);
            mTextViewScore.setVisibility(View.VISIBLE);
            mTextViewNoData.setVisibility(View.INVISIBLE);
            // Example: mScore 875 shows "Average Score: 87.5%"; the float cast keeps the tenth.
            mTextViewAverageScore.setText("Average Score: " + (float) mScore / 10 + "%");
            // The bar takes an int, so integer division drops the tenth: 875 sets progress 87.
            mProgressBarScore.setProgress(mScore / 10);
            mTextViewScore.setText((float) mScore / 10 + "%");
            mHistoryAdapter = new HistoryAdapter(Utils.formatList(mHistories), mainActivity);
            // Each rebind builds a new adapter instead of updating the old one.
            mRecyclerView.setAdapter(mHistoryAdapter);
        }
    }

    private void initView() {
        mTextViewAverageScore = view.findViewById(R.id.text_average_score);
        mTextViewDeviceName = view.findViewById(R.id.text_device_name);
        mTextViewAndroidVersion = view.findViewById(R.id.text_android_version);
        mTextViewScore = view.findViewById(R.id.text_score);
        mTextViewNoData = view.findViewById(R.id.text_no_data);
        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewCoverProgress = view.findViewById(R.id.image_cover_progress);
        mProgressBarScore = view.findViewById(R.id.progress_score);
        mRecyclerView = view.findViewById(R.id.recycler_history);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                mainActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void iFinishListener(boolean b) {
        if (b) {
            bindData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same Application context as the register call; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        App.getApp().unregisterReceiver(mReceiver);
    }
}
