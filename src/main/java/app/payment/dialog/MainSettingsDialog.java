/*
 * Builds the settings popup: activation, profile, about and teacher-voice buttons, toggles for
 * background music and notifications, and a teacher card. Each toggle flips a field on
 * AppSettings.INSTANCE, saves it with commit and redraws its button. The teacher card shows the
 * teacher whose key matches the profile language, and tapping it plays that teacher's greeting.
 * The other buttons open further dialogs or AboutActivity.
 */
package app.payment.dialog;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.SoundPlayer;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.AboutActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings popup. It listens to AppStore only between onResume() and onPause(), and refreshes the teacher card
 * on profile or language events.
 */
public class MainSettingsDialog extends PopupDialog implements View.OnClickListener, Observer {

    /**
     * teacherIndex is the position in TeacherDialog's parallel arrays; updateTeacher sets it and a
     * tap on the teacher card reads it.
     */
    public int teacherIndex;
    /**
     * greetingSoundId is the id returned by playSound for the latest greeting, kept so the next
     * tap can stop that greeting.
     */
    public Integer greetingSoundId;

    public ImageView teacherAvatar;
    public TextView teacherName, teacherCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);

        View activationView      = view.findViewById(R.id.btn_activation);
        View aboutView           = view.findViewById(R.id.btn_about);
        View profileButton       = view.findViewById(R.id.btn_profile);
        Button musicButton       = view.findViewById(R.id.btn_music);
        Button notifyButton      = view.findViewById(R.id.btn_notify);
        View voiceButton         = view.findViewById(R.id.btn_voice);

        TouchFeedback.attachPressFeedbackAll(activationView, aboutView, profileButton, musicButton, voiceButton, notifyButton);

        setupClickListeners(view);

        activationView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        profileButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        // The freshly inflated view is passed in because getView() does not return it until
        // onCreateView has returned.
        updateMusicButton(view);
        musicButton.setOnClickListener(this);

        updateNotifyButton(view);
        notifyButton.setOnClickListener(this);

        View teacherView = view.findViewById(R.id.view_teacher);
        teacherAvatar = teacherView.findViewById(R.id.image_avatar);
        teacherName = teacherView.findViewById(R.id.text_name);
        teacherCity = teacherView.findViewById(R.id.text_language);
        teacherView.setOnClickListener(this);
        TouchFeedback.attachPressFeedback(teacherView);
        // updateTeacher writes into teacherAvatar, teacherName and teacherCity, so it must run
        // after they are assigned above.
        updateTeacher();

        // The activation button stays visible only when AppSettings reports Vietnam.
        if (!AppSettings.INSTANCE.isVietnam()) {
            activationView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        // Stops AppStore updates. Every onResume() must be matched by an onPause(), or AppStore
        // keeps a reference to this dialog.
        super.onPause();

        AppStore.INSTANCE.deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Teacher card updates arrive from here on, until onPause() removes this observer.
        AppStore.INSTANCE.addObserver(this);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested by a separate if, and a view has only one id, so at most one branch
        // runs.
        int id = v.getId();
        if (id == R.id.btn_activation) {
            ActivationDialog activateDialog = new ActivationDialog();
            activateDialog.show(getFragmentManager(), "payment dialog");
        }

        if (id == R.id.btn_profile) {
            ProfileListDialog profileDialog = new ProfileListDialog();
            profileDialog.show(getFragmentManager(), "ProfilesDialogFragment dialog");
        }
        if (id == R.id.btn_about) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            startActivity(intent);
        }

        if (id == R.id.btn_voice) {
            TeacherDialog chooseTeacherDialog = new TeacherDialog();
            chooseTeacherDialog.show(getFragmentManager(), "choose teacher dialog");
        }

        if (id == R.id.btn_music) {
            // The flipped value is stored in memory, saved synchronously with commit, announced as
            // a Music change, and then the button label is redrawn.
            boolean musicOn = AppSettings.INSTANCE.musicOn = !AppSettings.INSTANCE.musicOn;
            AppSettings.INSTANCE.getEditor().putBoolean("music_on", musicOn).commit();
            AppSettings.INSTANCE.notifyChange(AppSettings.SettingKind.Music);
            updateMusicButton(getView());
        }

        if (id == R.id.btn_notify) {
            // The notification toggle follows the same steps as the music toggle, except that it
            // sends no change notice.
            boolean showNotification = AppSettings.INSTANCE.showNotification = !AppSettings.INSTANCE.showNotification;
            AppSettings.INSTANCE.getEditor().putBoolean("show_notification", showNotification).commit();
            updateNotifyButton(getView());

            // cancel existing notifications
            if (!showNotification) {
                // Notifications already on screen are cleared only when the setting is switched
                // off.
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }

        if (id == R.id.view_teacher) {
            // Stop the previous greeting first so two greetings never overlap. greetingSoundId stays
            // null until the first tap.
            int i = teacherIndex;
            if (greetingSoundId != null)
                SoundPlayer.instance.stopAll(new ArrayList<>(Arrays.asList(greetingSoundId)));

            // The sound name is "hello_" plus the teacher key at teacherIndex.
            greetingSoundId = SoundPlayer.instance.playSound(new StringBuilder("hello_").append(TeacherDialog.teacherKeys[i]).toString());
        }
    }

    public void updateMusicButton(View v) {
        Button musicButton = v.findViewById(R.id.btn_music);
        AppSettings appSettings = AppSettings.INSTANCE;

        // An on state uses btn_green and an off state uses btn_green2; the notification button
        // below uses the same pair.
        musicButton.setText(appSettings.musicOn ? "Nhạc nền: bật" : "Nhạc nền: tắt");
        musicButton.setBackgroundResource(appSettings.musicOn ? R.drawable.btn_green : R.drawable.btn_green2);
    }

    public void updateNotifyButton(View v) {
        Button notifyButton = v.findViewById(R.id.btn_notify);
        AppSettings appSettings = AppSettings.INSTANCE;

        notifyButton.setText(appSettings.showNotification ? "Thông báo: bật" : "Thông báo: tắt");
        notifyButton.setBackgroundResource(appSettings.showNotification ? R.drawable.btn_green : R.drawable.btn_green2);
    }

    public void updateTeacher() {
        String teacherKey = AppStore.INSTANCE.profile.getLanguage();
        // If the profile language is not among teacherKeys, indexOf returns -1 and the array reads
        // below throw.
        int i = Arrays.asList(TeacherDialog.teacherKeys).indexOf(teacherKey);
        teacherIndex = i;
        Context context = teacherAvatar.getContext();
        // The avatar drawable is found by name at run time; getIdentifier returns 0 when no
        // drawable has that name.
        int resId = getResources().getIdentifier(TeacherDialog.avatarDrawables[i], "drawable", context.getPackageName());
        teacherAvatar.setImageResource(resId);
        teacherAvatar.setBackgroundResource(R.drawable.bg_ava2);
        teacherName.setText(TeacherDialog.teacherNames[i]);
        teacherCity.setText(TeacherDialog.teacherCities[i]);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notices from other observables are ignored. Both Profile and Language events redraw the
        // teacher card, because the card is chosen by the profile's language.
        if (observable == AppStore.INSTANCE) {
            AppStore.StateEvent state = (AppStore.StateEvent) o;
            if (state == AppStore.StateEvent.Profile) {
                updateTeacher();
            }

            if (state == AppStore.StateEvent.Language) {
                updateTeacher();
            }
        }
    }
}
