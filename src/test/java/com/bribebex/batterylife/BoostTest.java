/*
 * Robolectric tests of the RAM boost screen opened from the drawer. One test fakes the memory
 * figures and another installed package, waits out the 5 s delay, and checks the two RAM texts. It
 * then checks that Done kills background processes and pops the screen. The other test destroys
 * the activity before the delay ends and then lets the delay run out.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.fragments.BoostRamFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J11: RAM boost shows the RAM figures after 5 s; Done kills background apps and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    @Before
    public void setUp() {
        TestSupport.runTasksInPlace();
    }

    @Test
    public void boostShowsRamAndDoneKillsBackgroundApps() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Another installed package gives the kill step a package to report.
        shadowOf(App.getApp().getPackageManager()).installPackage(other);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sizes are in bytes: 4096 << 20 is 4096 MB total and 1024 << 20 is 1024 MB available, the
        // 1024MB the screen is expected to show.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        ActivityManager am = (ActivityManager) App.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);

        MainActivity activity = TestSupport.main();
        MainActivityTest.select(activity, R.id.nav_boost);
        View screen = activity.getSupportFragmentManager().findFragmentByTag(BoostRamFragment.class.getName()).getView();
        View done = screen.findViewById(R.id.button_done);
        // Done stays hidden until the delayed result arrives.
        assertEquals(View.INVISIBLE, done.getVisibility());
        TestSupport.idleFor(5000);
        assertEquals("RAM Space: 1024MB", ((TextView) screen.findViewById(R.id.text_ram_space)).getText().toString());
        // The clean freed nothing here: the available RAM read after it is the one read before.
        assertEquals("Boosted RAM: 0MB", ((TextView) screen.findViewById(R.id.text_ram_clean)).getText().toString());

        done.performClick();
        TestSupport.idle();
        // Robolectric records the package last passed to killBackgroundProcesses, so this shows
        // the other package was killed.
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(0, MainActivityTest.backStack(activity));
    }

    /**
     * Leaving the app within the 5 s drops the pending result.
     */
    @Test
    public void leavingBeforeTheResultStopsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.select(controller.get(), R.id.nav_boost);
        controller.pause().stop().destroy();
        // There is no assertion: the test passes if the delayed result, running out after destroy,
        // throws nothing.
        TestSupport.idleFor(5000);
    }
}
