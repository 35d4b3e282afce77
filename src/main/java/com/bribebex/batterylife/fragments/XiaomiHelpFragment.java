/*
 * Guides the user through two system settings screens opened by KillerManager, showing a step
 * image for each. One button opens power-saving settings and the other opens autostart settings,
 * and each press sets its own flag. Whichever press finds the other flag already set calls
 * ShowHelp.setOptOut, the same opt-out WearLevelFragment sets. The flags are plain fields, so they
 * start false again whenever the fragment is recreated. installID must run before installView,
 * which uses the views it finds.
 */
package com.bribebex.batterylife.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.thelittlefireman.appkillermanager.managers.KillerManager;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.utils.ShowHelp;

public class XiaomiHelpFragment extends BaseFragment {
    private AppCompatImageView img_step1, img_step2;
    private Button mButtonAutoStart, mButtonBatterySaver;
    private AppCompatImageView mImageViewBack;
    /**
     * Both flags must be true before help is marked opted out; the order of the two presses
     * doesn't matter.
     */
    private boolean iBatterySaver,iAutostart;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_help_xiaomi;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        installID();
        installView();

    }

    private void installID() {
        img_step1 = view.findViewById(R.id.img_step1);
        img_step2 = view.findViewById(R.id.img_step2);
        mImageViewBack = view.findViewById(R.id.image_back);
        mButtonAutoStart = view.findViewById(R.id.button_autostart);
        mButtonBatterySaver = view.findViewById(R.id.button_battery_saver);

    }

    private void installView() {
        Glide.with(mainActivity).load(R.drawable.xiaomi1).into(img_step1);
        Glide.with(mainActivity).load(R.drawable.xiaomi2).into(img_step2);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
        mButtonBatterySaver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the check so this press counts, and the settings screen
                // opens whether or not opt-out happened.
                iBatterySaver = true;
                Log.d("cuong", "onClick: ");
                if (iAutostart) {
                    Log.d("cuong", "onClick1: ");
                    ShowHelp.setOptOut(mainActivity, true);
                }

                KillerManager.doActionPowerSaving(mainActivity);
            }
        });
        mButtonAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the battery-saver button: opt-out is set only if that button was
                // already pressed in this fragment's lifetime.
                iAutostart = true;
                Log.d("cuong", "onClick2: ");

                if (iBatterySaver) {
                    Log.d("cuong", "onClick3: ");

                    ShowHelp.setOptOut(mainActivity, true);
                }
                KillerManager.doActionAutoStart(mainActivity);
            }
        });
    }

}
