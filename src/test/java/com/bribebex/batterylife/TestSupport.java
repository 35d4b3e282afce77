package com.bribebex.batterylife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.data.HistoryDB;
import com.bribebex.batterylife.entity.History;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * What the tests share: the battery broadcasts, stored history and the main screen as a user
 * starts it. AsyncTasks run in place, so their results reach the main looper in order.
 */
final class TestSupport {

    static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Sends a sticky battery broadcast; currentNow is BatteryManager's current in microamperes.
     */
    static void battery(int level, boolean charging, long currentNow) {
        App app = App.getApp();
        shadowOf((BatteryManager) app.getSystemService(App.BATTERY_SERVICE))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentNow);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        idle();
    }

    /**
     * Stores a measurement of each score; a row's seconds are its score's last digit, so rows of
     * different last digits sort by it.
     */
    static void history(int... scores) {
        for (int score : scores) {
            new HistoryDB(App.getApp()).addHistory(new History("2026-12-01", "10:00:0" + score % 10, score, "GOOD", 4000));
        }
    }

    static MainActivity main() {
        return main(new Intent(App.getApp(), MainActivity.class));
    }

    static MainActivity main(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The screen as the system brings it back in a new process: from its saved state, with the
     * static fields of the given class back at their defaults.
     */
    static MainActivity restoredInNewProcess(ActivityController<MainActivity> controller, Class<?> screen)
            throws IllegalAccessException {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        for (Field field : screen.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a second of frames, so that animations driven by drawing (the drawer's slide) run.
     */
    static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
