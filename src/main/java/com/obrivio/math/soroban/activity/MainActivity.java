/*
 * Runs the home screen: wires eight menu buttons and the profile header, sends activation and
 * country requests, logs start-up events, schedules two repeating broadcasts to StatReceiver and
 * warns when the system animation scale is reduced. While resumed it observes AppStore and
 * AppSettings, so profile changes redraw the header and music toggles start or stop the theme
 * sound. Most buttons open another screen after a short delay. The play button instead runs the
 * current lesson through MainItem and MainLessonRunnable, which reach the activity through
 * MainItem's field.
 */
package com.obrivio.math.soroban.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.receiver.StatReceiver;

import app.backend.ActivationCallback;
import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.DeviceParams;
import app.backend.EventLogger;
import app.backend.SoundPlayer;
import app.course.model.EventParam;
import app.course.model.EventType;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Lesson;
import app.listeners.CountryResponseListener;
import app.listeners.DevSettingsListener;
import app.listeners.MainLessonRunnable;
import app.payment.dialog.MessageDialog;
import app.payment.dialog.PaymentDialog;
import app.payment.dialog.ProfileListDialog;
import app.payment.dialog.MainSettingsDialog;
import app.payment.dialog.SoundPickerDialog;
import app.touch.TouchFeedback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Fills the header from the shared profile: the profile level serves as the lesson index for
     * both the chapter lookup and the lesson lookup. The avatar string is resolved by name among
     * drawables, and getIdentifier returns 0 when no drawable has that name.
     */
    public final void updateProfileViews() {
        int lessonIndex = AppStore.INSTANCE.profile.getLevel();
        Chapter group = AppStore.INSTANCE.groupOfLesson(lessonIndex);
        Lesson lesson = AppStore.INSTANCE.lessonAt(lessonIndex);

        TextView chapterNameView = findViewById(R.id.text_chapter_name);
        TextView lessonNameView = findViewById(R.id.text_lesson_name);

        chapterNameView.setText(group.name);
        lessonNameView.setText(lesson.name);

        TextView nameView = findViewById(R.id.text_name);
        nameView.setText(AppStore.INSTANCE.profile.getName());

        ImageView avatarView = findViewById(R.id.image_avatar);
        Resources resources = MainActivity.this.getResources();
        int imageResId = resources.getIdentifier(AppStore.INSTANCE.profile.getAvatar(), "drawable", MainActivity.this.getPackageName());
        avatarView.setImageResource(imageResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because update() later plays this sound key when music is
        // switched on.
        themeKey = "bg_home";
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_lessons).setOnClickListener(this);
        findViewById(R.id.btn_keyboard).setOnClickListener(this);
        findViewById(R.id.btn_practice).setOnClickListener(this);
        findViewById(R.id.btn_stat).setOnClickListener(this);
        findViewById(R.id.btn_parent).setOnClickListener(this);
        findViewById(R.id.btn_store).setOnClickListener(this);
        findViewById(R.id.btn_flashcards).setOnClickListener(this);

        // The device check is sent only when an activation code is stored; ActivationCallback
        // receives the reply.
        if (AppSettings.INSTANCE.activateCode != null) {
            ApiRequest.request("device/check", new DeviceParams(), new ActivationCallback(this));
        }

        ApiRequest.request("country", new HashMap<String, String>(), new CountryResponseListener(this));

        Bundle params = new Bundle();
        Calendar calendar = Calendar.getInstance();
        // Formats the launch time as day-month-year and then hours:minutes on the 24-hour clock,
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String strDate = sdf.format(calendar.getTime());
        params.putString(EventParam.time.toString(), strDate);
        EventLogger.instance.logBundle(EventType.appStart.toString(), params);

        View profileView = findViewById(R.id.view_profile);
        TouchFeedback.attachPressFeedback(profileView);
        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileListDialog profileListDialog = new ProfileListDialog();
                profileListDialog.show(getSupportFragmentManager(), "ProfilesDialogFragment dialog");
            }
        });

        // Weekly stats alarm: Sunday at 9:00
        Intent intent = new Intent(this, StatReceiver.class);
        intent.putExtra("name", "stat");
        // Request code 1 keeps this PendingIntent apart from the daily one, which uses code 2.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras. Because
        // setRepeating replaces an alarm with the same PendingIntent, running onCreate again
        // reschedules the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.set(Calendar.HOUR_OF_DAY, 9);
        calendarAlarm.set(Calendar.MINUTE, 0);
        calendarAlarm.set(Calendar.SECOND, 0);
        // Setting DAY_OF_WEEK moves the date to Sunday within the calendar's current week, and
        // that Sunday may already have passed.
        calendarAlarm.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        // If the computed time is now or earlier, it moves one week ahead. For example, if the
        // computed Sunday at 9:00 is already past, the first alarm fires seven days later, and
        // then every seven days after that.
        if (calendarAlarm.compareTo(Calendar.getInstance()) <= 0) {
            calendarAlarm.add(Calendar.DATE, 7);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);

        // Daily alarm at 20:00
        intent = new Intent(this, StatReceiver.class);
        intent.putExtra("name", "daily");
        pendingIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendarAlarm2 = Calendar.getInstance();
        calendarAlarm2.set(Calendar.HOUR_OF_DAY, 20);
        calendarAlarm2.set(Calendar.MINUTE, 0);
        calendarAlarm2.set(Calendar.SECOND, 0);

        // Same past-time guard for the daily alarm. At 21:00 today's 20:00 has passed, so the
        // first alarm is set for 20:00 tomorrow.
        if (calendarAlarm2.compareTo(Calendar.getInstance()) <= 0) {
            calendarAlarm2.add(Calendar.DATE, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        SoundPickerDialog.showIfLowVolume(this);

        // After 100 ms, the store button is hidden for premium users and shown for everyone else.
        taskQueue.postDelayed(() -> {
            findViewById(R.id.btn_store).setVisibility(ApiRequest.isPremium() ? View.GONE : View.VISIBLE);
        }, 100L);


        // The reply is parsed as a flat JSON object of strings. The country is saved and logged
        // only when the "country" key is present, and request errors are ignored.
        ApiRequest.request("country", new HashMap<String, String>(), new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                HashMap<String, String> map = gson.fromJson(response, new TypeToken<HashMap<String, String>>(){}.getType());
                if (map.containsKey("country")) {
                    String country = map.get("country");
                    AppSettings.INSTANCE.setUserCountry(country);
                    EventLogger.instance.logEvent("country", country);
                }
            }

            @Override
            public void onError(int code, String error) {

            }
        });

        EventLogger.instance.logEvent("currentLessonIndex", "" + AppStore.INSTANCE.profile.getLevel());
        if (AppSettings.INSTANCE.activateCode != null) {
            // Only an MD5 hash of the activation code is logged, never the code itself.
            EventLogger.instance.logEvent("hashActivateCode", ApiRequest.md5(AppSettings.INSTANCE.activateCode));
        }

        // Defaults to 1, the normal scale. A missing setting or any exception leaves it at 1, so
        // the warning below is not shown.
        float aniDuration = 1;
        try {
            aniDuration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        } catch (Exception e) {
        }

        // Reduced animation scale (developer options) breaks some features
        if (aniDuration < 1) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.title = "Thông báo";
            messageDialog.description = "Một số tính năng của chương trình sẽ không hoạt động được, ba mẹ vui lòng tắt chế độ dành cho nhà phát triển";
            messageDialog.closeLabel = "Để sau";
            messageDialog.confirmLabel = "Tắt ngay";
            messageDialog.showConfirm = true;
            // The dialog offers two choices. DevSettingsListener handles the user's choice between
            // them.
            messageDialog.listener = new DevSettingsListener(this);
            messageDialog.show(getSupportFragmentManager(), "developer option dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Observers are removed while the screen is paused, so changes made elsewhere do not
        // redraw views that are not visible.
        AppStore.INSTANCE.deleteObserver(this);
        AppSettings.INSTANCE.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header first, because any profile change made while paused produced no
        // notification here. The observers are then added again, which pairs them with the
        // removals in onPause.
        updateProfileViews();
        AppStore.INSTANCE.addObserver(this);
        AppSettings.INSTANCE.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object message) {
        if (observable == AppStore.INSTANCE) {
            AppStore.StateEvent event = (AppStore.StateEvent) message;
            if (event == AppStore.StateEvent.Profile) {
                updateProfileViews();
            }
        }
        if (observable == AppSettings.INSTANCE) {
            AppSettings.SettingKind settingKind = (AppSettings.SettingKind) message;
            if (settingKind == AppSettings.SettingKind.Music) {
                if (AppSettings.INSTANCE.musicOn) {
                    if (themeKey != null && AppSettings.INSTANCE.musicOn) {
                        // Keeps the returned id so that a later music-off notification can stop
                        // this exact sound.
                        soundId = SoundPlayer.instance.playSound(themeKey);
                    }
                }
                else {
                    // Nothing is stopped if no theme sound id has been stored yet.
                    if (soundId != null) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        ids.add(soundId);
                        SoundPlayer.instance.stopAll(ids);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Navigation buttons are skipped when debounceClick() returns true. Otherwise their action
        // is deferred through postDelayedSeconds with 0.3. The parent and store dialogs open immediately
        // without debouncing.
        switch (view.getId()) {
            case R.id.btn_play : {
                if (!debounceClick()) {
                    // MainItem is used here instead of a plain Runnable. Inside run(), "this" is
                    // the MainItem, and MainLessonRunnable reaches the activity through its
                    // activity field.
                    postDelayedSeconds(new MainItem() {
                        @Override
                        public void run() {
                            // Runs the lesson runnable through runIfPurchased, passing the
                            // profile's current level.
                            runIfPurchased(new MainLessonRunnable(this), AppStore.INSTANCE.profile.getLevel());
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_lessons : {
                if (!debounceClick()) {
                    postDelayedSeconds(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, LessonsActivity.class);
                            startActivity(intent);
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_keyboard : {
                if (!debounceClick()) {
                    postDelayedSeconds(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, KeyboardActivity.class);
                            startActivity(intent);
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_flashcards : {
                if (!debounceClick()) {
                    postDelayedSeconds(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, GamesActivity.class);
                            startActivity(intent);
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_practice : {
                if (!debounceClick()) {
                    postDelayedSeconds(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, PracticeSettingsActivity.class);
                            startActivity(intent);
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_stat : {
                if (!debounceClick()) {
                    postDelayedSeconds(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, StatActivity.class);
                            startActivity(intent);
                        }
                    }, 0.3);
                }
                break;
            }
            case R.id.btn_parent : {
                // The settings dialog opens at once, with no debounce check and no delay, so
                // repeated taps are not filtered here.
                MainSettingsDialog settingsDialog = new MainSettingsDialog();
                settingsDialog.show(getSupportFragmentManager(), "SettingsDialogFragment dialog");
                break;
            }
            case R.id.btn_store : {
                // The store button can be hidden for premium users (see onCreate), so this dialog
                // is normally opened by non-premium users.
                PaymentDialog paymentDialog = new PaymentDialog();
                paymentDialog.show(getSupportFragmentManager(), "payment dialog");
                break;
            }
        }
    }

    /**
     * The play button's deferred action: MainLessonRunnable starts the lesson from its activity.
     */
    public abstract class MainItem implements Runnable {
        /**
         * Captures the enclosing activity at construction. This is possible only because MainItem
         * is an inner (non-static) class, and it lets code that receives only the Runnable reach
         * the activity.
         */
        public final MainActivity activity = MainActivity.this;
    }
}
