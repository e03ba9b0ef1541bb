/*
 * Turns broadcast intents into local notifications when the app setting showNotification is on,
 * with the intent's "name" extra choosing one of three kinds. "stat" posts a weekly report notice
 * that opens StatActivity. "daily" and "minute" post a study reminder that opens MainActivity, and
 * the "minute" text is marked as a test. Each kind has its own channel id, request code and
 * notification id (1, 2, 3), so the kinds never replace each other, while a repeat of the same
 * kind replaces its earlier notification. A name matching none of the three posts nothing.
 */
package com.obrivio.math.soroban.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.MainActivity;
import com.obrivio.math.soroban.activity.StatActivity;

import app.backend.AppSettings;
import app.backend.StringUtils;

public class StatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Checked before the name is read, so with notifications off every broadcast is dropped
        // whatever it asks for.
        if (!AppSettings.INSTANCE.showNotification) {
            return;
        }

        String reason = intent.getStringExtra("name");
        if (StringUtils.equals(reason, "stat")) {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getApplicationContext().getPackageName() + "/" + R.raw.lesson_complete3);

            Intent activityIntent = new Intent(context, StatActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, activityIntent, 0);
            // On Android 8 and later the notification shows only if a channel with this id has
            // already been created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "thong_bao_tuan");
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setContentTitle("Abacus Math Trainer");
            builder.setContentText("Báo cáo kết quả học tập tuần qua của con!");
            builder.setContentIntent(pendingIntent);
            // Priority takes effect only below Android 8; from Android 8 on, the channel's
            // importance decides instead.
            builder.setPriority(Notification.PRIORITY_HIGH);
            // Tapping the notification opens the activity and removes the notification.
            builder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1 /* ID of notification */, builder.build());
        }

        if (StringUtils.equals(reason, "daily")) {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getApplicationContext().getPackageName() + "/" + R.raw.lesson_complete3);

            Intent activityIntent = new Intent(context, MainActivity.class);
            // The daily and minute intents both target MainActivity, so these distinct request
            // codes (2 and 3) are what keep their PendingIntents separate.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, activityIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "thong_bao_ngay");
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setContentTitle("Abacus Math Trainer");
            builder.setContentText("Đến giờ học toán tư duy rồi, ba mẹ mở máy cho con nhé!");
            builder.setContentIntent(pendingIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(2 /* ID of notification */, builder.build());
        }

        if (StringUtils.equals(reason, "minute")) {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getApplicationContext().getPackageName() + "/" + R.raw.lesson_complete3);

            Intent activityIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, activityIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "thong_bao_phut");
            builder.setSmallIcon(R.drawable.icon_notify);
            builder.setContentTitle("Abacus Math Trainer");
            // The "(Test)" prefix is the only difference in text from the daily reminder.
            builder.setContentText("(Test) Đến giờ học toán tư duy rồi, ba mẹ mở máy cho con nhé!");
            builder.setContentIntent(pendingIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(3 /* ID of notification */, builder.build());
        }
    }
}
