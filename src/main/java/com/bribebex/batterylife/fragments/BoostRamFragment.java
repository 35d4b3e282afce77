/*
 * Runs a RAM scan and clean through RAMBooster, plays an animation for five seconds, then reports
 * the boosted and available memory; Done kills the background processes of installed apps and
 * leaves. onViewCreated binds widgets, starts the scan, schedules the result screen on a Handler
 * and builds the package list, in that order. The scan listener stores the scanned RAM and starts
 * a clean whose listener records the gain, and the delayed runnable shows whatever values have
 * arrived by the time it fires. onDestroyView removes the pending runnable so it does not run
 * against views that are gone.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.ram.speed.booster.RAMBooster;
import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BoostRamFragment extends BaseFragment {
    private AppCompatImageView mGifImageViewBoostRam, mImageViewBack, mImageViewDone;
    private RAMBooster mRamBooster;
    private long mTotalRam, mAvailableRam, mBoostedRam;
    private Handler mHandler;
    private Runnable mRunnable;
    private AppCompatTextView mTextViewRamClean, mTextViewRamSpace, mTextViewValueOptimize;
    private Button mButtonDone;
    private List<String> listAppPackage;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The GIF keeps playing until the delayed runnable hides it.
        Glide.with(mainActivity).asGif().load(R.drawable.boost_ram).into(mGifImageViewBoostRam);

        installBoostRAM();

        installView();

        setupList();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_boost_ram;
    }

    private void initView() {
        mGifImageViewBoostRam = view.findViewById(R.id.gif_boost_ram);
        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewDone = view.findViewById(R.id.image_boost_done);
        mTextViewRamClean = view.findViewById(R.id.text_ram_clean);
        mTextViewRamSpace = view.findViewById(R.id.text_ram_space);
        mTextViewValueOptimize = view.findViewById(R.id.text_value_optimize);
        mButtonDone = view.findViewById(R.id.button_done);
    }

    private boolean isAppIsInBackground(Context context, String packageName) {
        // Starts true and only a foreground match clears it, so a package with no running process
        // counts as background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above KITKAT_WATCH (API 20), a package is foreground when it appears in the package list
        // of any running process marked IMPORTANCE_FOREGROUND; below it, the top activity of the
        // frontmost task decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(packageName)) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) returns just the frontmost task, so only its top activity is
            // compared.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(packageName)) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }


    private void installBoostRAM() {
        mRamBooster = new RAMBooster(getActivity());
        mRamBooster.setDebug(true);
        mRamBooster.startScan(true);
        mRamBooster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> listRunningProcess) {
                mTotalRam = totalRam;
                mAvailableRam = availableRam;
                // Cleaning starts as soon as the scan finishes, before Done is tapped. The RAM it
                // frees is the available RAM it leaves less the available RAM the scan read.
                mRamBooster.setCleanListener(new CleanListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onFinished(long availableRam, long totalRam) {
                        // Example: 1200 available after the scan and 1500 after cleaning gives
                        // 300; if available memory fell instead, max clamps the gain to 0.
                        mBoostedRam = Math.max(0, availableRam - mAvailableRam);
                        // Replaces the scanned value, so the result screen shows the post-clean
                        // available RAM.
                        mAvailableRam = availableRam;
                    }
                });
                mRamBooster.startClean();
            }
        });
    }

    private void installView() {
        // Handler() binds to the calling thread's Looper, here the main thread, so the runnable
        // may touch views.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                mButtonDone.setVisibility(View.VISIBLE);
                mGifImageViewBoostRam.setVisibility(View.INVISIBLE);
                Glide.with(mainActivity).load(R.drawable.ic_done).into(mImageViewDone);
                mImageViewDone.setVisibility(View.VISIBLE);
                mTextViewRamClean.setVisibility(View.VISIBLE);
                mTextViewRamSpace.setVisibility(View.VISIBLE);
                mTextViewValueOptimize.setVisibility(View.INVISIBLE);
                // abs only flips the sign of a negative reading; the number is printed as
                // RAMBooster delivered it, with an MB suffix.
                mTextViewRamSpace.setText("RAM Space: " + Math.abs(mAvailableRam) + "MB");
                // Shows 0 if the clean has not finished within the five seconds, since mBoostedRam
                // starts at its default of 0.
                mTextViewRamClean.setText("Boosted RAM: " + mBoostedRam + "MB");
            }
        };
        // Delay in milliseconds before the result screen replaces the animation.
        mHandler.postDelayed(mRunnable, 5000);

        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All of Done's work runs inside the callback passed to showAdsFullBeforeDoAction,
                // so it happens only when MyAdmobController invokes that callback.
                MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                    @Override
                    public void callBack(Object object, int code) {
                        mButtonDone.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_onclick));
                        if (mRamBooster != null) {
                            mRamBooster.setCleanListener(new CleanListener() {
                                @Override
                                public void onStarted() {
                                }

                                @Override
                                public void onFinished(long availableRam, long totalRam) {
                                    mTotalRam = totalRam;
                                    mAvailableRam = availableRam;
                                    mRamBooster = null;
                                }
                            });
                        }
                        // Every installed package other than this app that isAppIsInBackground
                        // reports as background is passed to killBackgroundProcesses; the list
                        // comes from setupList.
                        for (String packageNameTemp : listAppPackage) {
                            if (!packageNameTemp.equals(mainActivity.getPackageName())
                                    && isAppIsInBackground(mainActivity, packageNameTemp)) {
                                ActivityManager am = (ActivityManager) mainActivity.getApplication()
                                        .getSystemService(Context.ACTIVITY_SERVICE);
                                // getSystemService can return null, in which case the package is
                                // skipped.
                                if (am != null) {
                                    am.killBackgroundProcesses(packageNameTemp);
                                }
                            }
                        }

                        // Pops this fragment off the back stack, returning to the previous screen;
                        // requireNonNull throws if the fragment is already detached.
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                    }
                });
            }
        });

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mRunnable);
    }

    private void setupList() {
        // Collects the package name of each application getInstalledApplications returns;
        // GET_META_DATA only adds meta-data that is never read here.
        listAppPackage = new ArrayList<>();
        List<ApplicationInfo> applicationPackages = mainActivity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : applicationPackages) {
            listAppPackage.add(packageInfo.packageName);
        }
    }
}
