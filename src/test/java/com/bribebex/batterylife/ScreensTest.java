/*
 * Robolectric tests that seed stored history and battery broadcasts through TestSupport, open a
 * screen by its drawer item with MainActivityTest.select, and read the TextViews of the fragment
 * found under its class name as tag. The device-info test also saves the activity's state and
 * rebuilds it with DeviceDetailFragment's statics reset, to check the detail list comes back from
 * saved state alone.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.fragments.DeviceDetailFragment;
import com.bribebex.batterylife.fragments.DeviceFragment;
import com.bribebex.batterylife.fragments.HistoryFragment;
import com.bribebex.batterylife.fragments.RawDataFragment;
import com.bribebex.batterylife.fragments.RuntimeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The drawer's screens that show stored history and device values: J6 history, J7 raw data, J8
 * runtime and J9 device info.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Runs AsyncTasks on the calling thread, so data loaded by a screen is in its views once
        // the looper has idled.
        TestSupport.runTasksInPlace();
    }

    /**
     * The root view of the screen that the drawer item opened.
     */
    private static View open(MainActivity activity, int item, Class<? extends Fragment> screen) {
        MainActivityTest.select(activity, item);
        // If the drawer item opened another screen, findFragmentByTag gives null and the test
        // fails here with a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag(screen.getName()).getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsEachMeasurement() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 1");
        // Two rows of one date whose seconds are 1 and 2, each score's last digit; their scores
        // average 851.5 of 1000, which the screen shows as 85.1%.
        TestSupport.history(801, 902);
        View screen = open(TestSupport.main(), R.id.nav_wear_level_history, HistoryFragment.class);
        assertEquals("ACME PHONE 1", text(screen, R.id.text_device_name));
        assertEquals("Android " + Build.VERSION.RELEASE, text(screen, R.id.text_android_version));
        assertEquals("Average Score: 85.1%", text(screen, R.id.text_average_score));
        RecyclerView list = screen.findViewById(R.id.recycler_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is the 902 row (seconds 02), so the list puts the later time first.
        View newest = list.getChildAt(0);
        assertEquals("2026-12-01, 10:00:02", text(newest, R.id.text_date_time));
        // The detail block starts hidden, and a click on the row shows it.
        assertEquals(View.GONE, newest.findViewById(R.id.relative_detail).getVisibility());
        newest.performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.relative_detail).getVisibility());
        // Capacity is the score's share of the row's 4000 mAh: 4000 x 902 / 1000 = 3608, or 90.2%.
        assertEquals("3608/4000 mAh (90.2%)", text(newest, R.id.text_capacity));
    }

    @Test
    public void rawDataFromHistoryAndBroadcast() {
        // One row of score 850, read against Robolectric's design capacity of 1000 mAh: 850 mAh,
        // 85.0%.
        TestSupport.history(850);
        View screen = open(TestSupport.main(), R.id.nav_raw, RawDataFragment.class);
        assertEquals("850/1000 mAh - 85.0%", text(screen, R.id.text_capacity));
        // This broadcast comes after the screen is open, so the screen must update from it: 60% of
        // the 850 mAh full capacity is 510 mAh, wear is 100 - 85 = 15%, 1500000 µA is 1500 mA,
        // 4200 mV is 4.2 V and 315 tenths of a degree is 31.5 °C.
        TestSupport.battery(60, true, 1500000);
        assertEquals("510/850 mAh - 60%", text(screen, R.id.text_battery_charge));
        assertEquals("15.0%", text(screen, R.id.text_wearLevel));
        assertEquals("1500 mA", text(screen, R.id.text_current_charge));
        assertEquals("4.2 V", text(screen, R.id.text_voltage));
        assertEquals("31.5 °C", text(screen, R.id.text_temperature));
    }

    /**
     * The eleven rows are fixed fractions of the sleep estimate, scaled by the history score.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void runtimeRowsScaledByScore() {
        // The h1000dp qualifier makes the screen tall enough that all eleven rows are laid out,
        // since getChildAt reaches only rows the RecyclerView has laid out.
        TestSupport.history(800);
        TestSupport.battery(60, false, -300000);
        View screen = open(TestSupport.main(), R.id.nav_runtime, RuntimeFragment.class);
        RecyclerView rows = screen.findViewById(R.id.rcvRuntime);
        // 30 h of sleep x 0.995 x 62.8 x 800 / 1000 = 1499 minutes.
        String[] names = {"Sleep", "Phone Call", "Browsing", "Moving", "Music", "2D Game", "3D Game",
                "Read Book", "Use GPS", "Take Photo", "Record Video"};
        // Sleep's 1499 minutes show as 24h 59m; minutes are padded to two digits, as in 3h 07m.
        String[] times = {"24h 59m", "3h 22m", "3h 59m", "3h 15m", "3h 59m", "3h 07m", "2h 45m",
                "4h 26m", "4h 08m", "3h 20m", "2h 42m"};
        assertEquals(names.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.tvRuntime));
            assertEquals(names[i], times[i], text(rows.getChildAt(i), R.id.text_time_record_video));
        }
    }

    /**
     * A list stays shown when the system brings the app back in a new process.
     */
    @Test
    public void deviceInfoLists() throws IllegalAccessException {
        ShadowBuild.setModel("Phone 1");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, set on the shadow ActivityManager before the Device
        // screen opens.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        View menu = open(activity, R.id.nav_device, DeviceFragment.class);

        // Opens the General detail; idling lets the fragment transaction and the list binding
        // finish before the detail is read.
        menu.findViewById(R.id.layout_general).performClick();
        TestSupport.idle();
        View detail = activity.getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getName()).getView();
        assertEquals("General", text(detail, R.id.title_device));
        assertEquals("Phone 1", rowInfo(detail, "Model"));
        // Back returns to the device menu, whose same view is clicked again below.
        activity.onBackPressed();
        TestSupport.idle();

        menu.findViewById(R.id.layout_memo).performClick();
        TestSupport.idle();
        detail = activity.getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getName()).getView();
        assertEquals("Memory", text(detail, R.id.title_device));
        assertEquals(Formatter.formatFileSize(activity, 4L << 30), rowInfo(detail, "Total"));
        assertEquals(Formatter.formatFileSize(activity, 1L << 30), rowInfo(detail, "Available"));

        // Saves the state, destroys the activity, resets the detail fragment's non-final statics
        // and builds a new activity from the bundle.
        activity = TestSupport.restoredInNewProcess(controller, DeviceDetailFragment.class);
        detail = activity.getSupportFragmentManager().findFragmentByTag(DeviceDetailFragment.class.getName()).getView();
        assertEquals("Memory", text(detail, R.id.title_device));
        assertEquals(Formatter.formatFileSize(activity, 4L << 30), rowInfo(detail, "Total"));
    }

    /**
     * The value shown beside the row of this name.
     */
    private static String rowInfo(View detail, String name) {
        // Only rows laid out as children are searched, so a row beyond the visible list is
        // reported as missing.
        RecyclerView rows = detail.findViewById(R.id.recycler_device_detail);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.relative_child).getVisibility() == View.VISIBLE && name.equals(text(row, R.id.tvName))) {
                return text(row, R.id.text_content);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
