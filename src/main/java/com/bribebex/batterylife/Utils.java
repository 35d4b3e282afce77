/*
 * Holds the app's static helpers: switches and long values kept in one private preferences file,
 * ordering and averaging of stored History rows, conversion of the battery current reading to
 * milliamperes, the design capacity read by reflection, and the store, share and settings intents.
 * No method keeps state beyond the preferences file, so a value one screen writes is read back by
 * any other through the same key.
 */
package com.bribebex.batterylife;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.bribebex.batterylife.entity.History;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Utils {
    private static final String PREFS = "battery_life";
    private static final String KEY_REPORT = "report", KEY_FAST_CHARGER = "fast_charger";
    /**
     * Currents at or above this are taken as microamperes, smaller ones as milliamperes.
     */
    private static final long MICRO_AMP_THRESHOLD = 10000;

    /**
     * Each accessor opens the same private file, so keys written here are visible to every other
     * accessor.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getValueLong(Context context, String key) {
        // A key never written reads as 0.
        return prefs(context).getLong(key, 0);
    }

    public static void setValueLong(Context context, String key, long value) {
        // apply() queues the disk write and returns at once; a read straight after already sees
        // the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean iReport(Context context) {
        return prefs(context).getBoolean(KEY_REPORT, false);
    }

    public static void setReport(Context context, boolean report) {
        prefs(context).edit().putBoolean(KEY_REPORT, report).apply();
    }

    public static boolean iFastCharger(Context context) {
        return prefs(context).getBoolean(KEY_FAST_CHARGER, false);
    }

    public static void setFastCharger(Context context, boolean fastCharger) {
        prefs(context).edit().putBoolean(KEY_FAST_CHARGER, fastCharger).apply();
    }

    /**
     * Newest first. Date and time are stored as yyyy-MM-dd and HH:mm:ss, so their text sorts by
     * time; the sort is stable, so a sorted list comes back unchanged.
     */
    public static List<History> formatList(List<History> histories) {
        // Sorts a copy, so the caller's list keeps its order.
        List<History> list = new ArrayList<>(histories);
        Collections.sort(list, new Comparator<History>() {
            @Override
            public int compare(History a, History b) {
                // Comparing b to a, rather than a to b, puts the later date and time first.
                return (b.getDate() + b.getTime()).compareTo(a.getDate() + a.getTime());
            }
        });
        return list;
    }

    public static List<Integer> getResult(List<History> histories) {
        List<Integer> scores = new ArrayList<>();
        for (History history : histories) {
            scores.add(history.getScore());
        }
        return scores;
    }

    public static int getAverage(List<Integer> scores) {
        // An empty list gives 0 rather than dividing by zero.
        if (scores.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (int score : scores) {
            sum += score;
        }
        // The division truncates, so [750, 801] gives 1551 / 2 = 775.
        return (int) (sum / scores.size());
    }

    /**
     * BatteryManager's current_now in milliamperes.
     */
    public static long milliAmp(long amp, long absAmp) {
        // The unit is chosen by magnitude, so callers pass the absolute value and a negative
        // reading converts like a positive one: 1500000 becomes 1500, -1200000 becomes -1200, and
        // 850 stays 850.
        return absAmp >= MICRO_AMP_THRESHOLD ? amp / 1000 : amp;
    }

    /**
     * BatteryManager's current_now in milliamperes, as text.
     */
    public static String formatAmp(long amp, long absAmp) {
        return String.valueOf(milliAmp(amp, absAmp));
    }

    /**
     * The design capacity in mAh, from the platform's power profile; 0 where it cannot be read.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is a platform-internal class reached by reflection; its constructor
            // takes a Context.
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            return (double) powerProfile.getClass().getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            // Any failure ends here with 0, including a missing class or method or a return value
            // that is not a Double.
            return 0;
        }
    }

    public static void setImage(ImageView imageView, int drawable, Context context) {
        Glide.with(context).load(drawable).into(imageView);
    }

    public static boolean checkIfSystemWritable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 writing system settings needs the user's grant, which canWrite
            // checks.
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static void grantSystemWritePermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // The context may not be an activity, and starting an activity from one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openChPlay(Context context) {
        try {
            // The market: link opens a store app; when no app handles it, the web page of the same
            // listing opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(context));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    private static String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
