/*
 * Shows a splash image and preloads an interstitial ad, then after a four-second delay shows a
 * full-screen ad and, from its callback, opens MainActivity and closes itself. onDestroy cancels
 * the pending runnable so nothing fires after the splash is gone.
 */
package com.bribebex.batterylife.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;

public class SplashScreenActivity extends AppCompatActivity {
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    private Runnable runnable;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen);
        AppCompatImageView appCompatImageView = findViewById(R.id.img_Splash);
        Glide.with(this).load(R.drawable.splashscreen).into(appCompatImageView);
        App.getApp().sendTrackerScreen(this.getClass().getSimpleName());

        MyAdmobController.adsInterstitial(this, null);
        MyAdmobController.removeCallBack();
        intent();
    }

    private void intent() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                MyAdmobController.showAdsFullBeforeDoAction(SplashScreenActivity.this, new Callback() {
                    @Override
                    public void callBack(Object object, int action) {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        // Finishing removes the splash from the back stack, so back from
                        // MainActivity does not return here.
                        finish();
                    }
                });
            }
        };
        // The delay is the literal 4000 ms.
        handler.postDelayed(runnable, 4000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the splash is destroyed within those four seconds, this stops the ad and the
        // MainActivity launch from happening afterwards.
        handler.removeCallbacks(runnable);
    }


}
