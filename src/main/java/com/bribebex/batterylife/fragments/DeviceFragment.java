/*
 * Hub screen with five category rows (general, CPU, GPU, memory, storage) and a back image, all
 * sharing one click handler. Each row builds its list through the matching GetListManager call at
 * tap time and asks MainActivity to show it on a detail screen with a fixed title; the back image
 * calls onBackPressed.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.managers.GetListManager;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout general, cpu, gpu, memory, storage;
    private AppCompatImageView back;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        installID();

        installView();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_device;
    }

    private void installID(){
        general = view.findViewById(R.id.layout_general);
        cpu = view.findViewById(R.id.layout_cpu);
        gpu = view.findViewById(R.id.layout_gpu);
        memory = view.findViewById(R.id.layout_memo);
        storage = view.findViewById(R.id.layout_storage);
        back = view.findViewById(R.id.image_back);
    }

    private void installView(){
        general.setOnClickListener(this);
        cpu.setOnClickListener(this);
        gpu.setOnClickListener(this);
        memory.setOnClickListener(this);
        storage.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * NewApi is suppressed for the whole handler, so lint does not check API levels for the
     * GetListManager calls below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id without a case does nothing.
        switch (v.getId()){
            case R.id.layout_general:
                // GetListManager is called again on every tap, so this screen caches no list
                // between visits.
                mainActivity.showDetailFragment(GetListManager.getListGeneralInfo(mainActivity),"General");
                break;
            case R.id.layout_cpu:
                mainActivity.showDetailFragment(GetListManager.getListCpuInfo(mainActivity),"CPU");
                break;
            case R.id.layout_gpu:
                mainActivity.showDetailFragment(GetListManager.getListGpuInfo(mainActivity),"GPU");
                break;
            case R.id.layout_memo:
                mainActivity.showDetailFragment(GetListManager.getListMemoryInfo(mainActivity),"Memory");
                break;
            case R.id.layout_storage:
                mainActivity.showDetailFragment(GetListManager.getListStorageInfo(mainActivity),"Storage");
                break;
            case R.id.image_back:
                mainActivity.onBackPressed();
                break;
        }
    }
}
