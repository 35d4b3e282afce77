/*
 * Shows a battery wear level screen built from stored history and runs a timed charging test
 * through a ChargingReceiver. On view creation it loads history, averages it into mScore, and uses
 * that score to drive the progress bar, the wear percentage, the status and tip texts and a color
 * theme. It then registers the receiver for battery-changed broadcasts. The start button works
 * inside a full-screen ad callback: it resets the receiver's counters, then starts or stops the
 * test, but only while charging and only once ShowHelp.isShow passes; otherwise it offers help.
 * The receiver reports back through three listeners: finish, no input power and charging state.
 * iStart records whether a test is running, and clickStart and clickStop apply their view changes
 * 100 ms after being called.
 */
package com.bribebex.batterylife.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.History;
import com.bribebex.batterylife.interfaces.IGetInputPowerListener;
import com.bribebex.batterylife.interfaces.OnBatteryStateListener;
import com.bribebex.batterylife.interfaces.OnFinishListener;
import com.bribebex.batterylife.receivers.ChargingReceiver;
import com.bribebex.batterylife.utils.ShowHelp;

import java.util.List;

public class WearLevelFragment extends BaseFragment implements OnFinishListener, IGetInputPowerListener, OnBatteryStateListener,
        View.OnClickListener {


    private static final String TAG = "cuong";
    private ImageView mImageViewBack;
    private ProgressBar mProgressBarScore;
    private TextView mTextViewWearLevel, mTextViewStatus, mTextViewTip;
    private ImageView mImageViewCoverProgress;
    private Chronometer mChronometer;
    private Button mButtonStart;
    private Button mButtonGivePermission;
    private HistoryDB mHistoryDB;
    private ImageView mGifImageViewTesting;
    private List<History> mHistories;
    private IntentFilter mFilter;
    private ChargingReceiver mReceiver;
    private int mScore;
    private ImageView mGifImageViewWear;
    /**
     * True from the moment clickStart's posted runnable runs until clickStop's runs; onClick reads
     * it to toggle start and stop, and chargingState reads it to time a test out.
     */
    private boolean iStart;
    private RelativeLayout layoutBar;
    private RelativeLayout mRelativeLayoutParent;
    private LinearLayout mRelativeLayoutPermissionRequire;
    /**
     * Points at the live fragment only between onViewCreated and onDestroyView, where it is set
     * and cleared.
     */
    public static WearLevelFragment instance;
    /**
     * Both values are read once, at construction, and used only by the pre-M check in
     * onViewCreated.
     */
    private String nameDevice = Build.MANUFACTURER;
    private int intSdk = Build.VERSION.SDK_INT;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_wear_level;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHistoryDB = new HistoryDB(mainActivity);
        initView();
        instance = this;

        // Before Android M, any maker except Samsung (compared case-insensitively) is marked opted
        // out up front, the same call hideShowHelp makes, so checkShowHelp below already sees that
        // state.
        if (intSdk < Build.VERSION_CODES.M) {
            if (!nameDevice.toUpperCase().equals("SAMSUNG")) {
                ShowHelp.setOptOut(mainActivity, true);
            }
        }
        // bindData has to run before checkShowHelp, because checkShowHelp reads mHistories and
        // only bindData fills it.
        if (isAdded()) {
            bindData();
            checkShowHelp();
        }
        mHistoryDB = new HistoryDB(getContext());
        mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new ChargingReceiver();
        // Registered here and unregistered in onDestroyView. The three listeners are attached
        // right after, on the same main-thread pass.
        mainActivity.registerReceiver(mReceiver, mFilter);
        // All three callbacks point back at this fragment, so each test event arrives as one of
        // the listener methods at the end of the class.
        mReceiver.setOnFinishListener(this);
        mReceiver.setInputPowerListener(this);
        mReceiver.setBatteryStateListener(this);
        mImageViewBack.setOnClickListener(this);
        mButtonStart.setOnClickListener(this);
        mButtonGivePermission.setOnClickListener(this);
        mRelativeLayoutPermissionRequire.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                mainActivity.onBackPressed();
                break;
            case R.id.button_start:
                // Everything the start button does sits inside the ad helper's callback, so none
                // of it happens until that callback fires.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int pos) {
                        if (ShowHelp.isShow(mainActivity)) {
                            hideShowHelp();
                            mButtonStart.startAnimation(AnimationUtils.loadAnimation(getContext()
                                    , R.anim.bg_onclick));
                            // The counters go to zero on every press, whether it starts or stops a
                            // test, so each new run begins from an empty sample.
                            mReceiver.setmCount(0);
                            mReceiver.setmStart(0);
                            mReceiver.setmEnd(0);
                            mReceiver.setmAmpAverage(0);
                            // While charging, the first press starts the test and the next one
                            // stops it; unplugged, only the reminder dialog appears and nothing
                            // starts.
                            if (mReceiver.isCharging()) {
                                if (!iStart) {
                                    clickStart();
                                } else {
                                    clickStop();
                                }
                            } else {
                                showDialog(getContext(), R.id.button_close, R.layout.dialog_reminder);
                            }
                            // At full charge the test is stopped even on a starting press.
                            // clickStart and clickStop both post with the same 100 ms delay, so
                            // they run in posting order: the stop runs last and iStart ends up
                            // false.
                            if (mReceiver.getLevel() == 100) {
                                showDialog(getContext(), R.id.button_close, R.layout.dialog_reminder);
                                clickStop();
                            }
                        } else {
                            // When the help step is not yet done, this dialog offers to open help
                            // through mainActivity.showHelp instead of running a test.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                            alertDialog.setMessage(getResources().getString(R.string.please));
                            alertDialog.setPositiveButton("Give permission", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    mainActivity.showHelp();
                                }
                            });
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                });
                break;
            case R.id.button_give_permission:
                // ShowHelp is configured before isShow is read, and help opens only while isShow
                // still reports false.
                initHelp();
                if (!ShowHelp.isShow(mainActivity)) {
                    mainActivity.showHelp();
                }
                break;
        }
    }

    /**
     * Every view field is looked up here, so this must run before any method that touches them;
     * Glide plays the two animated drawables into their image views.
     */
    private void initView() {
        mImageViewBack = view.findViewById(R.id.image_back);
        mImageViewCoverProgress = view.findViewById(R.id.image_cover_progress);
        mProgressBarScore = view.findViewById(R.id.progress_score);
        mTextViewWearLevel = view.findViewById(R.id.text_wearLevel);
        mTextViewStatus = view.findViewById(R.id.text_state_battery);
        mTextViewTip = view.findViewById(R.id.text_tip);
        mButtonStart = view.findViewById(R.id.button_start);
        mButtonGivePermission = view.findViewById(R.id.button_give_permission);
        mGifImageViewTesting = view.findViewById(R.id.gif_testing1);
        Glide.with(mainActivity).load(R.drawable.testing).into(mGifImageViewTesting);
        mChronometer = view.findViewById(R.id.chronometer);
        layoutBar = view.findViewById(R.id.layout_Bar);
        mGifImageViewWear = view.findViewById(R.id.gif_testing2);
        Glide.with(mainActivity).load(R.drawable.weargif).into(mGifImageViewWear);
        mRelativeLayoutParent = view.findViewById(R.id.relative_parent);
        mRelativeLayoutPermissionRequire = view.findViewById(R.id.relative_permission_require);
    }

    /**
     * Public because receiver callbacks call it as well as the button. The isAdded guard skips all
     * work if the fragment has left during the 100 ms delay, since resources can't be read then.
     */
    public void clickStop() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isAdded()) {

                    // The tip bands match bindData's: a score of 300 gets the very-bad tip and 301
                    // the bad tip.
                    if (mScore < 201) {
                        mTextViewTip.setText(getResources().getString(R.string.tip_almost_dead));
                    } else if (mScore < 301) {
                        mTextViewTip.setText(getResources().getString(R.string.tip_very_bad));
                    } else if (mScore < 551) {
                        mTextViewTip.setText(getResources().getString(R.string.tip_bad));
                    } else if (mScore < 751) {
                        mTextViewTip.setText(getResources().getString(R.string.tip_average));
                    } else if (mScore < 951) {
                        mTextViewTip.setText(getResources().getString(R.string.tip_good));
                    } else {
                        mTextViewTip.setText(getResources().getString(R.string.tip_perfect));
                    }
                    mChronometer.setVisibility(View.GONE);
                    // mScore stays 0 when no history has ever produced a score, so the testing
                    // animation stays in place of an empty result.
                    if (mScore > 0) {
                        mTextViewStatus.setVisibility(View.VISIBLE);
                        mProgressBarScore.setVisibility(View.VISIBLE);
                        mImageViewCoverProgress.setVisibility(View.VISIBLE);
                        mTextViewTip.setVisibility(View.VISIBLE);
                        mGifImageViewTesting.setVisibility(View.INVISIBLE);
                        mGifImageViewWear.setVisibility(View.GONE);
                        mRelativeLayoutPermissionRequire.setVisibility(View.INVISIBLE);
                    } else {
                        mGifImageViewTesting.setVisibility(View.VISIBLE);
                        mProgressBarScore.setVisibility(View.INVISIBLE);
                        mImageViewCoverProgress.setVisibility(View.INVISIBLE);
                        mTextViewTip.setVisibility(View.VISIBLE);
                    }
                    mButtonStart.setText(getResources().getString(R.string.start));
                    mChronometer.stop();
                    iStart = false;
                }
            }
        }, 100);
    }

    /**
     * Shows the testing views and restarts the chronometer from zero; chargingState measures the
     * test's running time against the base set here.
     */
    private void clickStart() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment left within the 100 ms has no resources to read.
                if (!isAdded()) {
                    return;
                }
                long time = SystemClock.elapsedRealtime();
                mTextViewStatus.setVisibility(View.INVISIBLE);
                mTextViewTip.setVisibility(View.VISIBLE);
                mTextViewTip.setText(getResources().getString(R.string.test_tip));
                mProgressBarScore.setVisibility(View.INVISIBLE);
                mImageViewCoverProgress.setVisibility(View.INVISIBLE);
                mGifImageViewTesting.setVisibility(View.VISIBLE);
                mGifImageViewWear.setVisibility(View.GONE);
                mButtonStart.setText(getResources().getString(R.string.stop));
                mChronometer.setVisibility(View.VISIBLE);
                mChronometer.setBase(time);
                mChronometer.start();
                iStart = true;
            }
        }, 100);
    }

    /**
     * Turns stored history into a score and wear text. The wear is (1000 - score) / 10: a score of
     * 875 gives 125, then 12.5, shown as "Wear Level: 12.5%". The same 875 falls under 951 and
     * gets the good status, tip and colors.
     */
    @SuppressLint("SetTextI18n")
    private void bindData() {
        mHistories = Utils.formatList(mHistoryDB.getAllHistory());
        // With empty history the text reads Unknown and mScore keeps whatever value it already
        // had.
        if (mHistories.size() > 0) {

            mTextViewStatus.setVisibility(View.VISIBLE);
            mProgressBarScore.setVisibility(View.VISIBLE);
            mImageViewCoverProgress.setVisibility(View.VISIBLE);
            mGifImageViewTesting.setVisibility(View.INVISIBLE);
            mGifImageViewWear.setVisibility(View.INVISIBLE);
            mScore = Utils.getAverage(Utils.getResult(mHistories));
            mProgressBarScore.setProgress(mScore);
            double wearLevel = 1000 - mScore;
            wearLevel /= 10;
            mTextViewWearLevel.setText("Wear Level: " + (float) wearLevel + "%");
            // Only the resource lookups are guarded; the progress and wear text above are set
            // either way.
            if (isAdded()) {
                if (mScore < 201) {
                    mTextViewStatus.setText(getResources().getString(R.string.state_almost_dead));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorAlmostDead));
                    mTextViewTip.setText(getResources().getString(R.string.tip_almost_dead));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorAlmostDead));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorAlmostDead));
                } else if (mScore < 301) {
                    mTextViewStatus.setText(getResources().getString(R.string.state_very_bad));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorVeryBad));
                    mTextViewTip.setText(getResources().getString(R.string.tip_very_bad));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorVeryBad));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorVeryBad));
                } else if (mScore < 551) {
                    mTextViewStatus.setText(getResources().getString(R.string.state_bad));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorBad));
                    mTextViewTip.setText(getResources().getString(R.string.tip_bad));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorBad));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorBad));
                } else if (mScore < 751) {
                    mTextViewStatus.setText(getResources().getString(R.string.state_average));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorAverage));
                    mTextViewTip.setText(getResources().getString(R.string.tip_average));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorAverage));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorAverage));
                } else if (mScore < 951) {
                    mTextViewStatus.setText(getResources().getString(R.string.state_good));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorGood));
                    mTextViewTip.setText(getResources().getString(R.string.tip_good));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorGood));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorGood));
                } else {
                    mTextViewStatus.setText(getResources().getString(R.string.state_perfect));
                    mButtonStart.setTextColor(getResources().getColor(R.color.colorPerfect));
                    mTextViewTip.setText(getResources().getString(R.string.tip_perfect));
                    mRelativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.colorPerfect));
                    layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPerfect));
                }
            }

        } else {
            mTextViewWearLevel.setText("Wear Level: Unknown");
            mImageViewCoverProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run before ShowHelp.isShow is read in the give-permission handler, since it configures
     * ShowHelp and runs its onCreate against the activity.
     */
    private void initHelp() {
        ShowHelp.init(new ShowHelp.Config(1, 20));
        ShowHelp.onCreate(mainActivity);
    }


    /**
     * Marks help opted out, then reapplies the view visibility rules so the permission prompt
     * reflects the new state right away.
     */
    private void hideShowHelp() {
        ShowHelp.setOptOut(mainActivity, true);
        checkShowHelp();
    }

    /**
     * The three checks run in order and later ones win. With history present, both animations are
     * hidden even while a test runs. With help done, iStart false and no history, the wear
     * animation shows and the testing one is hidden.
     */
    private void checkShowHelp() {
        if (ShowHelp.isShow(mainActivity)) {
            mRelativeLayoutPermissionRequire.setVisibility(View.INVISIBLE);
            mButtonStart.setVisibility(View.VISIBLE);
            mGifImageViewTesting.setVisibility(View.INVISIBLE);
            mGifImageViewWear.setVisibility(View.VISIBLE);
            mRelativeLayoutPermissionRequire.setVisibility(View.INVISIBLE);

        }
        if (iStart) {
            mGifImageViewWear.setVisibility(View.GONE);
            mGifImageViewTesting.setVisibility(View.VISIBLE);
        }

        if (mHistories.size() > 0) {
            mGifImageViewWear.setVisibility(View.INVISIBLE);
            mGifImageViewTesting.setVisibility(View.INVISIBLE);
            mRelativeLayoutPermissionRequire.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * idButtonClose has to name a view inside idLayout; clicking it dismisses the dialog.
     */
    private void showDialog(Context context, int idButtonClose, int idLayout) {
        final Dialog dialog = new Dialog(context, R.style.Translucent);
        dialog.setContentView(idLayout);
        dialog.findViewById(idButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showWhenNotGetInputPower(boolean isShow) {
        // A false report is ignored; a true one shows the no-power dialog and ends the test.
        if (isShow) {
            showDialog(getContext(), R.id.button_close, R.layout.dialog_not_get_power);
            clickStop();
        }
    }

    /**
     * Undoes the registration made in onViewCreated, so the receiver never calls into a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainActivity.unregisterReceiver(mReceiver);
        instance = null;
    }

    @Override
    public void chargingState(boolean state) {
        // On unplugging, the test stops if help is done; otherwise only the testing animation is
        // hidden.
        if (!state) {
            if (ShowHelp.isShow(App.getApp())) {
                clickStop();
            } else {
                mGifImageViewTesting.setVisibility(View.INVISIBLE);
            }
        } else {
            // The elapsed time is measured from the base that clickStart set. 300000 ms is five
            // minutes, so a test still running after that long while charging is stopped with an
            // error toast.
            long timeElapsed = SystemClock.elapsedRealtime() - mChronometer.getBase();
            if (iStart && timeElapsed >= 300000) {
                clickStop();
                mGifImageViewTesting.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Error estimate, please try later", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void iFinishListener(boolean iFinish) {
        if (iFinish) {
            mScore = Utils.getAverage(Utils.getResult(mHistories));
            clickStop();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindData();

                }
            }, 500);
        }
    }
}
