/*
 * Estimates how long the current charge lasts for eleven kinds of use and lists them. bindData
 * takes the first value from BatteryCalc for MainActivity.mBatteryLevel, scales it to minutes of
 * sleep, and reduces it by the history health score when one exists. initTimeRemaining derives the
 * other uses as fixed fractions of that figure and hands the list to RuntimeAdapter. initView must
 * run first, because it creates the list and finds the RecyclerView.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.adapters.RuntimeAdapter;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.RuntimeModel;
import com.bribebex.batterylife.utils.battery.BatteryCalc;

import java.util.ArrayList;

public class RuntimeFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView rcvRuntime;
    private RuntimeAdapter adapter;
    private ArrayList<RuntimeModel> arrayList;

    /**
     * Fixed multiplier applied to every estimate, together with the factor 62.8.
     */
    private static float mIncreaPercentOriginal = 0.995f;
    private int mScore;
    private int mCapacity;

    private ImageView mImageViewBack;
    private MainActivity mainActivity;

    public static RuntimeFragment newInstance(int level) {
        Bundle args = new Bundle();
        RuntimeFragment fragment = new RuntimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_runtime;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Per-mille score from the stored history; a value of 0 or less means there is no usable
        // history.
        mScore = Utils.getAverage(Utils.getResult(Utils.formatList(new HistoryDB(getContext()).getAllHistory())));
        mCapacity = (int) Utils.getBatteryCapacity(getContext());
        bindData();
    }

    private void bindData() {
        if (mScore > 0) {
            // The float product is truncated to whole minutes. A base value of 10 with a score of
            // 800 gives 10*0.995*62.8*800/1000 = 499.9, which becomes 499.
            int remain = (int) (BatteryCalc.getBatteryRemainTime(getContext(), MainActivity.mBatteryLevel, 100, 0)[0].intValue() * mIncreaPercentOriginal * 62.8f * mScore / 1000.0f);
            initTimeRemaining(remain);
        } else {
            // Without a score, the estimate is the same as it would be for a score of 1000.
            int remain = (int) (BatteryCalc.getBatteryRemainTime(getContext(), MainActivity.mBatteryLevel, 100, 0)[0].intValue() * mIncreaPercentOriginal * 62.8f);
            initTimeRemaining(remain);
        }
    }

    private void initView() {
        // This cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        arrayList = new ArrayList<>();
        rcvRuntime = view.findViewById(R.id.rcvRuntime);
        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            this.mainActivity.onBackPressed();
        }
    }

    /**
     * Sleep uses the full estimate, and each other row uses a fraction of it. With remain at 499,
     * Phone Call gets (int)(499*0.135) = 67 minutes, shown as 1h 07m.
     */
    private void initTimeRemaining(int remain) {
        arrayList.add(new RuntimeModel(R.drawable.ic_sleep, "Sleep", convertminutes(remain)));
        arrayList.add(new RuntimeModel(R.drawable.ic_calling, "Phone Call", convertminutes((int) (remain * 0.135f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_internet, "Browsing", convertminutes((int) (remain * 0.1595f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_film, "Moving", convertminutes((int) (remain * 0.1302f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_music, "Music", convertminutes((int) (remain * 0.1597f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_game, "2D Game", convertminutes((int) (remain * 0.12512f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_game, "3D Game", convertminutes((int) (remain * 0.11065))));
        arrayList.add(new RuntimeModel(R.drawable.ic_readbook, "Read Book", convertminutes((int) (remain * 0.1775))));
        arrayList.add(new RuntimeModel(R.drawable.ic_gps, "Use GPS", convertminutes((int) (remain * 0.16596))));
        arrayList.add(new RuntimeModel(R.drawable.ic_camera, "Take Photo", convertminutes((int) (remain * 0.1335))));
        arrayList.add(new RuntimeModel(R.drawable.ic_video, "Record Video", convertminutes((int) (remain * 0.1081f))));

        adapter = new RuntimeAdapter(arrayList, mainActivity);
        rcvRuntime.setLayoutManager(new LinearLayoutManager(mainActivity));
        rcvRuntime.setAdapter(adapter);
        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scroll.
        rcvRuntime.setNestedScrollingEnabled(false);
    }

    @SuppressLint("DefaultLocale")
    private String convertminutes(int totalminutes) {
        // Integer division and remainder split the minutes, and %02d pads to two digits, so 125
        // becomes 2h 05m and 0 becomes 0h 00m.
        int hours = totalminutes / 60;
        int minutes = totalminutes % 60;
        return hours + "h " + String.format("%02d", minutes) + "m";
    }

}
