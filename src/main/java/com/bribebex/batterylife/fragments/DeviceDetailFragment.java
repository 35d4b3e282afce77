/*
 * Shows a titled list of DeviceInfo rows in a RecyclerView. newInstance packs the rows and title
 * into the arguments Bundle, and onViewCreated reads them back with requireArguments, sets the
 * title and hands the list to a DeviceAdapter laid out vertically. The back image returns through
 * the host activity's back handling.
 */
package com.bribebex.batterylife.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.adapters.DeviceAdapter;
import com.bribebex.batterylife.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private List<DeviceInfo> mDeviceInfos;
    private TextView mTextViewTitle;
    private String mTitle;
    private DeviceAdapter adapter;
    private ImageView mImageViewBack;

    /**
     * The list and title are kept in the arguments Bundle, so a fragment that the system recreates
     * shows them again.
     */
    public static DeviceDetailFragment newInstance(List<DeviceInfo> listInfo, String title) {
        Bundle args = new Bundle();
        // Copying into an ArrayList gives putSerializable a Serializable container whatever List
        // the caller passed; the DeviceInfo elements themselves must also be Serializable.
        args.putSerializable("infos", new ArrayList<>(listInfo));
        args.putString("title", title);
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // installID runs before the title and list are set because it fills the view fields they
        // use.
        installID();
        // The unchecked cast matches the ArrayList stored by newInstance; requireArguments throws
        // if the fragment was created without arguments.
        mDeviceInfos = (List<DeviceInfo>) requireArguments().getSerializable("infos");
        mTitle = requireArguments().getString("title");
        // Reads the title given to newInstance.
        mTextViewTitle.setText(mTitle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The adapter receives the list exactly as newInstance stored it.
        adapter = new DeviceAdapter(mDeviceInfos, mainActivity);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_device_detail;
    }

    private void installID() {
        mRecyclerView = view.findViewById(R.id.recycler_device_detail);
        mTextViewTitle = view.findViewById(R.id.title_device);
        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
    }
}
