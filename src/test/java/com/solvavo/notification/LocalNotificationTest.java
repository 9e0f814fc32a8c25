/*
 * Tests local notifications and notification categories by running scripts that register callbacks
 * and create notifications. They then advance Robolectric's main looper clock so the scheduled
 * alarms fire, and inspect what ShadowNotificationManager holds. The CALLBACKS prefix is shared by
 * every script. It sets onreceived and onselected to alert what they get, and it defines code(f),
 * which collects the error code of each call that throws. Tests read both the alerts and those
 * codes.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvavo.android.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * code(f) lets one script make several bad calls in a row and report all their codes in one
     * alert at the end.
     */
    private static final String CALLBACKS = "var ln = kony.localnotifications, ns = kony.notificationsettings, codes = [];\n"
            + "function code(f) { try { f(); } catch (e) { codes.push(e.code); } }\n"
            + "ln.setCallbacks({onreceived: function (n) { alert('received ' + n.id + ' ' + n.message); },\n"
            + "    onselected: function (n) { alert('selected ' + n.id + ' ' + n.actionId); }});\n";

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static String alerted() {
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The clock goes a minute on; the alarms due go off. */
    private static void aMinuteLater() {
        // 61 seconds is just past the one-minute lead used by every create, so those alarms are
        // due. The idle wait afterwards lets the posted notification and callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHarness.waitIdle(300, 20000);
    }

    // J13: a notification a minute ahead is listed, posted when its time comes and the script is
    // told; one cancelled is neither; tapping it calls the selected callback.
    @Test
    public void createListFireCancelAndSelect() throws Exception {
        // Calling setCallbacks with nothing gives 101, and with a non-function onreceived gives
        // 102. n2 is cancelled before its 30 seconds pass, so only n1 is listed and later fires.
        AppHarness.start(CALLBACKS
                + "code(function () { ln.setCallbacks(); });\n"
                + "code(function () { ln.setCallbacks({onreceived: 5}); });\n"
                + "ln.create({id: 'n1', dateTime: Date.now() + 60000, title: 'T', message: 'M'});\n"
                + "ln.create({id: 'n2', dateTime: Date.now() + 30000, title: 'T2', message: 'M2'});\n"
                + "ln.cancel(['n2']);\n"
                + "alert(codes.join(' ') + ' ' + ln.getNotifications().map(function (n) { return n.id + ' ' + n.title; }));");
        assertEquals("101 102 n1 T", alerted());
        // Nothing is posted until the alarm time; creating a notification only schedules it.
        assertEquals(0, notifications().size());
        aMinuteLater();
        assertEquals("received n1 M", alerted());
        assertEquals(1, notifications().size());
        // Notifications are posted with the id as tag and 0 as number.
        Notification notification = notifications().getNotification("n1", 0);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        AppHarness.waitIdle(300, 20000);
        // A tap on the body gives no action, so actionId is undefined.
        assertEquals("selected n1 undefined", alerted());
    }

    // The kept notifications get their alarms again when the device has restarted.
    @Test
    public void alarmsAreSetAgainAfterARestart() throws Exception {
        AppHarness.start(CALLBACKS + "ln.create({id: 'n1', dateTime: Date.now() + 60000, message: 'M'});");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Cancelling every alarm set by create means any alarm that fires later must have been set
        // again by the boot broadcast from the kept notifications.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        aMinuteLater();
        assertEquals("received n1 M", alerted());
    }

    // J14: a notification of a registered category shows its actions and carries its properties;
    // one of a category not registered shows none; an action calls the selected callback.
    @Test
    public void registeredCategoryGivesActions() throws Exception {
        // The expected codes, in order: createAction with nothing gives 101, without a label 100,
        // a category with a non-action entry 102, an empty category list 102, and non-table
        // properties 102. The draft category names its action by string and is never registered,
        // so m2 gets no actions.
        AppHarness.start(CALLBACKS
                + "code(function () { ns.createAction(); });\n"
                + "code(function () { ns.createAction({id: 'a'}); });\n"
                + "code(function () { ns.createCategory({categoryId: 'c', actions: [5]}); });\n"
                + "code(function () { ns.registerCategory({categories: []}); });\n"
                + "code(function () { ns.setProperties({categoryId: 'c', properties: 3}); });\n"
                + "var reply = ns.createAction({id: 'reply', label: 'Reply', pspConfig: {visibleOn: 1}});\n"
                + "ns.createCategory({categoryId: 'chat', actions: [reply]});\n"
                + "ns.createCategory({categoryId: 'draft', actions: ['reply']});\n"
                + "ns.registerCategory({categories: [{categoryId: 'chat'}]});\n"
                + "ns.setProperties({categoryId: 'chat', properties: {group: 'messages'}});\n"
                + "ln.create({id: 'm1', dateTime: Date.now() + 60000, message: 'Hi', categoryId: 'chat'});\n"
                + "ln.create({id: 'm2', dateTime: Date.now() + 60000, message: 'Draft', categoryId: 'draft'});\n"
                + "alert(codes.join(' '));");
        assertEquals("101 100 102 102 102", alerted());
        aMinuteLater();
        Notification chat = notifications().getNotification("m1", 0);
        assertEquals(1, chat.actions.length);
        assertEquals("Reply", chat.actions[0].title.toString());
        // The properties set for the chat category arrive as notification extras.
        assertEquals("messages", chat.extras.getString("group"));
        assertNull(notifications().getNotification("m2", 0).actions);
        chat.actions[0].actionIntent.send();
        AppHarness.waitIdle(300, 20000);
        assertEquals("selected m1 reply", alerted());
        // Running an action removes the notification after the selected callback has been called
        // with the action id.
        assertNull(notifications().getNotification("m1", 0));
    }
}
