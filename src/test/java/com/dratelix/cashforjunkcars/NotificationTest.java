/*
 * Exercises the tower account's timed check for new leads. towerChooses logs in, picks an interval
 * from the bell dialog and starts the Service_Alarm service it launches. fireAlarm sends the next
 * scheduled alarm's PendingIntent and idles the main looper. newLead adds leads to the test
 * server, and results are read from the notification shadow, the local lead table and the saved
 * ServiceTimer. The service field keeps the controller so a test can destroy the service later.
 */
package com.dratelix.cashforjunkcars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.Service_Alarm;
import com.dratelix.helper.Service_Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 13: the tower account's new-lead notifications. */
public class NotificationTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void newLead() {
        Service_Main.AddNewLead("ref1", "New", "2008", "Honda", "Civic", "Wrecked", "No", "5551112222", "", null, "");
    }

    private int localLeadCount() {
        Database_Main db = holdDatabase();
        int count = db.getMainCount();
        db.close("test");
        return count;
    }

    private ServiceController<Service_Alarm> service;

    /** Logs the tower in, chooses an interval on the bell, and runs the service that this starts. */
    private Activity_Main towerChooses(String interval) {
        Activity_Main main = launch();
        login(main, "tower", "towerpass");
        awaitScreen(main, Fragment_TowerAccount.class);
        click(main, R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image);
        pick(interval);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Service_Alarm.class.getName(), start.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 delivers the started Intent to the built
        // service.
        service = Robolectric.buildService(Service_Alarm.class, start).create().startCommand(0, 1);
        return main;
    }

    private void fireAlarm() throws Exception {
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newLeadOnTheServerPostsANotificationThatOpensTheTowerAccount() throws Exception {
        // One lead is on the server before the timer is chosen and one after; a single
        // notification follows, and both leads are then in the local table. 5 minutes is saved as
        // 5 and repeats every 5 × 60 × 1000 = 300000 ms with RTC_WAKEUP.
        newLead();
        towerChooses("5 minutes");
        assertEquals(5, app.getSharedPreferences("DATA_FILE", 0).getInt("ServiceTimer", 0));
        assertEquals(5 * 60 * 1000, alarms().peekNextScheduledAlarm().interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().peekNextScheduledAlarm().type);

        newLead();
        fireAlarm();
        until(() -> notifications().size() == 1);
        assertEquals(2, localLeadCount());
        Notification notification = notifications().getAllNotifications().get(0);
        // The notification's Intent, started as an activity, opens the tower account for the
        // logged-in user.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, open).setup().get();
        awaitScreen(main, Fragment_TowerAccount.class);
        assertEquals("Welcome tower", text(main, R.id.FRAGMENTTOWERACCOUNT_AccountName));
    }

    @Test
    public void noNewLeadsPostNoNotification() throws Exception {
        newLead();
        towerChooses("1 minute");
        // Changing the existing lead's status adds no new lead. The test waits until the local
        // copy shows PickedUp, which proves the check ran, then expects no notification;
        // openReadDB can return null, so the condition allows for that.
        server.leads.get(0).put("status", "PickedUp");
        fireAlarm();
        until(() -> {
            Database_Main db = new Database_Main(app).openReadDB("test");
            boolean replaced = db != null && db.getDataFromTable(false).get(0).getStatus().equals("PickedUp");
            if (db != null) db.close("test");
            return replaced;
        });
        assertEquals(0, notifications().size());
    }

    @Test
    public void alarmKeepsTheDeviceAwakeUntilItsCheckIsDone() throws Exception {
        newLead();
        towerChooses("15 minutes");
        newLead();
        // the check waits for the database, which the test holds
        Database_Main held = holdDatabase();
        // The wake lock is taken when the alarm fires and is still held while the check waits on
        // the database; it is released once the notification is posted.
        fireAlarm();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        held.close("test");
        until(() -> notifications().size() == 1);
        until(() -> !lock.isHeld());
    }

    @Test
    public void offStopsTheServiceAndItsAlarmAndCancelChangesNothing() {
        Activity_Main main = towerChooses("30 minutes");
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Cancel keeps the saved 30 and stops nothing. OFF saves 0 and stops Service_Alarm, and
        // destroying the service removes its alarm.
        click(main, R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image);
        pick("Cancel");
        assertEquals(30, app.getSharedPreferences("DATA_FILE", 0).getInt("ServiceTimer", -1));
        assertNull(shadowOf(app).getNextStoppedService());

        click(main, R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image);
        pick("OFF");
        assertEquals(0, app.getSharedPreferences("DATA_FILE", 0).getInt("ServiceTimer", -1));
        assertEquals(Service_Alarm.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenATimerIsSaved() {
        // A boot with no ServiceTimer saved starts nothing; with 15 saved it starts Service_Alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        until(() -> true);
        assertNull(shadowOf(app).getNextStartedService());
        app.getSharedPreferences("DATA_FILE", 0).edit().putInt("ServiceTimer", 15).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        until(() -> true);
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.getComponent().getClassName().equals(Service_Alarm.class.getName()));
    }
}
