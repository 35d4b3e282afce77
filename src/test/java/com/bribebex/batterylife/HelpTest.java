/*
 * Robolectric tests that fake the maker through ShadowBuild and the Android version through
 * Build.VERSION.SDK_INT, then open the help from the main screen. They check which help fragment
 * or step text appears and which settings action is started. Each path ends by checking
 * ShowHelp.isShow, which returns the stored opt-out flag, so true means the help was opted out of.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.fragments.Android81HelpFragment;
import com.bribebex.batterylife.fragments.SSHelpFragment;
import com.bribebex.batterylife.fragments.XiaomiHelpFragment;
import com.bribebex.batterylife.utils.ShowHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * J12: the battery-optimisation help by maker and Android version; each path opts out of the help
 * and opens the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * The real version, captured once so every test can put it back.
     */
    private static final int SDK = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        TestSupport.runTasksInPlace();
    }

    @After
    public void restoreSdk() {
        // device() rewrites this static field, so it is restored after every test to keep later
        // tests on the real version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    /**
     * The main screen of a device of this maker, which read the Android version sdk when it was
     * made.
     */
    private static MainActivity device(String maker, int sdk) {
        ShadowBuild.setManufacturer(maker);
        // The fake version is set only while the activity object is built and is restored at once.
        // Only what the activity reads at construction sees sdk; setup and everything after run on
        // the real version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
        MainActivity activity = controller.setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static String nextAction(MainActivity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity().getAction();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void xiaomiOptsOutAfterBothSettings() {
        MainActivity activity = device("Xiaomi", SDK);
        click(activity, R.id.button_give_permission);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(XiaomiHelpFragment.class.getName()));
        click(activity, R.id.button_autostart);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextAction(activity));
        // Opening the autostart settings alone does not opt out; the battery saver step does.
        assertFalse(ShowHelp.isShow(activity));
        click(activity, R.id.button_battery_saver);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextAction(activity));
        assertTrue(ShowHelp.isShow(activity));
    }

    /**
     * The steps stay shown when the system brings the app back in a new process.
     */
    @Test
    public void samsungStepsByAndroidVersion() throws IllegalAccessException {
        MainActivity activity = device("samsung", Build.VERSION_CODES.N_MR1);
        click(activity, R.id.button_give_permission);
        assertEquals(activity.getString(R.string.step_one_ss), text(activity, R.id.text_step_one));

        // Built without device(), so it keeps the samsung maker set above but runs at the real
        // version, where the Android 8 step text is expected after the restore.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.button_give_permission);
        activity = TestSupport.restoredInNewProcess(controller, SSHelpFragment.class);
        assertEquals(activity.getString(R.string.step_one_ss_android_8), text(activity, R.id.text_step_one));

        activity = device("samsung", SDK);
        click(activity, R.id.button_give_permission);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SSHelpFragment.class.getName()));
        assertEquals(activity.getString(R.string.step_one_ss_android_8), text(activity, R.id.text_step_one));
        click(activity, R.id.button_goto_setting);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextAction(activity));
        assertTrue(ShowHelp.isShow(activity));
    }

    /**
     * Other makers from 8.1 get the three-step help, here reached from Wear Level's dialog.
     */
    @Test
    public void otherMakersFromAndroid81() {
        MainActivity activity = device("Google", SDK);
        MainActivityTest.select(activity, R.id.nav_wear_level);
        click(activity, R.id.button_start);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Wear Level's start first asks through a dialog, and its positive button opens the help.
        assertEquals(activity.getString(R.string.please), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(Android81HelpFragment.class.getName()));
        activity.getSupportFragmentManager().findFragmentByTag(Android81HelpFragment.class.getName())
                .getView().findViewById(R.id.button_goto_setting).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextAction(activity));
        assertTrue(ShowHelp.isShow(activity));
    }

    @Test
    public void huaweiBelowAndroid81OpensSettingsAtOnce() {
        MainActivity activity = device("HUAWEI", Build.VERSION_CODES.O);
        click(activity, R.id.button_give_permission);
        // Below 8.1, no help fragment is pushed and the settings open straight away.
        assertEquals(0, MainActivityTest.backStack(activity));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextAction(activity));
        assertTrue(ShowHelp.isShow(activity));
    }
}
