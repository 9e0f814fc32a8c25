/*
 * Schedules, stores, posts and cancels local notifications for scripts. create turns the script's
 * table into a JSON record, saves it in preferences under its id, and sets an alarm on the boot
 * clock whose intent goes to LocalNotificationReceiver. The receiver then calls fire, which
 * removes the record, builds the notification with its category's actions from
 * NotificationSettingsStore and calls the received callback; a tap calls select. The preferences
 * file is the shared state: getNotifications and scheduleAll read it, while cancel and fire delete
 * from it. The callbacks live only in static fields, so each process must set them again.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The notifications of kony.localnotifications. Each is kept in the app's preferences until it
 * fires, with an alarm set for its time; LocalNotificationReceiver then posts it, and sets the
 * alarms of the kept ones again after the device restarts. The script's callbacks hear when a
 * notification is received and when the user selects it or one of its category's actions.
 */
public final class LocalNotificationManager {
    /**
     * These are the intent actions the receiver compares against. The id travels in the data Uri
     * for FIRE; for SELECT the record travels in the extras.
     */
    static final String ACTION_FIRE = "com.solvavo.notification.FIRE";
    static final String ACTION_SELECT = "com.solvavo.notification.SELECT";
    private static final String TAG = "LocalNotificationManager";
    private static final String CHANNEL = "localnotifications";
    /**
     * Only these table fields are copied into a stored record; any other field of the script's
     * table is dropped.
     */
    private static final String[] KEYS = {"id", "dateTime", "title", "message", "categoryId"};
    /**
     * Held in memory only: null until setCallbacks runs in this process, and while null, fire and
     * select skip the call.
     */
    private static Function receivedCallback;
    private static Function selectedCallback;

    private LocalNotificationManager() {
    }

    /**
     * create({id, dateTime (ms since 1970), title, message, categoryId}): a notification of the
     * same id is replaced.
     */
    public static void create(Object[] params) {
        // A missing or non-table first argument is only logged, never thrown to the script.
        LuaTable table = params != null && params.length > 0 && params[0] instanceof LuaTable ? (LuaTable) params[0] : null;
        if (table == null || !(table.getTable("id") instanceof String) || !(table.getTable("dateTime") instanceof Double)) {
            KonyApplication.getLogger().log(0, TAG, "create needs a table with a String id and a Number dateTime");
            return;
        }
        Map<String, Object> notification = new HashMap<>();
        for (String key : KEYS) {
            Object value = table.getTable(key);
            if (value != LuaNil.nil) {
                // Numbers become longs, so a dateTime of 1.7e12 is stored as 1700000000000 and any
                // fraction is cut off. Other values are stored as text, and nil fields are left
                // out of the record.
                notification.put(key, value instanceof Double ? (Object) ((Double) value).longValue() : value.toString());
            }
        }
        // commit writes synchronously, so the record is on disk before the alarm is set. A record
        // of the same id is overwritten.
        preferences().edit().putString((String) notification.get("id"), new JSONObject(notification).toString()).commit();
        // An equal PendingIntent (same action and id) replaces the earlier alarm of that id, so
        // re-creating a notification moves its time.
        schedule((String) notification.get("id"), (Long) notification.get("dateTime"));
    }

