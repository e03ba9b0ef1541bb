/*
 * Settings popup for flashcards. It shows the card count and three switch positions held in the
 * shared AppSettings instance. Every change is written back both to that object and to
 * SharedPreferences under a per-profile key. The dialog itself listens to all four controls and
 * tells them apart by view id.
 */
package app.payment.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.NumberChooserView;
import com.obrivio.math.soroban.view.SwitchView;

import app.backend.AppSettings;
import app.touch.TouchFeedback;

import app.text.builder.util.BuilderUtils;

public class SettingsDialog extends PopupDialog implements NumberChooserView.OnValueChangedListener, SwitchView.OnPositionChangeListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_flashcards_settings, container, false);
        TouchFeedback.attachPressFeedbackAll(view.findViewById(R.id.btn_activation),
                view.findViewById(R.id.btn_about),
                view.findViewById(R.id.btn_profile),
                view.findViewById(R.id.btn_music));
        setupClickListeners(view);
        SwitchView rangeSwitch = view.findViewById(R.id.range_switch);
        SwitchView speedSwitch = view.findViewById(R.id.speed_switch);
        SwitchView voiceSwitch = view.findViewById(R.id.voice_switch);
        NumberChooserView numberCards = view.findViewById(R.id.number_cards);
        AppSettings settings = AppSettings.INSTANCE;
        // The controls are filled from the saved settings before this dialog becomes their
        // listener, so setting the starting values cannot call back into the save methods.
        numberCards.setValue(settings.numberFlashcards);
        rangeSwitch.setPosition(settings.rangeFlashcards);
        speedSwitch.setPosition(settings.speedFlashcards);
        voiceSwitch.setPosition(settings.voiceFlashcards);
        numberCards.setListener(this);
        rangeSwitch.setListener(this);
        speedSwitch.setListener(this);
        voiceSwitch.setListener(this);
        return view;
    }

    @Override
    public void onPositionChanged(SwitchView view, int before, int after) {
        // These are separate ifs rather than else-if, but each id differs, so at most one branch
        // runs for a given view. The in-memory field is updated before the write, so later reads
        // of AppSettings agree with the stored value.
        if (view.getId() == R.id.range_switch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.rangeFlashcards = after;
            SharedPreferences.Editor editor = settings.getEditor();
            // The stored key is this prefix, trailing space included, followed by currentProfileId.
            // Changing the prefix changes which key is written.
            BuilderUtils.putInt(BuilderUtils.newBuilder("range_flashcards "), settings.currentProfileId, editor, after);
        }
        if (view.getId() == R.id.speed_switch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.speedFlashcards = after;
            SharedPreferences.Editor editor = settings.getEditor();
            // Uses the same prefix-plus-profile-id key pattern as the range switch; for example,
            // profile 3 stores under "speed_flashcards 3".
            BuilderUtils.putInt(BuilderUtils.newBuilder("speed_flashcards "), settings.currentProfileId, editor, after);
        }
        if (view.getId() == R.id.voice_switch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.voiceFlashcards = after;
            SharedPreferences.Editor editor = settings.getEditor();
            BuilderUtils.putInt(BuilderUtils.newBuilder("voice_flashcards "), settings.currentProfileId, editor, after);
        }
    }

    @Override
    public void onValueChanged(NumberChooserView view, int value) {
        // Only the card-count chooser is handled; a change from any other chooser is ignored.
        if (view.getId() == R.id.number_cards) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.numberFlashcards = value;
            SharedPreferences.Editor editor = settings.getEditor();
            BuilderUtils.putInt(BuilderUtils.newBuilder("number_flashcards "), settings.currentProfileId, editor, value);
        }
    }
}
