package com.cocos.game.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;

/**
 * Schedules and cancels the alarms whose broadcasts AlarmReceiver turns into notifications. An
 * alarm is found again by its action and ID, so a new alarm under the same ID replaces the old one.
 */
public class AlarmTimerUtil {

    public static void setAlarmTimer(Context context, int id, long timeMillis, String action, Map<String, Serializable> data) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        for (Map.Entry<String, Serializable> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, getPendingIntent(context, id, intent));
    }

    public static void cancelAlarmTimer(Context context, String action, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, id, intent));
    }

    private static PendingIntent getPendingIntent(Context context, int id, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
