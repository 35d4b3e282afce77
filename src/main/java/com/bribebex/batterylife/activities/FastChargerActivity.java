/*
 * Shows a rocket animation for five seconds, then swaps to a finished state with a done button and
 * an ad area. On creation it also saves the screen brightness, screen timeout and Bluetooth state
 * to the "SysState" preferences, turns Bluetooth off and, where system settings may be written,
 * lowers brightness and timeout. The delayed runnable built in onCreate drives the view swap and
 * is cancelled in onDestroy. The done button shows a full-screen ad, sets iBack and then calls
 * onBackPressed, which only closes the screen once iBack is true.
 */
package com.bribebex.batterylife.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;

public class FastChargerActivity extends AppCompatActivity {
    private ImageView mGifImageView, mImageViewDone, mImageViewCir;
    private Button mButton;
    private LinearLayout mLinearLayoutAds;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * iBack starts false and is set only in the done button's ad callback, so it decides whether
     * onBackPressed closes the screen.
     */
    private boolean iRun, iBack;
    private TextView mTextViewEnable, mTextViewFastChargerEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_charger);
        App.getApp().sendTrackerScreen(this.getClass().getSimpleName());

        MyAdmobController.showAdsBannerLarge(this);
        MyAdmobController.adsInterstitial(this, null);

        mGifImageView = findViewById(R.id.gif_fast_charger);
        Glide.with(this).load(R.drawable.rocket).into(mGifImageView);
        mImageViewDone = findViewById(R.id.image_fast_charger_done);
        mImageViewCir = findViewById(R.id.image_cover_gif_fast);
        mButton = findViewById(R.id.button_done);
        mLinearLayoutAds = findViewById(R.id.linear_ads);
        mTextViewEnable = findViewById(R.id.text_enable);
        mTextViewFastChargerEnabled = findViewById(R.id.text_fast_charger_enabled);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_fast_charger);
        mImageViewCir.startAnimation(animation);

        mHandler = new Handler();
        // Hides the rocket, the enable text and the spinning cover, and shows the done image,
        // button, ad area and enabled text; the animation is cleared before hiding so the cover
        // does not keep running while invisible.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mGifImageView.setVisibility(View.INVISIBLE);
                mTextViewEnable.setVisibility(View.INVISIBLE);
                mImageViewCir.clearAnimation();
                mImageViewCir.setVisibility(View.INVISIBLE);
                mImageViewDone.setVisibility(View.VISIBLE);
                mButton.setVisibility(View.VISIBLE);
                mLinearLayoutAds.setVisibility(View.VISIBLE);
                mTextViewFastChargerEnabled.setVisibility(View.VISIBLE);
            }
        };
        // The swap happens 5000 ms after onCreate; the same runnable reference is needed later so
        // onDestroy can cancel it.
        mHandler.postDelayed(mRunnable, 5000);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(FastChargerActivity.this, new Callback() {
                    @Override
                    public void callBack(Object object, int action) {
                        // The flag must be set before onBackPressed is called, or that call does
                        // nothing and the screen stays open.
                        iBack = true;
                        onBackPressed();
                    }
                });

            }
        });
        // Store the current brightness, screen timeout and Bluetooth state
        SharedPreferences.Editor editor = getSharedPreferences("SysState", MODE_PRIVATE).edit();
        // A missing brightness value is stored as 0, while a missing timeout throws, so the
        // "timeout" key is simply not written.
        editor.putInt("bright", Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        try {
            editor.putInt("timeout", Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // A device without Bluetooth has no default adapter; its state is stored as off.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            editor.putBoolean("bluetooth", true);
        } else {
            editor.putBoolean("bluetooth", false);
        }
        // apply writes in the background, and it runs before Bluetooth is disabled and fastCharger
        // changes settings, so the stored values are those from before this screen.
        editor.apply();

        BluetoothAdapter mBlueTooth = BluetoothAdapter.getDefaultAdapter();
        if (mBlueTooth != null && mBlueTooth.isEnabled()) {
            // Bluetooth is only disabled when it was on, matching the true stored in "bluetooth"
            // above.
            mBlueTooth.disable();
        }

        // From Android M on, writing system settings needs a user grant; when it is not yet
        // granted, a grant is requested and fastCharger does not run during this onCreate, leaving
        // brightness and timeout unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.checkIfSystemWritable(this)) {
                Utils.grantSystemWritePermission(this);
            } else {
                fastCharger();
            }
        } else {
            fastCharger();
        }

    }

    private void fastCharger() {
        // Brightness uses the 0 to 255 scale, so 100 is about 39% of full; the timeout is in
        // milliseconds, so 15000 turns the screen off after 15 seconds.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending view swap if the activity is destroyed within the first five
        // seconds.
        mHandler.removeCallbacks(mRunnable);
    }

    // Back only closes the screen once the done button has been pressed
    @Override
    public void onBackPressed() {
        // Until the done button has been used, back presses are ignored because the superclass
        // method is never called.
        if (iBack) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the task is also removed from the recent apps list; older
                // versions just finish the activity.
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }
}
