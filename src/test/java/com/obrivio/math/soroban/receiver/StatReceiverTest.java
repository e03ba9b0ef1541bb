/*
 * Opens the home screen, which schedules alarms, then fires every scheduled alarm's PendingIntent
 * at once and runs the main looper so the notifications get posted. It expects exactly two: id 1
 * on channel thong_bao_tuan opening StatActivity, and id 2 on channel thong_bao_ngay opening
 * MainActivity. Each target is read from the Intent saved in its content PendingIntent.
 */
package com.obrivio.math.soroban.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.obrivio.math.soroban.activity.MainActivity;
import com.obrivio.math.soroban.activity.StatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class StatReceiverTest {

    @Test
    public void homeAlarmsPostNotificationsThatOpenTheirScreens() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // send fires the alarm's PendingIntent now, without waiting for its trigger time.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification weekly = shadowOf(manager).getNotification(1);
        Notification daily = shadowOf(manager).getNotification(2);
        assertEquals("thong_bao_tuan", weekly.getChannelId());
        assertEquals(StatActivity.class.getName(), shadowOf(weekly.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("thong_bao_ngay", daily.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(daily.contentIntent).getSavedIntent().getComponent().getClassName());
        // No other notification was posted.
        assertEquals(2, shadowOf(manager).size());
    }
}
