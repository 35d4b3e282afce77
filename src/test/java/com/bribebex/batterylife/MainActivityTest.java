package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.fragments.OptimizeFragment;
import com.bribebex.batterylife.fragments.RuntimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.runTasksInPlace();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * J2: a charging broadcast shows temperature, current, voltage and level, and the charging
     * images; a discharging one swaps the images.
     */
    @Test
    public void liveReadings() {
        TestSupport.battery(60, true, 1500000);
        MainActivity activity = TestSupport.main();
        assertEquals("31.5 °C", text(activity, R.id.text_temperature));
        assertEquals("1500 mA", text(activity, R.id.text_ampere));
        assertEquals("4.2 V", text(activity, R.id.text_voltage));
        View wave = activity.findViewById(R.id.wave_view_battery);
        assertEquals(60, (int) ReflectionHelpers.getField(wave, "mProgress"));
        assertEquals("60%", ReflectionHelpers.getField(wave, "mTitle"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_image_state).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_non_charge).getVisibility());

        TestSupport.battery(60, false, -300000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gif_image_state).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_non_charge).getVisibility());
    }

    /**
     * J3: stored history gives the wear level, bar and tip; the runtime rows are scaled by it.
     */
    @Test
    public void homeHealthAndRuntime() {
        TestSupport.history(800, 900);
        TestSupport.battery(60, false, -300000);
        MainActivity activity = TestSupport.main();
        assertEquals("15.0%", text(activity, R.id.text_wear_level));
        assertEquals(activity.getString(R.string.tip_good), text(activity, R.id.text_tip));
        // 1000 mAh at 60 % is 30 h of sleep; 30 x 0.995 x 62.8 x 850 / 1000 = 1593 minutes.
        assertRuntime(activity.findViewById(R.id.rcvRuntime), "26h 33m", "3h 35m");

        // The rows are computed again on every 300th broadcast, from the level it gives.
        for (int i = 0; i < 300; i++) {
            TestSupport.battery(30, false, -300000);
        }
        assertRuntime(activity.findViewById(R.id.rcvRuntime), "13h 16m", "1h 47m");
    }

    /**
     * The first two of the eleven runtime rows: Sleep, and Phone Call at 0.135 of it.
     */
    static void assertRuntime(RecyclerView runtime, String sleep, String call) {
        assertEquals(11, runtime.getAdapter().getItemCount());
        assertEquals("Sleep", ((TextView) runtime.getChildAt(0).findViewById(R.id.tvRuntime)).getText().toString());
        assertEquals(sleep, ((TextView) runtime.getChildAt(0).findViewById(R.id.text_time_record_video)).getText().toString());
        assertEquals("Phone Call", ((TextView) runtime.getChildAt(1).findViewById(R.id.tvRuntime)).getText().toString());
        assertEquals(call, ((TextView) runtime.getChildAt(1).findViewById(R.id.text_time_record_video)).getText().toString());
    }

    static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    static int backStack(MainActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * A main screen started with the given stored issue count, on the sticky battery broadcast
     * sent before (a new broadcast would reach the earlier screens too).
     */
    private static MainActivity withIssues(long issues) {
        Utils.setValueLong(App.getApp(), "issue", issues);
        return TestSupport.main();
    }

    /**
     * J4: a count above 45 shows the banner; Optimize then kills background apps and opens
     * OptimizeFragment, whose Done goes back. At 45 or less it only says the battery is fine.
     */
    @Test
    public void issueBannerAndOptimize() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(App.getApp().getPackageManager()).installPackage(other);
        TestSupport.battery(60, false, -300000);
        MainActivity activity = withIssues(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_bg).getVisibility());
        assertEquals("40+ " + activity.getString(R.string.power_issue), text(activity, R.id.text_issue));

        activity.findViewById(R.id.text_optimize).performClick();
        TestSupport.idle();
        assertEquals(0, Utils.getValueLong(activity, "issue"));
        assertEquals("com.example.other", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(OptimizeFragment.class.getName()));
        TestSupport.idleFor(2500);
        View done = activity.findViewById(R.id.button_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        TestSupport.idle();
        assertEquals(0, backStack(activity));

        activity = withIssues(45);
        activity.findViewById(R.id.text_optimize).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.battery_excellent), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backStack(activity));
    }

    /**
     * The banner's levels: each threshold is exclusive, and 45 or less shows none.
     */
    @Test
    public void issueThresholds() {
        long[] counts = {46, 70, 71, 90, 91, 130, 131, 180, 181};
        String[] labels = {"20+", "20+", "30+", "30+", "40+", "40+", "50+", "50+", "60+"};
        TestSupport.battery(60, false, -300000);
        for (int i = 0; i < counts.length; i++) {
            assertEquals(labels[i] + " " + App.getApp().getString(R.string.power_issue),
                    text(withIssues(counts[i]), R.id.text_issue));
        }
        assertEquals(View.GONE, withIssues(45).findViewById(R.id.frame_bg).getVisibility());
    }

    /**
     * The timer that stamps the time for the issue count ends with its screen.
     */
    @Test
    public void issueTimerEndsWithTheScreen() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());
        controller.pause().stop().destroy();
        timers.get(0).join(1000);
        assertFalse(timers.get(0).isAlive());
    }

    /**
     * J15: Rate opens the store page, Share a chooser with the store link.
     */
    @Test
    public void rateAndShare() {
        MainActivity activity = TestSupport.main();
        select(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.bribebex.batterylife"), rate.getData());
        select(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bribebex.batterylife"));
    }

    /**
     * J16: back closes the drawer, then pops a fragment; on home a second back within 3 s exits.
     */
    @Test
    public void backNavigation() {
        MainActivity activity = TestSupport.main();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.img_menu).performClick();
        TestSupport.frames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        select(activity, R.id.nav_runtime);
        TestSupport.frames(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RuntimeFragment.class.getName()));
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals(0, backStack(activity));

        activity.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
