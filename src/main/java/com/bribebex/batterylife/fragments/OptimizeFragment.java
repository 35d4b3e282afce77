/*
 * Plays a scripted optimization animation and then shows a completion screen. After the views are
 * looked up, a one-second accelerating animator drives the progress wheel from 0 to 100. Its end
 * listener starts a linear one-second animator that continues from 100 to 360. When that finishes,
 * the in-progress text and layout are hidden and the done image and button are shown. A frame
 * animation runs on the optimize image alongside, and pressing done passes through the ad
 * controller's callback before navigating back.
 */
package com.bribebex.batterylife.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.adsense.Callback;
import com.bribebex.batterylife.adsense.MyAdmobController;
import com.bribebex.batterylife.view.ProgressWheel;

/**
 * Every view field below is assigned by initView, so each is usable only after onViewCreated has
 * run it.
 */
public class OptimizeFragment extends BaseFragment {
    private TextView mTextViewOptimize;
    private ProgressWheel mProgressWheel;
    private ImageView mImageViewOptimize;
    private RelativeLayout mRelativeLayoutOptimize;
    private ImageView mImageViewDone;
    private Button mButtonDone;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_optimize;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because the animators and the click listener below all dereference
        // these fields.
        initView();
        // Clears the wheel so a recreated view starts its animation from an empty state.
        mProgressWheel.resetCount();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The cast to int truncates. The accelerate interpolator makes early values rise
                // slowly, so halfway through the duration the value is about 25.0.
                mProgressWheel.setProgress((int) value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The second phase is offset by 100 so the wheel keeps counting upward, ending at
                // 100 + 260 = 360.
                ValueAnimator secondAnimator = ValueAnimator.ofFloat(0f, 260f);
                secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        mProgressWheel.setProgress(100+(int) value);
                    }
                });
                secondAnimator.setInterpolator(new LinearInterpolator());
                secondAnimator.setDuration(1000);
                secondAnimator.start();
                secondAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Runs only after both phases finish. INVISIBLE hides these views but
                        // keeps their layout space.
                        mTextViewOptimize.setVisibility(View.INVISIBLE);
                        mRelativeLayoutOptimize.setVisibility(View.INVISIBLE);
                        mImageViewDone.setVisibility(View.VISIBLE);
                        mButtonDone.setVisibility(View.VISIBLE);
                    }
                });
                secondAnimator.setInterpolator(new LinearInterpolator());
                secondAnimator.setDuration(1000);
                secondAnimator.start();
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
        mImageViewOptimize.setBackgroundResource(R.drawable.animation_optimize);
        // The cast holds only while animation_optimize is an animation-list drawable; otherwise it
        // throws ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) mImageViewOptimize.getBackground();
        animation.start();
        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back happens inside the callback, so the screen stays until the ad
                // controller invokes it. The callback's object and id arguments are ignored.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        mainActivity.onBackPressed();
                    }
                });
            }
        });
    }

    private void initView() {
        // Looks up ids in the inflated root; an id missing from the layout yields null, which
        // fails later when the field is used.
        mTextViewOptimize = view.findViewById(R.id.text_optimize);
        mProgressWheel = view.findViewById(R.id.progress_optimize);
        mImageViewOptimize = view.findViewById(R.id.image_optimize);
        mImageViewDone = view.findViewById(R.id.image_done);
        mRelativeLayoutOptimize = view.findViewById(R.id.relative_optimize);
        mButtonDone = view.findViewById(R.id.button_done);
    }

}
