/*
 * Shows a three-step guide, with pictures and text, for changing a device's power-saving setting,
 * plus a button that opens that setting. getInstance stores the Android version and maker name in
 * the arguments. onViewCreated reads them back before initView finds the views and installView
 * fills them. installView first loads one set of step images with Glide. Then, only when the name
 * is Samsung in any letter case, it swaps in images and text chosen by whether the version is at
 * least Android O.
 */
package com.bribebex.batterylife.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.thelittlefireman.appkillermanager.managers.KillerManager;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.utils.ShowHelp;

import java.util.Objects;

public class SSHelpFragment extends BaseFragment {

    private ImageView mImageViewStepOne;
    private ImageView mImageViewStepTwo;
    private ImageView mImageViewStepThree;

    private TextView mTextViewStepOne;
    private TextView mTextViewStepTwo;
    private TextView mTextViewStepThree;

    private Button mButtonGotoSetting;
    private ImageView mImageViewBack;

    /**
     * Set to true when the settings button is pressed.
     */
    private boolean iGivePermission;

    /**
     * Read from the arguments Bundle that getInstance fills, so a fragment recreated by the system
     * gets them again.
     */
    private int mVersion;
    private String mName;


    public static SSHelpFragment getInstance(int version, String name) {
        Bundle args = new Bundle();
        args.putInt("version", version);
        args.putString("name", name);
        SSHelpFragment fragment = new SSHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_help_ss;

    }

    /**
     * Opens a video by id in the YouTube app through its vnd.youtube scheme. When no activity
     * handles that scheme, it opens the watch page in a browser instead.
     */
    public static void watchYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was built without
        // getInstance's Bundle.
        mVersion = requireArguments().getInt("version");
        mName = requireArguments().getString("name");
        // Views must be found before installView binds images and listeners to them.
        initView();
        installView();
    }

    private void initView() {
        mImageViewStepOne = view.findViewById(R.id.img_step1);
        mImageViewStepTwo = view.findViewById(R.id.img_step2);
        mImageViewStepThree = view.findViewById(R.id.img_step3);
        mImageViewBack = view.findViewById(R.id.image_back);

        mTextViewStepOne = view.findViewById(R.id.text_step_one);
        mTextViewStepTwo = view.findViewById(R.id.text_step_two);
        mTextViewStepThree = view.findViewById(R.id.text_step_three);

        mButtonGotoSetting = view.findViewById(R.id.button_goto_setting);
    }

    private void installView() {
        // Step one
        Glide.with(mainActivity).load(R.drawable.ss5_1).into(mImageViewStepOne);

        // Step two
        Glide.with(mainActivity).load(R.drawable.ss5_2).into(mImageViewStepTwo);

        // Step three
        Glide.with(mainActivity).load(R.drawable.ss5_3).into(mImageViewStepThree);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });

        // The button records the opt-out through ShowHelp before asking KillerManager to open the
        // power-saving screen. requireNonNull throws if the fragment is detached.
        mButtonGotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iGivePermission = true;
                ShowHelp.setOptOut(Objects.requireNonNull(getContext()), true);
                KillerManager.doActionPowerSaving(getContext());
            }
        });

        // toUpperCase makes the match case-insensitive, so both samsung and Samsung qualify, and
        // mName must not be null. Version 26 (O) or later picks the Android 8 images and strings,
        // while 25 or lower picks the older set. Any other maker keeps the Glide images and the
        // layout's own text.
        if (mVersion >= android.os.Build.VERSION_CODES.O && mName.toUpperCase().equals("SAMSUNG")) {
            Utils.setImage(mImageViewStepOne, R.drawable.ss8_1, getContext());
            Utils.setImage(mImageViewStepTwo, R.drawable.ss8_2, getContext());
            Utils.setImage(mImageViewStepThree, R.drawable.ss8_3, getContext());
            mTextViewStepOne.setText(getResources().getString(R.string.step_one_ss_android_8));
            mTextViewStepTwo.setText(getResources().getString(R.string.step_two_ss_android_8));
            mTextViewStepThree.setText(getResources().getString(R.string.step_three_ss_android_8));
        } else if (mVersion < android.os.Build.VERSION_CODES.O && mName.toUpperCase().equals("SAMSUNG")) {
            Utils.setImage(mImageViewStepOne, R.drawable.ss5_1, getContext());
            Utils.setImage(mImageViewStepTwo, R.drawable.ss5_2, getContext());
            Utils.setImage(mImageViewStepThree, R.drawable.ss5_2, getContext());
            mTextViewStepOne.setText(getResources().getString(R.string.step_one_ss));
            mTextViewStepTwo.setText(getResources().getString(R.string.step_two_ss));
            mTextViewStepThree.setText(getResources().getString(R.string.step_three_ss));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
