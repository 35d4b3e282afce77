package com.bribebex.batterylife.utils;

import android.content.Context;

/**
 * Remembers that the user opted out of the battery-optimisation help, that is, went to the
 * settings it leads to.
 */
public class ShowHelp {
    private static final String PREFS = "show_help", KEY_OPT_OUT = "opt_out";

    /**
     * Kept for the callers' configuration step; nothing here reads it.
     */
    public static class Config {
        public Config(int launchTimes, int days) {
        }
    }

    public static void init(Config config) {
    }

    public static void onCreate(Context context) {
    }

    public static void setOptOut(Context context, boolean optOut) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }

    public static boolean isShow(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_OPT_OUT, false);
    }
}
