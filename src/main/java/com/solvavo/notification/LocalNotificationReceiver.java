/*
 * Routes three broadcasts to LocalNotificationManager. A restart sets every stored alarm again, a
 * FIRE alarm posts its notification by id, and a selection passes on the record and actionId from
 * the intent's extras.
 */
package com.solvavo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the alarms of local notifications (it posts them), the user's selection of one or of its
 * action, and the device's restart (the alarms are set again).
 */
public final class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LocalNotificationManager.scheduleAll();
        } else if (LocalNotificationManager.ACTION_FIRE.equals(intent.getAction())) {
            // The id is the Uri's scheme-specific part, as intent built it.
            LocalNotificationManager.fire(intent.getData().getSchemeSpecificPart());
        } else if (LocalNotificationManager.ACTION_SELECT.equals(intent.getAction())) {
            LocalNotificationManager.select(intent.getStringExtra("notification"), intent.getStringExtra("actionId"));
        }
    }
}
