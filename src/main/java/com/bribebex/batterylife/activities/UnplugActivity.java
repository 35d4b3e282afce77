/*
 * Shows a battery health screen built from the stored charge history. On creation it opens ad
 * units, averages the history into a score and then either fills the progress bar, wear level,
 * state label and background, or shows a tip when the score is not above zero. The close button
 * runs a full-screen ad first, and its callback sets the flag that lets onBackPressed finish the
 * screen.
 */
package com.bribebex.batterylife.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribebex.batterylife.App;
import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;
import com.bribebex.batterylife.data.HistoryDB;

public class UnplugActivity extends AppCompatActivity {

    private TextView mTextViewTip, mTextViewWearLevel, mTextViewState;
    private ProgressBar mProgressBarScore;
    private RelativeLayout mRelativeLayoutParent, mRelativeLayoutProgressScore;
    private ImageView mImageViewClose;
    private HistoryDB mHistoryDB;
    /**
     * Average history score, where 1000 gives 0% wear; zero or below means there is nothing to
     * show.
     */
    private int mScore;
    /**
     * Set only in the close button's ad callback, and read by onBackPressed.
     */
    private boolean iBack;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unplug);
        App.getApp().sendTrackerScreen(getClass().getSimpleName());

        MyAdmobController.showAdsBannerLarge(this);
        MyAdmobController.adsInterstitial(this,null);

        mHistoryDB = new HistoryDB(this);
        // History rows are formatted, turned into results and averaged before the views are looked
        // up, because every branch below depends on the score.
        mScore = Utils.getAverage(Utils.getResult(Utils.formatList(mHistoryDB.getAllHistory())));

        mProgressBarScore = findViewById(R.id.progress_score);
        mTextViewWearLevel = findViewById(R.id.text_wearLevel);
        mTextViewState = findViewById(R.id.text_state_battery);
        mTextViewTip = findViewById(R.id.text_value_show_not_score);
        mImageViewClose = findViewById(R.id.image_back);
        mRelativeLayoutParent = findViewById(R.id.relative_parent);
        mRelativeLayoutProgressScore = findViewById(R.id.relative_progress_score);

        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing waits for this ad flow to call back, so the screen stays open until
                // then.
                MyAdmobController.showAdsFullBeforeDoAction(UnplugActivity.this, new Callback() {
                    @Override
                    public void callBack(Object o, int i) {
                        // Must be set before onBackPressed, which does nothing while this flag is
                        // false.
                        iBack = true;
                        onBackPressed();
                    }
                });

            }
        });

        if (mScore > 0) {
            mProgressBarScore.setProgress(mScore);

            // Wear is the distance from 1000 in tenths of a percent, kept in a double so the
            // division keeps its fraction: a score of 825 gives 175, then 17.5, shown as ":
            // 17.5%".
            double wearLevel = 1000 - mScore;
            wearLevel = wearLevel / 10;
            mTextViewWearLevel.setText(": " + (float) wearLevel + "%");

            mTextViewTip.setVisibility(View.INVISIBLE);
            mRelativeLayoutProgressScore.setVisibility(View.VISIBLE);

            // Each bound is an inclusive upper limit: 1..200 almost dead, 201..300 very bad,
            // 301..550 bad, 551..750 average, 751..950 good, 951 and up perfect; for example 750
            // is AVERAGE and 751 is GOOD.
            if (mScore < 201) {
                mTextViewState.setText("ALMOST DEAD");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_almost_dead));
            } else if (mScore < 301) {
                mTextViewState.setText("VERY BAD");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_very_bad));
            } else if (mScore < 551) {
                mTextViewState.setText("BAD");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_bad));
            } else if (mScore < 751) {
                mTextViewState.setText("AVERAGE");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_average));
            } else if (mScore < 951) {
                mTextViewState.setText("GOOD");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_good));
            } else {
                mTextViewState.setText("PERFECT");
                mRelativeLayoutParent.setBackground(getResources().getDrawable(R.drawable.bg_perfect));
            }
        } else {
            // With no positive score the progress area is hidden and the tip is shown in its
            // place.
            mTextViewTip.setVisibility(View.VISIBLE);
            mRelativeLayoutProgressScore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Back only closes the screen once the close button has run its ad flow.
    @Override
    public void onBackPressed() {
        if (iBack) {
            // finishAndRemoveTask needs Lollipop, so older devices fall back to a plain finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }
}
