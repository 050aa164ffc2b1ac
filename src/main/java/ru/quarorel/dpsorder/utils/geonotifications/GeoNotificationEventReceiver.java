/*
 * Schedules and handles a repeating alarm broadcast that triggers a position check. setupAlarm
 * registers a PendingIntent broadcast to this receiver every fifteen minutes, and isAlarmExist
 * tells whether a matching PendingIntent exists. onReceive asks PositionManager for the location
 * whatever the intent's action is, so checkNotification's broadcasts also trigger a check.
 */
package ru.quarorel.dpsorder.utils.geonotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.utils.PositionManager;

/**
 * Below Lollipop, a repeating alarm that checks the position for the near-restaurant notification.
 */
public class GeoNotificationEventReceiver extends BroadcastReceiver {
    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";

    public static boolean isAlarmExist(Context context) {
        // FLAG_NO_CREATE returns null instead of creating an intent. The request code 0 and the
        // action are the same as setupAlarm's, so both refer to one PendingIntent.
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device, and the first run is now. An alarm set with an equal
        // PendingIntent replaces the earlier one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getAlarmIntent(context, 0));
    }

    public static void checkNotification(String action) {
        Context context = MainApplication_.getInstance();
        context.sendBroadcast(new Intent(context, GeoNotificationEventReceiver.class).setAction(action));
    }

    private static PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, GeoNotificationEventReceiver.class).setAction(ACTION_START_NOTIFICATION_SERVICE);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PositionManager.getInstance().getLocation(true);
    }
}
