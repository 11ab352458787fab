/*
 * Turns an alarm broadcast back into its notification by deserializing the NotifyObject carried in
 * the intent and posting it.
 */
package com.cocos.game.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Receives the alarms set by AlarmTimerUtil and posts their notification.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!"TIMER_ACTION".equals(intent.getAction())) {
            return;
        }
        try {
            NotifyObject obj = NotifyObject.from(intent.getByteArrayExtra("KEY_NOTIFY"));
            NotificationUtil.notifyByAlarmByReceiver(context, obj);
        } catch (IOException | ClassNotFoundException e) {
            // A payload that cannot be deserialized is only logged, and no notification is posted.
            Log.e(TAG, "onReceive error = " + e);
        }
    }
}
