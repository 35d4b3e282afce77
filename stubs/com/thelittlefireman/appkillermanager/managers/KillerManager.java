/*
 * Stand-in for the AppKillerManager library, which no registry here serves. It opens the
 * platform's own settings screens; the makers' own screens are the device's and are not rebuilt.
 */
package com.thelittlefireman.appkillermanager.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class KillerManager {

    public static void doActionPowerSaving(Context context) {
        open(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /**
     * The platform offers no auto-start setting of its own; the app's details screen holds what
     * it has.
     */
    public static void doActionAutoStart(Context context) {
        open(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    private static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
