/*
 * Robolectric tests that start ChargingService from the intent MainActivity queued, send a power
 * broadcast, and check which screen, if any, is launched. The charger test then builds that screen
 * over a known system state. It checks that the screen stores the old brightness, timeout and
 * Bluetooth state in the SysState preferences and then lowers them. The report tests check the
 * state text against stored history scores.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bribebex.batterylife.activities.FastChargerActivity;
import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.activities.UnplugActivity;
import com.bribebex.batterylife.services.ChargingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * J13 and J14: the service that MainActivity starts opens the fast-charger screen on plug-in and
 * the health report on unplug, as the drawer switches say.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingServiceTest {

    @Before
    public void setUp() {
        TestSupport.runTasksInPlace();
    }

    /**
     * Runs the service that MainActivity asked for, then sends the power broadcast.
     */
    private static Intent power(MainActivity activity, String action) {
        // The service must be built from the intent the activity queued, because Robolectric does
        // not start services by itself; startCommand(0, 1) passes no flags and start id 1.
        Intent request = shadowOf(activity).getNextStartedService();
        assertEquals(ChargingService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(ChargingService.class, request).create().startCommand(0, 1);
        App.getApp().sendBroadcast(new Intent(action));
        TestSupport.idle();
        // Returns null when the broadcast started no activity, which switchesOffOpenNothing relies
        // on.
        return shadowOf(App.getApp()).getNextStartedActivity();
    }

    @Test
    public void plugInOpensFastCharger() {
        MainActivity activity = TestSupport.main();
        // Selecting this drawer item is what lets plug-in open the charger; switchesOffOpenNothing
        // selects nothing and gets no screen.
        MainActivityTest.select(activity, R.id.nav_optimize);
        Intent started = power(activity, Intent.ACTION_POWER_CONNECTED);
        assertEquals(FastChargerActivity.class.getName(), started.getComponent().getClassName());

        // Grants write settings and sets the state the charger screen is expected to save:
        // Bluetooth on, brightness 200, timeout 60 s.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(App.getApp().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(App.getApp().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        FastChargerActivity charger = Robolectric.buildActivity(FastChargerActivity.class, started).setup().get();
        SharedPreferences saved = charger.getSharedPreferences("SysState", 0);
        assertEquals(200, saved.getInt("bright", 0));
        assertEquals(60000, saved.getInt("timeout", 0));
        assertEquals(true, saved.getBoolean("bluetooth", false));
        // After saving, the screen turns Bluetooth off, drops brightness to 100 and the timeout to
        // 15 s.
        assertEquals(false, BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(100, Settings.System.getInt(charger.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(15000, Settings.System.getInt(charger.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(View.INVISIBLE, charger.findViewById(R.id.button_done).getVisibility());
        // Done and the enabled text appear only after 5 s.
        TestSupport.idleFor(5000);
        assertEquals(View.VISIBLE, charger.findViewById(R.id.button_done).getVisibility());
        assertEquals(View.VISIBLE, charger.findViewById(R.id.text_fast_charger_enabled).getVisibility());
    }

    private static void writeSettings(int mode) {
        App app = App.getApp();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Without the grant, and on a device without Bluetooth, whose state is stored as off.
     */
    @Test
    public void fastChargerAsksForWriteSettings() {
        // MODE_ERRORED denies write settings, so the screen sends the user to the system page that
        // grants it.
        writeSettings(AppOpsManager.MODE_ERRORED);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        FastChargerActivity charger = Robolectric.buildActivity(FastChargerActivity.class).setup().get();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(charger).getNextStartedActivity().getAction());
        // The default of true makes this check fail unless false was actually stored.
        assertEquals(false, charger.getSharedPreferences("SysState", 0).getBoolean("bluetooth", true));
    }

    @Test
    public void unplugOpensReport() {
        // A stored score of 850 falls in the 751 to 950 band that reportBands maps to GOOD.
        TestSupport.history(850);
        MainActivity activity = TestSupport.main();
        MainActivityTest.select(activity, R.id.nav_report);
        Intent started = power(activity, Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(UnplugActivity.class.getName(), started.getComponent().getClassName());
        UnplugActivity report = Robolectric.buildActivity(UnplugActivity.class, started).setup().get();
        assertEquals("GOOD", text(report, R.id.text_state_battery));
        assertEquals(": 15.0%", text(report, R.id.text_wearLevel));
        // With history present, the no-score tip is hidden.
        assertEquals(View.INVISIBLE, report.findViewById(R.id.text_value_show_not_score).getVisibility());
    }

    @Test
    public void switchesOffOpenNothing() {
        MainActivity activity = TestSupport.main();
        assertNull(power(activity, Intent.ACTION_POWER_CONNECTED));
        // Unplug also reaches the running service, showing that it opens nothing either.
        App.getApp().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        TestSupport.idle();
        assertNull(shadowOf(App.getApp()).getNextStartedActivity());
    }

    private static String text(UnplugActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    /**
     * The report's score bands, each bound inclusive, and the tip without history.
     */
    @Test
    public void reportBands() {
        UnplugActivity report = Robolectric.buildActivity(UnplugActivity.class).setup().get();
        // No history is stored yet, so the tip shows and the score ring is hidden.
        assertEquals(View.VISIBLE, report.findViewById(R.id.text_value_show_not_score).getVisibility());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.relative_progress_score).getVisibility());
        // Each band's upper bound is paired with the next value: 200 and below is ALMOST DEAD, up
        // to 300 VERY BAD, up to 550 BAD, up to 750 AVERAGE, up to 950 GOOD, and above 950
        // PERFECT.
        int[] scores = {200, 201, 300, 301, 550, 551, 750, 751, 950, 951};
        String[] states = {"ALMOST DEAD", "VERY BAD", "VERY BAD", "BAD", "BAD", "AVERAGE", "AVERAGE", "GOOD", "GOOD", "PERFECT"};
        for (int i = 0; i < scores.length; i++) {
            // Deleting the database first leaves only this one score for the new screen to read.
            App.getApp().deleteDatabase("history.db");
            TestSupport.history(scores[i]);
            report = Robolectric.buildActivity(UnplugActivity.class).setup().get();
            assertEquals(states[i], text(report, R.id.text_state_battery));
        }
    }
}