    /** cancel([id, ...]): the notifications are neither kept nor shown any more. */
    public static void cancel(Object[] params) {
        if (params == null || params.length == 0 || !(params[0] instanceof LuaTable)) {
            return;
        }
        Context context = KonyMain.getAppContext();
        // Ids come from the list part only and are turned into text, so the number 5 looks up the
        // key "5.0", not "5".
        for (Object id : ((LuaTable) params[0]).list) {
            // For each id this drops the record, the alarm (matched through the same action and
            // Uri that intent builds) and any posted notification under tag id and number 0.
            preferences().edit().remove(String.valueOf(id)).commit();
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent(ACTION_FIRE, String.valueOf(id), null, null));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(String.valueOf(id), 0);
        }
    }

    /**
     * setCallbacks({onreceived, onselected}), each a function or null; 1400 for another number of
     * arguments, 1401 for other values, 0 when set.
     */
    public static int setCallbacks(Object[] params) {
        if (params == null || params.length != 1) {
            return 1400;
        }
        if (!(params[0] instanceof LuaTable)) {
            return 1401;
        }
        Object received = ((LuaTable) params[0]).getTable("onreceived");
        Object selected = ((LuaTable) params[0]).getTable("onselected");
        // Both values are checked before either is stored, so a bad value leaves both callbacks
        // unchanged. An absent key reads as nil and clears its callback.
        if (!(received instanceof Function || received == LuaNil.nil) || !(selected instanceof Function || selected == LuaNil.nil)) {
            return 1401;
        }
        receivedCallback = received instanceof Function ? (Function) received : null;
        selectedCallback = selected instanceof Function ? (Function) selected : null;
        return 0;
    }

    /** The kept notifications (those not fired yet), by id. */
    public static Object[] getNotifications() {
        LuaTable list = new LuaTable();
        // TreeMap orders the records by id text, so "10" comes before "9". Each entry has dateTime
        // as a Number and no actionId key.
        for (Object json : new TreeMap<>(preferences().getAll()).values()) {
            list.list.add(toTable(String.valueOf(json), null));
        }
        return new Object[]{list};
    }

    /** Sets the alarms of the kept notifications again (after the device restarts). */
    static void scheduleAll() {
        // A record whose time passed while the device was off gets an alarm time that is already
        // behind the boot clock.
        for (Object json : preferences().getAll().values()) {
            LuaTable notification = toTable(String.valueOf(json), null);
            // toTable returns dateTime as a Double, which is why this cast holds for records that
            // create wrote.
            schedule(String.valueOf(notification.getTable("id")), ((Double) notification.getTable("dateTime")).longValue());
        }
    }

    /** The alarm of the notification with id went off: it is posted and the script told. */
    static void fire(String id) {
        String json = preferences().getString(id, null);
        // With no record, the notification was cancelled or has already fired, so nothing is
        // posted.
        if (json == null) {
            return;
        }
        // The record is removed before posting, so getNotifications lists only notifications still
        // to come, and a restart does not set this alarm again.
        preferences().edit().remove(id).commit();
        Context context = KonyMain.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel; the channel is created on every fire.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        LuaTable notification = toTable(json, null);
        // A tap on the body sends SELECT with a null actionId, and auto-cancel then removes the
        // notification.
        builder.setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true)
                .setContentTitle(String.valueOf(notification.map.getOrDefault("title", "")))
                .setContentText(String.valueOf(notification.map.getOrDefault("message", "")))
                .setContentIntent(intent(ACTION_SELECT, id, json, null));
        // A registered category gives its actions and properties.
        Object category = notification.map.get("categoryId");
        List<String> labels = new ArrayList<>();
        NotificationSettingsStore settings = new NotificationSettingsStore();
        // An unregistered or absent category gives a plain notification; an absent categoryId is
        // null and is looked up as "registered.null".
        if (settings.isRegistered(category)) {
            for (String[] action : settings.getActions(category)) {
                // The action's image names a drawable of the app; a name that is not found gives
                // resource id 0.
                int icon = context.getResources().getIdentifier(action[2], "drawable", context.getPackageName());
                // Each action's intent carries its actionId as the Uri fragment, which keeps the
                // action intents apart from each other and from the body's.
                builder.addAction(new Notification.Action.Builder(icon, action[1], intent(ACTION_SELECT, id, json, action[0])).build());
                labels.add(action[1]);
            }
            builder.addExtras(settings.getProperties(category));
        }
        settings.close();
        // Tag id with number 0 is the pair that cancel and select use to remove the notification.
        manager.notify(id, 0, builder.build());
        KonyApplication.getLogger().log(0, TAG, "Posted notification " + id + " of category " + category + " with actions " + labels);
        // The callback gets the record as a table with no actionId. Function may carry the call to
        // the VM thread and return no result.
        if (receivedCallback != null) {
            receivedCallback.execute(new Object[]{notification});
        }
    }

    /** The user selected the notification, or its action actionId (null for the notification). */
    static void select(String json, String actionId) {
        LuaTable notification = toTable(json, actionId);
        // Auto-cancel covers only a tap on the body, so a chosen action removes the notification
        // here.
        if (actionId != null) {
            ((NotificationManager) KonyMain.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(String.valueOf(notification.getTable("id")), 0);
        }
        if (selectedCallback != null) {
            selectedCallback.execute(new Object[]{notification});
        }
    }

    private static void schedule(String id, long dateTime) {
        // The alarm clock counts from boot, so the date is taken relative to now.
        long at = SystemClock.elapsedRealtime() + dateTime - System.currentTimeMillis();
        ((AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent(ACTION_FIRE, id, null, null));
    }

    private static PendingIntent intent(String action, String id, String json, String actionId) {
        Context context = KonyMain.getAppContext();
        // The scheme is localnotification, the id is the scheme-specific part and actionId is the
        // fragment; the receiver reads the id back from here for FIRE.
        Intent intent = new Intent(action, Uri.fromParts("localnotification", id, actionId), context, LocalNotificationReceiver.class);
        intent.putExtra("notification", json);
        intent.putExtra("actionId", actionId);
        // Every intent uses request code 0, so intents differ only by action and Uri.
        // FLAG_UPDATE_CURRENT refreshes the extras of an equal intent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** A kept notification as the script sees it, with the selected action's id if any. */
    private static LuaTable toTable(String json, String actionId) {
        LuaTable table = new LuaTable();
        try {
            JSONObject notification = new JSONObject(json);
            for (Iterator<String> keys = notification.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = notification.get(key);
                // JSON numbers become Doubles, the number type of the VM, so a stored dateTime of
                // 1700000000000 reads back as 1.7E12.
                table.setTable(key, value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
            }
        } catch (JSONException e) {
            // An unreadable record is logged and gives a table without its fields.
            KonyApplication.getLogger().log(0, TAG, "Unreadable notification " + json);
        }
        // setTable with null removes the key, so actionId is present only for a selected action.
        table.setTable("actionId", actionId);
        return table;
    }

    private static SharedPreferences preferences() {
        return KonyMain.getAppContext().getSharedPreferences("localnotifications", Context.MODE_PRIVATE);
    }
}
