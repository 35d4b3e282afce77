/*
 * Drives the Wear Level screen with broadcasts sent through TestSupport: after Start, the screen's
 * ChargingReceiver times a one-percent rise while charging, and the result is stored as a History
 * row and shown. Other broadcasts bring up dialogs read through ShadowDialog. scoreRule calls
 * ChargingReceiver.onReceive directly to check the score against several currents.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.History;
import com.bribebex.batterylife.fragments.WearLevelFragment;
import com.bribebex.batterylife.receivers.ChargingReceiver;
import com.bribebex.batterylife.utils.ShowHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J5: the wear-level measurement on the Wear Level screen, its error dialogs, and the
 * capacity/score rule of ChargingReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class WearLevelTest {
    /**
     * Robolectric's power profile gives a design capacity of 1000 mAh.
     */
    private static final long FOUR_MINUTES = 4 * 60 * 1000;

    @Before
    public void setUp() {
        TestSupport.runTasksInPlace();
        ShowHelp.setOptOut(App.getApp(), true);
    }

    private static MainActivity wearLevel() {
        MainActivity activity = TestSupport.main();
        MainActivityTest.select(activity, R.id.nav_wear_level);
        return activity;
    }

    /**
     * A view of the Wear Level screen (the home screen below it has ids of the same names).
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag(WearLevelFragment.class.getName())
                .getView().findViewById(id)).getText().toString();
    }

    private static void start(MainActivity activity) {
        activity.findViewById(R.id.button_start).performClick();
        TestSupport.idleFor(200);
    }

    /**
     * The message of the latest dialog, whose close button dismisses it.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is taken as the first child of the close button's parent, so this depends on
        // that dialog layout.
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.button_close).getParent();
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void measurementWhileChargingStoresHistory() {
        // Charging at 120 mA (120000 µA) is already sticky when the screen opens, so Start can
        // begin a measurement.
        TestSupport.battery(50, true, 120000);
        MainActivity activity = wearLevel();
        start(activity);
        assertEquals(activity.getString(R.string.stop), ((Button) activity.findViewById(R.id.button_start)).getText().toString());
        // The screen's receiver stays registered once, so each broadcast counts once.
        assertEquals(1, shadowOf(App.getApp()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getBroadcastReceiver() instanceof ChargingReceiver).count());
        // A broadcast at the starting level of 50% after Start; the four minutes below run from
        // here to the 51% broadcast.
        TestSupport.battery(50, true, 120000);
        TestSupport.idleFor(FOUR_MINUTES);
        // 120 mA for 4 minutes raised the level by 1 %: 8 mAh a percent, 800 of 1000 mAh.
        TestSupport.battery(51, true, 120000);
        TestSupport.idleFor(1000);

        List<History> histories = new HistoryDB(activity).getAllHistory();
        assertEquals(1, histories.size());
        // The score is in thousandths of the 1000 mAh design capacity: 800 mAh gives 800, and the
        // wear shown is 100 - 80.0 = 20.0%.
        assertEquals(800, histories.get(0).getScore());
        assertEquals(activity.getString(R.string.state_good), histories.get(0).getStatus());
        assertEquals("Wear Level: 20.0%", text(activity, R.id.text_wearLevel));
        assertEquals(activity.getString(R.string.state_good), text(activity, R.id.text_state_battery));
        assertEquals(activity.getString(R.string.tip_good), text(activity, R.id.text_tip));
        assertEquals(activity.getColor(R.color.colorGood),
                ((ColorDrawable) activity.findViewById(R.id.relative_parent).getBackground()).getColor());
        assertEquals(activity.getString(R.string.start), ((Button) activity.findViewById(R.id.button_start)).getText().toString());
    }

    @Test
    public void notChargingFullAndNoPowerShowDialogs() {
        TestSupport.battery(50, false, -300000);
        MainActivity activity = wearLevel();
        start(activity);
        assertTrue(dialogMessage().startsWith("Plug in the charger"));

        // A full battery gives the same plug-in message even while charging, and the button stays
        // at Start.
        TestSupport.battery(100, true, 500000);
        start(activity);
        assertTrue(dialogMessage().startsWith("Plug in the charger"));
        assertEquals(activity.getString(R.string.start), ((Button) activity.findViewById(R.id.button_start)).getText().toString());

        // No Start click here: a charging broadcast with a current of 0 brings up its dialog by
        // itself.
        TestSupport.battery(60, true, 0);
        assertTrue(dialogMessage().startsWith("The charger gives no power"));
    }

    private static Intent charging(int level) {
        // These intents carry only the level and the charging status, with no scale or current.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * The score is the estimated full capacity over the design capacity, kept within 1..1000;
     * currents reported in mA count as those in µA.
     */
    @Test
    public void scoreRule() {
        // Worked scores: 100000 µA is 100 mA, so 4 minutes give 100 x 4 / 60 = 6.67 mAh a percent,
        // 666 of 1000; 100 is read as 100 mA and gives the same; 500 mA gives 3333, kept at 1000;
        // 10 mA for one second gives about 0.28 mAh, raised to 1.
        long[] currents = {100000, 100, 500000, 10000};
        long[] millis = {FOUR_MINUTES, FOUR_MINUTES, FOUR_MINUTES, 1000};
        int[] scores = {666, 666, 1000, 1};
        for (int i = 0; i < currents.length; i++) {
            // Dropping the database each round makes get(0) the row this round stored.
            App.getApp().deleteDatabase("history.db");
            ChargingReceiver receiver = new ChargingReceiver();
            TestSupport.battery(50, true, currents[i]);
            receiver.onReceive(App.getApp(), charging(50));
            // The time between the 50% and 51% calls is the charging time for one percent.
            TestSupport.idleFor(millis[i]);
            receiver.onReceive(App.getApp(), charging(51));
            assertEquals(scores[i], new HistoryDB(App.getApp()).getAllHistory().get(0).getScore());
        }
    }
}
