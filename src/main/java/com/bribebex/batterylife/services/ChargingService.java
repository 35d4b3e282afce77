/*
 * Keeps a foreground service alive with an ongoing notification and listens for the charger being
 * connected or disconnected. Each event reads its preference switch at that moment, so a switch
 * turned off takes effect without restarting the service; onCreate registers the listener and
 * onDestroy removes it.
 */
package com.bribebex.batterylife.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.Utils;
import com.bribebex.batterylife.activities.FastChargerActivity;
import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.activities.UnplugActivity;

/**
 * Runs in the foreground and opens the fast-charger screen on plug-in and the health report on
 * unplug, each when its drawer switch is on.
 */
public class ChargingService extends Service {
    private static final String CHANNEL_ID = "charging";

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Class<?> screen = null;
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) && Utils.iFastCharger(context)) {
                screen = FastChargerActivity.class;
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) && Utils.iReport(context)) {
                screen = UnplugActivity.class;
            }
            // Any other action, or a switch that is off, leaves screen null and starts nothing.
            if (screen != null) {
                // Starting an activity from a service needs a new task.
                startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Android 8.0 and later need the channel to exist before a notification that uses it is
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.charging_service), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The notification opens the junk clean on the main screen.
        Intent intent = new Intent(this, MainActivity.class).putExtra("clean", true);
        // The id must not be 0; the notification stays while the service runs in the foreground.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.charging_service))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(mPowerReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the registration made in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(mPowerReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
