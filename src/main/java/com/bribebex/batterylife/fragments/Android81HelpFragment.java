/*
 * Shows three step images for a battery optimization help screen and a button that opens the
 * system list of battery optimization exemptions. BaseFragment inflates the layout named by
 * getLayoutID and sets view and mainActivity in onCreateView, so installID and installView, run
 * from onViewCreated, can look up widgets and load images. Tapping the button also calls
 * ShowHelp.setOptOut with true before leaving for Settings.
 */
package com.bribebex.batterylife.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.utils.ShowHelp;

import java.util.Objects;

public class Android81HelpFragment extends BaseFragment {
    private AppCompatImageView mImageViewBack, img_step1, img_step2, img_step3;
    private Button mButtonGotoSetting;
    private boolean iGivePermission;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // installID must run first, because installView dereferences every field it fills.
        installID();

        installView();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_help_android_8_1;
    }

    private void installID(){
        img_step1 = view.findViewById(R.id.image_step_one);
        img_step2 = view.findViewById(R.id.image_step_two);
        img_step3 = view.findViewById(R.id.image_step_three);
        mImageViewBack = view.findViewById(R.id.image_back);
        mButtonGotoSetting = view.findViewById(R.id.button_goto_setting);
    }

    private void installView(){
        // Glide loads each drawable asynchronously and ties the request to the activity's
        // lifecycle, not to this fragment's.
        Glide.with(mainActivity).load(R.drawable.android81_1).into(img_step1);
        Glide.with(mainActivity).load(R.drawable.android81_2).into(img_step2);
        Glide.with(mainActivity).load(R.drawable.android81_3).into(img_step3);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        mButtonGotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iGivePermission = true;
                // requireNonNull makes a detached fragment fail here with an exception instead of
                // passing null on.
                ShowHelp.setOptOut(Objects.requireNonNull(getContext()), true);

                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            // NEW_TASK lets the Settings screen start as a task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
