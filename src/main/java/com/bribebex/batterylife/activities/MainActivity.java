/*
 * Main battery screen. A sticky battery broadcast drives the charge state, temperature, current,
 * voltage and level wave, and also an issue counter that is saved in preferences and drives a
 * sliding banner. A wear score averaged from the history database sets the wear bar, the tip and
 * the list of estimated runtimes. Three scan tasks run at creation and fill the junk groups, which
 * JunkCleanFragment shares. A handler collects their finish messages on the main thread. The
 * onCreate order matters: views, handler and groups must exist before setData starts the scans,
 * and the runtime list must exist before the receiver is registered.
 */
package com.bribebex.batterylife.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapProgressBar;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.ram.speed.booster.RAMBooster;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;
import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.adapters.RuntimeAdapter;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.DeviceInfo;
import com.bribebex.batterylife.entity.History;
import com.bribebex.batterylife.entity.JunkGroup;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.entity.RuntimeModel;
import com.bribebex.batterylife.fragments.Android81HelpFragment;
import com.bribebex.batterylife.fragments.BoostRamFragment;
import com.bribebex.batterylife.fragments.DeviceDetailFragment;
import com.bribebex.batterylife.fragments.DeviceFragment;
import com.bribebex.batterylife.fragments.HistoryFragment;
import com.bribebex.batterylife.fragments.JunkCleanFragment;
import com.bribebex.batterylife.fragments.OptimizeFragment;
import com.bribebex.batterylife.fragments.RawDataFragment;
import com.bribebex.batterylife.fragments.RuntimeFragment;
import com.bribebex.batterylife.fragments.SSHelpFragment;
import com.bribebex.batterylife.fragments.WearLevelFragment;
import com.bribebex.batterylife.fragments.XiaomiHelpFragment;
import com.bribebex.batterylife.interfaces.IScanCallback;
import com.bribebex.batterylife.services.ChargingService;
import com.bribebex.batterylife.task.OverallScanTask;
import com.bribebex.batterylife.task.ProcessScanTask;
import com.bribebex.batterylife.task.SysCacheScanTask;
import com.bribebex.batterylife.utils.ShowHelp;
import com.bribebex.batterylife.utils.battery.BatteryCalc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Acts as its own drawer-item listener and click listener. The same instance also serves as the
 * host that fragments call back into, through getJunkGroups, isScanning, onJunkCleaned and the
 * show methods.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    // Message codes exchanged between the scan/clean tasks and the handler
    private static final int MSG_SYS_CACHE_SCAN_BEGIN = 4097;
    /**
     * The handler only needs these codes to be distinct. Begin and progress codes are received but
     * ignored. Only the finished codes set flags.
     */
    private static final int MSG_SYS_CACHE_SCAN_PROGRESS = 4098;
    private static final int MSG_SYS_CACHE_SCAN_FINISHED = 4099;
    private static final int MSG_PROCESS_SCAN_BEGIN = 4113;
    private static final int MSG_PROCESS_SCAN_PROGRESS = 4114;
    private static final int MSG_PROCESS_SCAN_FINISHED = 4115;
    private static final int MSG_OVERALL_SCAN_BEGIN = 4129;
    private static final int MSG_OVERALL_SCAN_PROGRESS = 4130;
    private static final int MSG_OVERALL_SCAN_FINISHED = 4131;
    /**
     * Clean codes are posted together by onJunkCleaned. The clean step in checkCleanFinish acts
     * only after all three have been handled.
     */
    private static final int MSG_SYS_CACHE_CLEAN_FINISHED = 4352;
    private static final int MSG_PROCESS_CLEAN_FINISHED = 4353;
    private static final int MSG_OVERALL_CLEAN_FINISHED = 4354;

    /**
     * Running issue count, kept in preferences under VALUE_NUMBER_ISSUE. Each battery broadcast
     * adds the elapsed milliseconds since the timer's last timestamp, divided by 10. It is reset
     * to zero when an optimize run starts.
     */
    int issueCount;
    /**
     * iFirst is set true in onCreate so that the first broadcast replaces the in-memory count with
     * the stored one.
     */
    private boolean iDone,iFirst;
    /**
     * Static so that other screens can read the last reported level. It holds EXTRA_LEVEL as
     * delivered, with 0 when the extra is missing.
     */
    public static int mBatteryLevel;
    /**
     * Average wear score, computed once in onCreate and not refreshed later. bindData uses it as a
     * per-mille multiplier only when it is positive.
     */
    private int mScoreRun;
    /**
     * Package names of every installed application, filled in setData. They are handed to
     * OptimizeTask, which skips this app's own package.
     */
    private List<String> listAppPackage;
    private AppCompatTextView mTextViewTemp,mTextViewAmpere,mTextViewVoltage, mTextViewWearLevel;
    private BootstrapProgressBar mProgressBarWearLevel;
    private WaveLoadingView mWaveLoadingViewBattery;
    private boolean iCharge ;
    /**
     * Fixed 0.995 scale factor applied to every runtime estimate in bindData.
     */
    private static float mIncreaPercentOriginal = 0.995f;
    private RelativeLayout mRelativeLayoutSpace;
    private float temp, voltage;
    /**
     * Number of battery broadcasts handled so far. Its value before the increment decides which UI
     * refreshes run.
     */
    private int broadcastCount = 0;
    private AppCompatImageView mImageViewCharge, mImageViewNonCharge;
    private AppCompatImageView mGifImageViewState;
    private FrameLayout mFrameLayoutBg;
    private AppCompatTextView mTextViewIssue, mTextViewOptimize, mTextViewTip;
    private Button mButtonGivePermission;
    /**
     * Used together with nameDevice by showHelp to pick the help screen for this manufacturer and
     * Android level.
     */
    private int intSdk = Build.VERSION.SDK_INT;
    private String nameDevice = Build.MANUFACTURER;
    /**
     * Intent for ChargingService. It is built and started once per activity instance in onCreate.
     */
    private Intent mIntent;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Switch optimizeSwitch, reportSwitch;


    /**
     * Runs on the main thread for every ACTION_BATTERY_CHANGED. The first call comes right after
     * registration, because that broadcast is sticky.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onReceive(Context ctxt, Intent intent) {
            // A missing status extra gives -1, which counts as not charging, as do full and
            // discharging.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            iCharge = status == BatteryManager.BATTERY_STATUS_CHARGING;
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, hence the division by 10.0 when
            // shown. For example, 312 is shown as 31.2 °C.
            temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // EXTRA_VOLTAGE is in millivolts. For example, 4200 is shown as 4.2 V.
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            BatteryManager mBatteryManager = (BatteryManager) ctxt.getSystemService(Context.BATTERY_SERVICE);
            if (mBatteryManager != null) {
                // getLongProperty needs API 21, which is why the method carries RequiresApi. amp
                // keeps its previous value if the service is unavailable.
                amp = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            }
            if (iCharge) {
                mImageViewNonCharge.setVisibility(View.INVISIBLE);
                mGifImageViewState.setVisibility(View.VISIBLE);
                mImageViewCharge.setImageResource(R.drawable.charging);
                // While charging, a level below 85 shows the state_hspeed GIF. Any level of 85 or
                // more, including 95 to 100, shows state_cont.
                if (mBatteryLevel < 85) {
                    Glide.with(ctxt).asGif().load(R.drawable.state_hspeed).into(mGifImageViewState);
                } else if (mBatteryLevel < 95) {
                    Glide.with(ctxt).asGif().load(R.drawable.state_cont).into(mGifImageViewState);
                } else {
                    Glide.with(ctxt).asGif().load(R.drawable.state_cont).into(mGifImageViewState);
                }
            } else {
                mGifImageViewState.setVisibility(View.INVISIBLE);
                mImageViewNonCharge.setVisibility(View.VISIBLE);
                mImageViewCharge.setImageResource(R.drawable.non_charging);
            }

            // Milliseconds since the timer last stamped VALUE_SYSTEM. For example, a stamp 5,000
            // ms old adds 500 to issueCount.
            long lastDate = System.currentTimeMillis() - Utils.getValueLong(MainActivity.this, VALUE_SYSTEM);

            int issue = (int) (lastDate / 10);
            issueCount += issue;
            // On the first broadcast the sum just added is discarded. The count is restored from
            // preferences instead, then written straight back.
            if (iFirst) {
                issueCount = (int) Utils.getValueLong(MainActivity.this, VALUE_NUMBER_ISSUE);
                iFirst = false;
            }
            Utils.setValueLong(App.getApp(), VALUE_NUMBER_ISSUE, issueCount);
            if (isCheck) {
                // While the banner is not yet marked as shown and the stored count is above 45,
                // every broadcast replays the slide-up animation. Any branch below that sets
                // iImageAppear stops the replays until OptimizeTask clears the flag.
                if (!iImageAppear) {
                    if (Utils.getValueLong(MainActivity.this, VALUE_NUMBER_ISSUE) > 45) {
                        mFrameLayoutBg.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.translate_bot_to_top));
                    }
                }
                // Thresholds are tested from the highest down, so the first match picks the label.
                // For example, a count of 100 fails the 180 and 130 tests and passes the 90 test,
                // giving "40+". A count of 45 or less leaves the banner and its text unchanged.
                if (issueCount > 180) {
                    iImageAppear = true;
                    mFrameLayoutBg.setVisibility(View.VISIBLE);
                    mTextViewIssue.setText("60+ " + getResources().getString(R.string.power_issue));
                } else if (issueCount > 130) {
                    iImageAppear = true;
                    mFrameLayoutBg.setVisibility(View.VISIBLE);
                    mTextViewIssue.setText("50+ " + getResources().getString(R.string.power_issue));
                } else if (issueCount > 90) {
                    iImageAppear = true;
                    mFrameLayoutBg.setVisibility(View.VISIBLE);
                    mTextViewIssue.setText("40+ " + getResources().getString(R.string.power_issue));
                } else if (issueCount > 70) {
                    iImageAppear = true;
                    mFrameLayoutBg.setVisibility(View.VISIBLE);
                    mTextViewIssue.setText("30+ " + getResources().getString(R.string.power_issue));
                } else if (issueCount > 45) {
                    iImageAppear = true;
                    mFrameLayoutBg.setVisibility(View.VISIBLE);
                    mTextViewIssue.setText("20+ " + getResources().getString(R.string.power_issue));
                }
            }
            // Both counter checks see the value from before this broadcast. The first broadcast
            // (broadcastCount == 0) always binds data and readings. After that, the readings
            // refresh on every tenth broadcast and the runtime rows on every 300th.
            if (broadcastCount % 300 == 0) {
                bindData();
            }
            if (broadcastCount % 10 == 0) {
                mTextViewTemp.setText((temp / 10.0) + " °C");
                mTextViewAmpere.setText(Utils.formatAmp(amp, Math.abs(amp)) + " mA");
                mTextViewVoltage.setText((voltage / 1000.0) + " V");
                // setProgress re-reads the whole history table, so the wear bar and tip refresh at
                // the same rate as the readings.
                setProgress();
                mWaveLoadingViewBattery.setProgressValue(mBatteryLevel);
                mWaveLoadingViewBattery.setCenterTitle(mBatteryLevel + "%");
            }
            broadcastCount++;

        }
    };
    private IntentFilter mFilter;
    /**
     * Background timer that stamps the current time under VALUE_SYSTEM every 20 seconds. It is
     * cancelled in onDestroy.
     */
    private Timer mTimer;
    private boolean iRun;
    private long amp;
    private RecyclerView rcvRuntime;

    /**
     * Runtime rows rebuilt by bindData. It is created in setupListRunTime and must exist before
     * the first broadcast.
     */
    private ArrayList<RuntimeModel> arrayList;
    private RuntimeAdapter adapter;
    /**
     * Source of the history entries whose averaged score sets the wear bar.
     */
    private HistoryDB mHistoryDB;
    private List<History> mHistories;
    private int mScore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App.getApp().sendTrackerScreen(getClass().getSimpleName());
        mHistoryDB = new HistoryDB(this);
        // The runtime multiplier is taken from the history present at creation. Entries added
        // later only affect the wear bar, through setProgress.
        mScoreRun = Utils.getAverage(Utils.getResult(Utils.formatList(new HistoryDB(MainActivity.this).getAllHistory())));
        if (mIntent == null) {
            mIntent = new Intent(this, ChargingService.class);
            // From API 26, a started service must go through startForegroundService and then call
            // startForeground within the platform's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mIntent);
            } else {
                startService(mIntent);
            }
        }
        MyAdmobController.showAdsBanner(this);
        MyAdmobController.adsInterstitial(this, null);
        // Both flags must be set before the receiver is registered, because the first broadcast
        // reads them.
        iFirst = true;
        isCheck = true;
        // Order matters. installView needs the drawer found by installID. setData needs
        // listAppPackage and the views from initView, the handler from initHandler, and the groups
        // from resetState.
        installID();
        installView();
        initView();
        initHandler();
        resetState();
        initEvent();
        initRamBooster();
        setData();
        setupListRunTime();


        // The runtime list must be set up before this registration, since the immediate sticky
        // delivery calls bindData.
        mFilter = new
                IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    private AppCompatImageView img_menu;

    private void installID() {
        img_menu = findViewById(R.id.img_menu);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
    }

    /**
     * The two switches are the action views of their menu items. They are set from preferences
     * before their listeners are attached, so the initial state is not written back.
     */
    private void installView() {
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // These casts assume the menu layout gives both items a Switch as their action view.
        optimizeSwitch = (Switch) navigationView.getMenu().findItem(R.id.nav_optimize).getActionView();
        reportSwitch = (Switch) navigationView.getMenu().findItem(R.id.nav_report).getActionView();

        reportSwitch.setChecked(Utils.iReport(this));
        optimizeSwitch.setChecked(Utils.iFastCharger(this));
                optimizeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setFastCharger(MainActivity.this,isChecked);
            }
        });
        reportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setReport(MainActivity.this,isChecked);
            }
        });
    }

    public boolean isExit= false;
    @Override
    public void onBackPressed() {

        // Back first closes an open drawer, then pops any added fragment. Only on an empty stack
        // does it ask for a second press.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }  else if(count >0) {
            super.onBackPressed();
        } else {
            // A second press while isExit is still true, that is within 3 seconds of the toast,
            // finishes the activity.
            if(isExit){
                finish();
                return;
            }

            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            isExit= true;
            // The handler is created on the main thread, so the reset runs there after 3,000 ms.
            // After that, the next press shows the toast again.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit=false;
                }
            },3000);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Home reuses the back logic. With the drawer open this only closes it.
            onBackPressed();
        } else if (id == R.id.nav_wear_level) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showWearLevelFragment();
                }
            });
        } else if (id == R.id.nav_runtime) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showRuntimeFragment();
                }
            });
        } else if (id == R.id.nav_raw) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showRawDataFragment();
                }
            });
        } else if (id == R.id.nav_wear_level_history) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showHistoryFragment();
                }
            });
        } else if (id == R.id.nav_device) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showDeviceFragment();
                }
            });
        } else if (id == R.id.nav_clear) {
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showJunkCleanFragment();
                }
            });
        }else if(id == R.id.nav_boost){
            drawer.closeDrawer(Gravity.START);
            MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
                @Override
                public void callBack(Object o, int i) {
                    showBoostRAMFragment();
                }
            });
        } else if (id == R.id.nav_optimize) {
            optimizeSwitch.setChecked(!optimizeSwitch.isChecked());
        } else if (id == R.id.nav_report) {
            reportSwitch.setChecked(!reportSwitch.isChecked());
        } else if (id == R.id.nav_rate) {
            Utils.openChPlay(this);
        } else if (id == R.id.nav_share) {
            Utils.shareApp(this);
        }

        return true;
    }

    private RAMBooster mRamBooster;
    /**
     * Cleaning starts as soon as the scan listener reports finished. The available and total sizes
     * and the process list it reports are not used here.
     */
    private void initRamBooster(){
        mRamBooster = new RAMBooster(this);
        mRamBooster.setDebug(true);
        mRamBooster.startScan(true);
        mRamBooster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(long availableSize, long totalSize, List<ProcessInfo> listItems) {
                mRamBooster.startClean();
            }
        });
    }


    /**
     * The three scans are started here only while mIsScanning is false, and the flag is set first.
     * checkScanFinish clears it once all three have finished.
     */
    private void setData() {
        for (ApplicationInfo packageInfo : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            listAppPackage.add(packageInfo.packageName);
        }
        if (!mIsScanning) {
            mIsScanning = true;
            startScan();
        }
        // Once the help has been shown, the permission button stays hidden.
        if (ShowHelp.isShow(this)) {
            mButtonGivePermission.setVisibility(View.GONE);
        }
        setProgress();
        mTimer = new Timer();
        // The first stamp comes 20 seconds after creation, and stamps repeat every 20 seconds.
        // They run on the timer's own thread and touch only preferences.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Utils.setValueLong(MainActivity.this, VALUE_SYSTEM, System.currentTimeMillis());
            }
        }, 20000, 20000);
    }

    @SuppressLint("SetTextI18n")
    private void setProgress() {
        mHistories = Utils.formatList(mHistoryDB.getAllHistory());
        if (mHistories.size() > 0) {
            mScore = Utils.getAverage(Utils.getResult(mHistories));
            mTextViewWearLevel.setText((float)( (1000 - mScore)/10.0) + "%");
            mProgressBarWearLevel.setProgress(mScore);
            if (mScore < 201) {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
                mTextViewTip.setText(getResources().getString(R.string.tip_almost_dead));
            } else if (mScore < 301) {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
                mTextViewTip.setText(getResources().getString(R.string.tip_very_bad));
            } else if (mScore < 551) {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                mTextViewTip.setText(getResources().getString(R.string.tip_bad));
            } else if (mScore < 751) {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                mTextViewTip.setText(getResources().getString(R.string.tip_average));
            } else if (mScore < 951) {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
                mTextViewTip.setText(getResources().getString(R.string.tip_good));
            } else {
                mProgressBarWearLevel.setBootstrapBrand(DefaultBootstrapBrand.SUCCESS);
                mTextViewTip.setText(getResources().getString(R.string.tip_perfect));
            }
        } else {
            mTextViewWearLevel.setText("Unknown");
            mProgressBarWearLevel.setProgress(mProgressBarWearLevel.getMaxProgress());
        }
    }

    /**
     * Returns false only when the package appears among the packages of a process at foreground
     * importance on API 21 and up. Below that, it returns false only when the package owns the top
     * activity of the most recent task. Otherwise the package counts as in the background.
     */
    private boolean isAppIsInBackground(Context context, String mPackage) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            assert am != null;
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(mPackage)) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            assert am != null;
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(mPackage)) isInBackground = false;
        }

        return isInBackground;
    }

    /**
     * Preference keys. VALUE_SYSTEM holds the timer's last timestamp and VALUE_NUMBER_ISSUE holds
     * the saved issue count.
     */
    private String VALUE_SYSTEM = "system", VALUE_NUMBER_ISSUE = "issue";
    private boolean iImageAppear;

    /**
     * One finished flag per scan task and one per clean message. checkScanFinish and
     * checkCleanFinish each require all three of their kind.
     */
    private boolean mIsSysCacheScanFinish = false;
    private boolean mIsSysCacheCleanFinish = false;
    private boolean mIsProcessScanFinish = false;
    private boolean mIsProcessCleanFinish = false;
    private boolean mIsOverallScanFinish = false;
    private boolean mIsOverallCleanFinish = false;
    private boolean mIsScanning = false;
    private boolean isCheck;
    private Handler handler;
    /**
     * Junk groups keyed by kind: 0 processes, 1 system cache, 2 APK files, 3 temporary files and 4
     * log files. The map is shared with JunkCleanFragment through getJunkGroups.
     */
    private HashMap<Integer, JunkGroup> mJunkGroups = null;

    @SuppressLint("UseSparseArrays")
    private void resetState() {
        mIsScanning = false;
        mIsSysCacheScanFinish = false;
        mIsSysCacheCleanFinish = false;
        mIsProcessScanFinish = false;
        mIsProcessCleanFinish = false;
        mJunkGroups = new HashMap<>();

        JunkGroup tmpGroup = new JunkGroup();
        tmpGroup.mName = getString(R.string.cache_clean);
        tmpGroup.mChildren = new ArrayList<>();
        mJunkGroups.put(1, tmpGroup);

        tmpGroup = new JunkGroup();
        tmpGroup.mName = getString(R.string.process_clean);
        tmpGroup.mChildren = new ArrayList<>();
        mJunkGroups.put(0, tmpGroup);

        tmpGroup = new JunkGroup();
        tmpGroup.mName = getString(R.string.apk_clean);
        tmpGroup.mChildren = new ArrayList<>();
        mJunkGroups.put(2, tmpGroup);

        tmpGroup = new JunkGroup();
        tmpGroup.mName = getString(R.string.tmp_clean);
        tmpGroup.mChildren = new ArrayList<>();
        mJunkGroups.put(3, tmpGroup);

        tmpGroup = new JunkGroup();
        tmpGroup.mName = getString(R.string.log_clean);
        tmpGroup.mChildren = new ArrayList<>();
        mJunkGroups.put(4, tmpGroup);
    }


    @SuppressLint("HandlerLeak")
    private void initHandler() {

        // Created in onCreate, so its messages are handled on the main thread. Whatever thread the
        // scan callbacks run on, the flag updates and completion checks happen here, one message
        // at a time.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SYS_CACHE_SCAN_BEGIN:
                    case MSG_SYS_CACHE_SCAN_PROGRESS:
                        break;
                    case MSG_SYS_CACHE_SCAN_FINISHED:
                        mIsSysCacheScanFinish = true;
                        checkScanFinish();
                        break;
                    case MSG_PROCESS_SCAN_BEGIN:
                    case MSG_PROCESS_SCAN_PROGRESS:
                        break;
                    case MSG_PROCESS_SCAN_FINISHED:
                        mIsProcessScanFinish = true;
                        checkScanFinish();
                        break;
                    case MSG_OVERALL_SCAN_BEGIN:
                    case MSG_OVERALL_SCAN_PROGRESS:
                        break;
                    case MSG_OVERALL_SCAN_FINISHED:
                        mIsOverallScanFinish = true;
                        checkScanFinish();
                        break;
                    case MSG_SYS_CACHE_CLEAN_FINISHED: {
                        mIsSysCacheCleanFinish = true;
                        checkCleanFinish();
                        // The "hanged" value is read but has no effect on state.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            bundle.getBoolean("hanged",
                                    false);
                        }
                        break;
                    }
                    case MSG_PROCESS_CLEAN_FINISHED:
                        mIsProcessCleanFinish = true;
                        checkCleanFinish();
                        break;
                    case MSG_OVERALL_CLEAN_FINISHED:
                        mIsOverallCleanFinish = true;
                        checkCleanFinish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void checkScanFinish() {
        // Acts only once all three scans have reported finished. Each later scan-finished message
        // would repeat the flattening.
        if (mIsProcessScanFinish && mIsSysCacheScanFinish && mIsOverallScanFinish) {
            mIsScanning = false;

            // Flatten the cache group so nested entries sit next to their parent
            JunkGroup junkGroup = mJunkGroups.get(1);
            if (junkGroup != null) {
                ArrayList<JunkInfo> junks = junkGroup.mChildren;
                junkGroup.mChildren = new ArrayList<>();
                for (JunkInfo junk : junks) {
                    junkGroup.mChildren.add(junk);
                    if (junk.mChildren != null) {
                        junkGroup.mChildren.addAll(junk.mChildren);
                    }
                }
            }
            // The clean screen is told to show totals only if it is currently attached under its
            // class-name tag.
            Fragment cleanFragment = getSupportFragmentManager().findFragmentByTag(JunkCleanFragment.class.getName());
            if (cleanFragment != null) {
                ((JunkCleanFragment) cleanFragment).showTotal();
            }
        }
    }

    /**
     * Returns the live map, not a copy. Changes made by the fragment or by later scans are visible
     * on both sides.
     */
    public HashMap<Integer, JunkGroup> getJunkGroups() {
        return mJunkGroups;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * Called by JunkCleanFragment once it has cleaned what the scans found.
     */
    public void onJunkCleaned() {
        // The three messages are queued in this order on the handler. When the last one is
        // handled, all three flags are set and checkCleanFinish clears the groups.
        handler.obtainMessage(MSG_PROCESS_CLEAN_FINISHED).sendToTarget();
        handler.obtainMessage(MSG_SYS_CACHE_CLEAN_FINISHED).sendToTarget();
        handler.obtainMessage(MSG_OVERALL_CLEAN_FINISHED).sendToTarget();
    }

    private void checkCleanFinish() {
        if (mIsProcessCleanFinish && mIsSysCacheCleanFinish && mIsOverallCleanFinish) {
            // After this the child lists are null, so the groups must be rebuilt with resetState
            // before any scan adds to them again.
            for (JunkGroup grp : mJunkGroups.values()) {
                grp.mSize = 0;
                grp.mChildren = null;
            }
        }
    }

    /**
     * Starts the process, system-cache and overall scans. Each one adds its results to mJunkGroups
     * in its finish callback and then posts its finished code, which lets checkScanFinish complete
     * once all three have reported.
     */
    private void startScan() {
        new ProcessScanTask(new IScanCallback() {
            @Override
            public void onBegin() {
                handler.obtainMessage(MSG_PROCESS_SCAN_BEGIN).sendToTarget();

            }

            @Override
            public void onProgress(JunkInfo info) {
                Message msg = handler.obtainMessage(MSG_PROCESS_SCAN_PROGRESS);
                msg.obj = info;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junks) {
                // If anything here throws, the exception is dropped and no finished message is
                // sent. checkScanFinish then never sees all three flags and mIsScanning stays
                // true.
                try {
                    JunkGroup group = mJunkGroups.get(0);
                    if (group == null) {
                        return;
                    }
                    group.mChildren.addAll(junks);
                    for (JunkInfo junk : junks) {
                        // The group size is the sum of each found process's mSize, added to any
                        // size already in the group.
                        group.mSize += junk.mSize;
                    }
                    handler.obtainMessage(MSG_PROCESS_SCAN_FINISHED).sendToTarget();
                } catch (Exception e) {
                }
            }
        }).execute();
        new SysCacheScanTask(new IScanCallback() {
            @Override
            public void onBegin() {
                handler.obtainMessage(MSG_SYS_CACHE_SCAN_BEGIN).sendToTarget();
            }

            @Override
            public void onProgress(JunkInfo info) {
                Message msg = handler.obtainMessage(MSG_SYS_CACHE_SCAN_PROGRESS);
                msg.obj = info;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junks) {
                JunkGroup group = mJunkGroups.get(1);
                if (group == null) {
                    return;
                }
                group.mChildren.addAll(junks);
                // Sorts by JunkInfo's natural order and then reverses, so the cache list runs from
                // the last in that order to the first.
                Collections.sort(group.mChildren);
                Collections.reverse(group.mChildren);
                for (JunkInfo junk : junks) {
                    group.mSize += junk.mSize;
                }
                handler.obtainMessage(MSG_SYS_CACHE_SCAN_FINISHED).sendToTarget();
            }
        }).execute();//scan system caches
        new OverallScanTask(new IScanCallback() {
            @Override
            public void onBegin() {
                handler.obtainMessage(MSG_OVERALL_SCAN_BEGIN).sendToTarget();
            }

            @Override
            public void onProgress(JunkInfo info) {
                Message msg = handler.obtainMessage(MSG_OVERALL_SCAN_PROGRESS);
                msg.obj = info;
                msg.sendToTarget();
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junks) {
                int type;
                for (JunkInfo junk : junks) {
                    // Each result is classified by the extension of its first child's path, so
                    // every result needs at least one child. For example, a path ending in ".apk"
                    // goes to group 2, ".tmp" or ".temp" to group 3, ".log" to group 4, and any
                    // other to group 0.
                    String filePath = junk.mChildren.get(0).mPath;
                    if (filePath.endsWith(".apk"))
                        type = 2;
                    else if (filePath.endsWith(".log"))
                        type = 4;
                    else if (filePath.endsWith(".tmp") || filePath.endsWith(".temp"))
                        type = 3;
                    else
                        type = 0;
                    JunkGroup rubbishGroup = mJunkGroups.get(type);
                    if (rubbishGroup != null) {
                        // Only the children are added, not the wrapping entry, while the group
                        // size grows by the wrapper's mSize.
                        rubbishGroup.mChildren.addAll(junk.mChildren);
                    }
                    if (rubbishGroup != null) {
                        rubbishGroup.mSize += junk.mSize;
                    }
                }
                handler.obtainMessage(MSG_OVERALL_SCAN_FINISHED).sendToTarget();
            }
        }).execute();
    }


    private void initView() {
        // listAppPackage is created here, so setData must come after initView.
        listAppPackage = new ArrayList<>();
        mImageViewCharge = findViewById(R.id.image_charge);
        mImageViewNonCharge = findViewById(R.id.image_non_charge);
        mFrameLayoutBg = findViewById(R.id.frame_bg);
        mButtonGivePermission = findViewById(R.id.button_give_permission);
        mTextViewOptimize = findViewById(R.id.text_optimize);
        mTextViewIssue = findViewById(R.id.text_issue);
        mTextViewTemp = findViewById(R.id.text_temperature);
        mTextViewVoltage = findViewById(R.id.text_voltage);
        mTextViewWearLevel = findViewById(R.id.text_wear_level);
        mTextViewAmpere = findViewById(R.id.text_ampere);
        mTextViewTip = findViewById(R.id.text_tip);
        mProgressBarWearLevel = findViewById(R.id.progress_wear_level);
        mWaveLoadingViewBattery = findViewById(R.id.wave_view_battery);
        mGifImageViewState = findViewById(R.id.gif_image_state);
    }

    @SuppressLint("StaticFieldLeak")
    class OptimizeTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showOptimizeFragment();
            mTextViewIssue.setText("");
            mFrameLayoutBg.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.translate_bot_to_top));
            mFrameLayoutBg.setVisibility(View.GONE);
            iImageAppear = false;
        }

        @Override
        protected Void doInBackground(String... strings) {
            for (String s : strings) {
                if (!s.equals(getPackageName())) {
                    if (isAppIsInBackground(MainActivity.this, s)) {
                        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES
                        // permission.
                        mActivityManager.killBackgroundProcesses(s);
                    }
                }
            }
            return null;
        }
    }

    private void initEvent() {
        mTextViewOptimize.setOnClickListener(this);
        mTextViewIssue.setOnClickListener(this);
        mButtonGivePermission.setOnClickListener(this);
    }

    /**
     * The estimate is the first value from BatteryCalc, times 0.995, times 62.8, and, when
     * mScoreRun is positive, times mScoreRun / 1000. For example, a first value of 10 with
     * mScoreRun 800 gives about 499.9, which is truncated to 499. The list is cleared first so
     * that each refresh replaces the rows rather than adding to them.
     */
    private void bindData() {
        arrayList.clear();

        if(mScoreRun > 0) {
            initTimeRemaining((int) (BatteryCalc.getBatteryRemainTime(this, mBatteryLevel, 100, 0)[0] * mIncreaPercentOriginal * 62.8f * mScoreRun / 1000));
        } else {

            initTimeRemaining((int) (BatteryCalc.getBatteryRemainTime(this, mBatteryLevel, 100, 0)[0] * mIncreaPercentOriginal * 62.8f));
        }
    }

    private void setupListRunTime() {

        rcvRuntime = findViewById(R.id.rcvRuntime);
        arrayList = new ArrayList<>();
    }

    /**
     * i is treated as minutes. Sleep gets the full value and each other activity a fixed fraction,
     * each truncated to whole minutes. For example, i = 600 gives Phone Call 81, shown as "1h
     * 21m", and Record Video 64, shown as "1h 04m". A new adapter is set on every call.
     */
    private void initTimeRemaining(int i) {
        arrayList.add(new RuntimeModel(R.drawable.ic_sleep, "Sleep", convertminutes(i)));
        arrayList.add(new RuntimeModel(R.drawable.ic_calling, "Phone Call", convertminutes((int) (i * 0.135f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_internet, "Browsing", convertminutes((int) (i * 0.1595f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_film, "Moving", convertminutes((int) (i * 0.1302f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_music, "Music", convertminutes((int) (i * 0.1597f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_game, "2D Game", convertminutes((int) (i * 0.12512f))));
        arrayList.add(new RuntimeModel(R.drawable.ic_game, "3D Game", convertminutes((int) (i * 0.11065))));
        arrayList.add(new RuntimeModel(R.drawable.ic_readbook, "Read Book", convertminutes((int) (i * 0.1775))));
        arrayList.add(new RuntimeModel(R.drawable.ic_gps, "Use GPS", convertminutes((int) (i * 0.16596))));
        arrayList.add(new RuntimeModel(R.drawable.ic_camera, "Take Photo", convertminutes((int) (i * 0.1335))));
        arrayList.add(new RuntimeModel(R.drawable.ic_video, "Record Video", convertminutes((int) (i * 0.1081f))));
        adapter = new RuntimeAdapter(arrayList, this);
        rcvRuntime.setLayoutManager(new LinearLayoutManager(this));
        rcvRuntime.setAdapter(adapter);
        rcvRuntime.setNestedScrollingEnabled(false);
    }

    private String convertminutes(int i) {
        // Whole hours, then minutes padded to two digits. For example, 125 becomes "2h 05m" and 0
        // becomes "0h 00m".
        return i / 60 + "h " + String.format("%02d", i % 60) + "m";
    }

    public void showOptimizeFragment() {
        // The fragment is looked up by its class-name tag and added only if absent, so repeated
        // taps never stack a second copy. The other show methods below follow the same pattern.
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(OptimizeFragment.class.getName());
        if(fragment == null){
            this.addFragment(new OptimizeFragment(), OptimizeFragment.class.getName(), OptimizeFragment.class.getName());
        }
    }

    public void showJunkCleanFragment() {
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(JunkCleanFragment.class.getName());
        if(fragment == null){
            this.addFragment(new JunkCleanFragment(), JunkCleanFragment.class.getName(), JunkCleanFragment.class.getName());
        }
    }


    public void showDeviceFragment(){
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(DeviceFragment.class.getName());
        if(fragment == null){
            this.addFragment(new DeviceFragment(), DeviceFragment.class.getName(), DeviceFragment.class.getName());
        }
    }

    public void showDetailFragment(List<DeviceInfo> infos, String dtype){
        // If a detail screen is already present, nothing is added and the new infos and dtype are
        // ignored.
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getName());
        if(fragment == null){
            this.addFragment(DeviceDetailFragment.newInstance(infos, dtype), DeviceDetailFragment.class.getName(), DeviceDetailFragment.class.getName());
        }
    }

    private void showRuntimeFragment() {
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(RuntimeFragment.class.getName());
        if(fragment == null){
            // The runtime screen receives the level from the most recent battery broadcast.
            this.addFragment(RuntimeFragment.newInstance(mBatteryLevel), RuntimeFragment.class.getName(), RuntimeFragment.class.getName());
        }
    }

    public void showHelp() {

        // Xiaomi and Samsung devices get their own help screens. Other makers above API 26 get the
        // Android81 screen. A Huawei device at API 26 or lower is marked opted out and sent to the
        // system battery-optimization settings. Any other maker at that level gets nothing. Unlike
        // the other show methods, these screens are added without checking for an existing copy.
        if (nameDevice.toUpperCase().equals("XIAOMI")) {
            this.addFragment(new XiaomiHelpFragment() , XiaomiHelpFragment.class.getName(), XiaomiHelpFragment.class.getName());

        } else if (nameDevice.toUpperCase().equals("SAMSUNG")) {
            this.addFragment(SSHelpFragment.getInstance(intSdk, nameDevice) , SSHelpFragment.class.getName(), SSHelpFragment.class.getName());
        } else {
            if (intSdk > Build.VERSION_CODES.O) {
                this.addFragment(new Android81HelpFragment() , Android81HelpFragment.class.getName(), Android81HelpFragment.class.getName());
            } else {
                if (nameDevice.toUpperCase().equalsIgnoreCase("HUAWEI")) {
                    ShowHelp.setOptOut(this, true);
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    public void showRawDataFragment() {
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(RawDataFragment.class.getName());
        if(fragment == null){
            this.addFragment(new RawDataFragment(), RawDataFragment.class.getName(), RawDataFragment.class.getName());
        }
    }
    public void showBoostRAMFragment(){
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(BoostRamFragment.class.getName());
        if(fragment == null){
            this.addFragment(new BoostRamFragment(), BoostRamFragment.class.getName(), BoostRamFragment.class.getName());
        }
    }

    public void showWearLevelFragment(){
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(WearLevelFragment.class.getName());
        if(fragment == null){
            this.addFragment(new WearLevelFragment(), WearLevelFragment.class.getName(), WearLevelFragment.class.getName());
        }
    }

    private void showHistoryFragment() {
        Fragment  fragment =  this.getSupportFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
        if(fragment == null){
            this.addFragment(new HistoryFragment(), HistoryFragment.class.getName(), HistoryFragment.class.getName());
        }
    }



    /**
     * Adds the fragment on top of the drawer layout rather than replacing content, and records it
     * on the back stack so that back pops it. The animations are given in enter, exit, pop-enter
     * and pop-exit order. commitAllowingStateLoss lets the commit go through even after state is
     * saved, for example from an ad callback, at the cost of losing it if the state is restored.
     */
    public void addFragment(@NonNull Fragment fragment, @NonNull String tag,  @NonNull String nameBackStack) {
        getSupportFragmentManager().beginTransaction().addToBackStack(nameBackStack)
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.pop_exit_right, R.anim.pop_exit_left)
                .add(R.id.drawer_layout, fragment, tag)
                .commitAllowingStateLoss();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_give_permission:
                showHelp();
                break;
            case R.id.text_optimize:
                if (!iDone) {
                    // A count of 45 or less only shows the toast. Above that, the count is zeroed
                    // in memory and in preferences before the kill task starts. Later broadcasts
                    // then count up from zero again.
                    if (issueCount <= 45) {
                        Toast.makeText(this, getString(R.string.battery_excellent), Toast.LENGTH_SHORT).show();
                    } else {
                        issueCount = 0;
                        Utils.setValueLong(this, VALUE_NUMBER_ISSUE, issueCount);
                        new OptimizeTask().execute(listAppPackage.toArray(new String[0]));
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is hidden only while the count is below 45. At exactly 45 it keeps whatever
        // state it has.
        if (issueCount < 45) {
            mFrameLayoutBg.setVisibility(View.GONE);
        }
        if (ShowHelp.isShow(this)) {
            mButtonGivePermission.setVisibility(View.GONE);
        }

        // Runs on every resume while the launching intent carries clean=true; the screen is added
        // only when it is not already shown.
        if(getIntent().getBooleanExtra("clean", false)){
            showJunkCleanFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        mTimer.cancel();
        MyAdmobController.removeCallBack();
    }


}
