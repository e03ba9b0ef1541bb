/*
 * Screen where the user sets up generated practice: method, speed, range, row and question counts,
 * and which formula toggles are used. Each switch or chooser change is written at once both to
 * AppSettings.INSTANCE and to SharedPreferences, under a key ending in the current profile id. The
 * suggestion switch picks one of two modes. At position 1 it shows the lesson panel and fills the
 * toggles from lesson data through updateFormulaButtons. At position 0 it shows the formula panel
 * and restores hand-set toggles from JSON kept in createLessonState. Hand-set toggles are saved in
 * onPause and when leaving auto mode, and restored in onResume; the formula switch animates
 * between four toggle groups.
 */
package com.obrivio.math.soroban.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.view.MyToggleButton;
import com.obrivio.math.soroban.view.NumberChooserView;
import com.obrivio.math.soroban.view.SwitchView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.AppUtils;
import app.backend.JsonHelper;
import app.backend.ViewMorph;
import app.course.model.lesson.Chapter;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;
import app.easing.BackEase;
import app.easing.Easing;
import app.listeners.EaseOutAnimation;
import app.listeners.PracticeSettingsRunnable;
import app.listeners.ToggleCheckListener;
import app.payment.dialog.LessonChooseDialog;
import app.touch.TouchFeedback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself handles clicks on the change-lesson and start buttons, and position changes
 * of the method, speed, range and suggestion switches. It also handles value changes of both
 * number choosers, and acts as the lesson dialog's listener; the formula switch gets its own
 * anonymous listener in onCreate.
 */
public class PracticeSettingsActivity extends BaseActivity
        implements View.OnClickListener, SwitchView.OnPositionChangeListener, NumberChooserView.OnValueChangedListener, LessonChooseDialog.LessonSelectListener {


    public SwitchView methodSwitch;
    public SwitchView speedSwitch;
    public SwitchView rangeSwitch;
    public SwitchView suggestionSwitch;
    public SwitchView formulaSwitch;

    public NumberChooserView rowChooser;
    public NumberChooserView questionChooser;

    /**
     * Set by the formula switch listener to the newly chosen position, which indexes the four
     * formula group views.
     */
    public int formulaIndex;

    public ScrollView scrollView;
    /**
     * lessonsView and formulasView are always shown alternately: lessons when the suggestion
     * switch is at 1, formulas when it is at 0.
     */
    public View lessonsView;
    public View formulasView;

    public TextView lessonNameText;

    @Override
    public String getTitleText() {
        return "Sinh bài tập";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeKey = "bg_theme";
        setContentView(R.layout.activity_practice_settings);
        setupTitleBar();

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        methodSwitch = (SwitchView) findViewById(R.id.method_switch);
        speedSwitch = (SwitchView) findViewById(R.id.speed_switch);
        rangeSwitch = (SwitchView) findViewById(R.id.range_switch);
        suggestionSwitch = (SwitchView) findViewById(R.id.suggestion_setup);
        formulaSwitch = (SwitchView) findViewById(R.id.formula_switch_view);

        View formulaN1 = findViewById(R.id.formula_n1_view);
        View formulaN2 = findViewById(R.id.formula_n2_view);
        View formulaN3 = findViewById(R.id.formula_n3_view);
        View formulaN4 = findViewById(R.id.formula_n4_view);

        lessonsView = findViewById(R.id.view_lessons);
        formulasView = findViewById(R.id.view_formulas);
        lessonNameText = (TextView) findViewById(R.id.text_lesson_name);

        Button changeLessonButton = (Button) findViewById(R.id.btn_change_lesson);
        TouchFeedback.attachPressFeedback(changeLessonButton);
        changeLessonButton.setOnClickListener(this);

        methodSwitch.setListener(this);
        speedSwitch.setListener(this);
        rangeSwitch.setListener(this);
        suggestionSwitch.setListener(this);

        AppSettings settings = AppSettings.INSTANCE;


        // Every switch and chooser starts from the in-memory AppSettings values, which the change
        // handlers below keep in step with SharedPreferences.
        methodSwitch.setPosition(settings.createLessonMethod);
        speedSwitch.setPosition(settings.createLessonSpeed);
        // Speed only applies to method position 1; for any other method it is disabled and dimmed
        // to 30% alpha, the same rule onPositionChanged reapplies with a 200 ms fade.
        speedSwitch.setEnabled(1 == settings.createLessonMethod);
        speedSwitch.setAlpha(1 == settings.createLessonMethod ? 1f : 0.3f);
        rangeSwitch.setPosition(settings.createLessonRange);

        // The boolean is stored as a switch position, 1 for auto-suggest, and that position then
        // drives which of the two panels is visible.
        suggestionSwitch.setPosition(settings.createLessonAutoSuggest ? 1 : 0);
        lessonsView.setVisibility(suggestionSwitch.getPosition() == 1 ? View.VISIBLE : View.GONE);
        formulasView.setVisibility(suggestionSwitch.getPosition() == 1 ? View.GONE : View.VISIBLE);

        rowChooser = (NumberChooserView) findViewById(R.id.number_row);
        questionChooser = (NumberChooserView) findViewById(R.id.number_question);

        rowChooser.setValue(settings.createLessonRow);
        questionChooser.setValue(settings.createLessonQuestion);

        rowChooser.setListener(this);
        questionChooser.setListener(this);

        // dpScale is pixels per dp, so for example at a scale of 2 formulaN2 gets pivot X 200 px.
        // A pivot Y of 0 makes each group shrink toward and grow from its top edge.
        float dpScale = AppUtils.dpToPx(1f, this);
        formulaN1.setPivotY(0);
        formulaN1.setPivotX(40 * dpScale);

        formulaN2.setPivotY(0);
        formulaN2.setPivotX(100 * dpScale);

        formulaN3.setPivotY(0);
        formulaN3.setPivotX(200 * dpScale);

        formulaN4.setPivotY(0);
        formulaN4.setPivotX(260 * dpScale);

        // Zero duration and delay collapse groups 2 to 4 at once, so formulaN1 is the only group
        // visible at start, matching switch position 0.
        animateHide(formulaN2, 0, 0);
        animateHide(formulaN3, 0, 0);
        animateHide(formulaN4, 0, 0);

        formulaSwitch.setListener(new SwitchView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(SwitchView switchView, int oldPosition, int newPosition) {
                // Array order maps switch positions 0 to 3 onto groups N1 to N4. The old group
                // shrinks over 500 ms while appear waits 500 ms before growing the new one, so the
                // two animations run one after the other.
                View formulaGroups[] = {formulaN1, formulaN2, formulaN3, formulaN4};
                PracticeSettingsActivity.this.animateHide(formulaGroups[oldPosition], 500, 0);
                appear(formulaGroups[newPosition]);
                formulaIndex = newPosition;

                // Posting defers the scroll to a later message on the view's queue, so it runs
                // after the current position change has been handled.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        View startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);


        // In auto mode the toggles come from lesson data; otherwise the saved hand-set states are
        // loaded.
        if (suggestionSwitch.getPosition() == 1){
            updateFormulaButtons();
        } else {
            restoreCheckStates();
        }

        // The toggle listeners are attached after the setChecked calls above, so those initial
        // states do not reach ToggleCheckListener.
        List<MyToggleButton> toggles = ViewMorph.findChildrenOfType((ViewGroup) findViewById(R.id.check_container), MyToggleButton.class);
        for (MyToggleButton toggle : toggles) {
            toggle.setOnCheckedChangeListener(new ToggleCheckListener(this, toggle));
        }



    }




    /**
     * Shrinks and fades the view to zero after the given delay, easing in with BackEase. On stop
     * it marks the view INVISIBLE rather than GONE, so the group keeps its layout space.
     */
    public void animateHide(final View view, int duration, int delay){
        ViewAnimator.animate(view)
                .property("scaleX", 0f)
                .property("scaleY", 0f)
                .property("alpha", 0f)
                .duration(duration)
                .startDelay(delay)
                .interpolator(new BackEase() {
                    {
                        // Instance initializer of the anonymous BackEase subclass, which switches
                        // its mode to ease-in before the animation uses it.
                        mode = Easing.EasingMode.EaseIn;
                    }
                })
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /**
     * Makes the view visible first so the growth can be seen, then scales and fades it to full
     * over 500 ms after a 500 ms delay. That delay equals the hide duration used for the previous
     * group.
     */
    private void appear(View view){
        view.setVisibility(View.VISIBLE);
        ViewAnimator.animate(view)
                .property("scaleX", 1f)
                .property("scaleY", 1f)
                .property("alpha", 1f)
                .duration(500)
                .startDelay(500)
                .interpolator(new EaseOutAnimation(this))
                .start();
    }

    /**
     * Fills the toggles for auto-suggest mode from the profile level, maxLesson. If that level's
     * chapter is not the first group, toggles come from the newest test formula at or below the
     * level, and the formula switch later moves to the matching group. If it is the first group,
     * the switch goes to 0 and three toggles are set by level.
     */
    public void updateFormulaButtons(){
        AppStore store = AppStore.INSTANCE;
        int maxLesson = store.profile.getLevel();

        int currentLesson = maxLesson;
        // -1 means no lesson has been picked, so the profile level is used. For example, at level
        // 14 an index of -1 shows lesson 14, while an index of 3 shows lesson 3.
        if (AppSettings.INSTANCE.createLessonLessonIndex != -1) currentLesson = AppSettings.INSTANCE.createLessonLessonIndex;

        Lesson lesson = store.lessonAt(currentLesson);
        // false only updates the displayed name, without writing the lesson index back to
        // settings.
        selectLesson(lesson, false);

        Chapter requiredGroup = store.groupOfLesson(maxLesson);
        final Chapter groups[] = store.lessonGroups;
        store.lessonAt(maxLesson);
        // Chapters are compared by reference, so requiredGroup matches only if it is the very
        // object held in lessonGroups.
        if (groups[0] != requiredGroup) {


            final Chapter group = requiredGroup;

            ToggleButton littlePlus1 = (ToggleButton) findViewById(R.id.number_little_1);
            ToggleButton littlePlus2 = (ToggleButton) findViewById(R.id.number_little_2);
            ToggleButton littlePlus3 = (ToggleButton) findViewById(R.id.number_little_3);
            ToggleButton littlePlus4 = (ToggleButton) findViewById(R.id.number_little_4);
            ToggleButton littleNeg1 = (ToggleButton) findViewById(R.id.number_little_minus_1);
            ToggleButton littleNeg2 = (ToggleButton) findViewById(R.id.number_little_minus_2);
            ToggleButton littleNeg3 = (ToggleButton) findViewById(R.id.number_little_minus_3);
            ToggleButton littleNeg4 = (ToggleButton) findViewById(R.id.number_little_minus_4);
            ToggleButton bigPlus1 = (ToggleButton) findViewById(R.id.number_big_1);
            ToggleButton bigPlus2 = (ToggleButton) findViewById(R.id.number_big_2);
            ToggleButton bigPlus3 = (ToggleButton) findViewById(R.id.number_big_3);
            ToggleButton bigPlus4 = (ToggleButton) findViewById(R.id.number_big_4);
            ToggleButton bigPlus5 = (ToggleButton) findViewById(R.id.number_big_5);
            ToggleButton bigPlus6 = (ToggleButton) findViewById(R.id.number_big_6);
            ToggleButton bigPlus7 = (ToggleButton) findViewById(R.id.number_big_7);
            ToggleButton bigPlus8 = (ToggleButton) findViewById(R.id.number_big_8);
            ToggleButton bigPlus9 = (ToggleButton) findViewById(R.id.number_big_9);
            ToggleButton familyPlus6 = (ToggleButton) findViewById(R.id.number_family_6);
            ToggleButton familyPlus7 = (ToggleButton) findViewById(R.id.number_family_7);
            ToggleButton familyPlus8 = (ToggleButton) findViewById(R.id.number_family_8);
            ToggleButton familyPlus9 = (ToggleButton) findViewById(R.id.number_family_9);
            ToggleButton bigNeg1 = (ToggleButton) findViewById(R.id.number_big_minus_1);
            ToggleButton bigNeg2 = (ToggleButton) findViewById(R.id.number_big_minus_2);
            ToggleButton bigNeg3 = (ToggleButton) findViewById(R.id.number_big_minus_3);
            ToggleButton bigNeg4 = (ToggleButton) findViewById(R.id.number_big_minus_4);
            ToggleButton bigNeg5 = (ToggleButton) findViewById(R.id.number_big_minus_5);
            ToggleButton bigNeg6 = (ToggleButton) findViewById(R.id.number_big_minus_6);
            ToggleButton bigNeg7 = (ToggleButton) findViewById(R.id.number_big_minus_7);
            ToggleButton bigNeg8 = (ToggleButton) findViewById(R.id.number_big_minus_8);
            ToggleButton bigNeg9 = (ToggleButton) findViewById(R.id.number_big_minus_9);
            ToggleButton familyNeg6 = (ToggleButton) findViewById(R.id.number_family_minus_6);
            ToggleButton familyNeg7 = (ToggleButton) findViewById(R.id.number_family_minus_7);
            ToggleButton familyNeg8 = (ToggleButton) findViewById(R.id.number_family_minus_8);
            ToggleButton familyNeg9 = (ToggleButton) findViewById(R.id.number_family_minus_9);



            // Use the test formula of the latest lesson that has one
            Formula formula = null;
            // Walks down from maxLesson and stops at the first lesson with a test. For example, at
            // level 20 with no test on lessons 20 and 19 but one on 18, lesson 18's formula is
            // used. If no lesson has one, formula ends null and the toggles stay as they were.
            for (int i = maxLesson; i >= 0; i--){
                formula = store.lessonAt(i).test;
                if (formula != null) break;
            }
            if (formula != null){
                // A null list leaves its toggles untouched. A non-null list sets every toggle in
                // its group, checked only when the list holds that value: positive for plus
                // toggles, negative for minus toggles.
                if (formula.little != null){
                    littlePlus1.setChecked(formula.little.contains(1));
                    littlePlus2.setChecked(formula.little.contains(2));
                    littlePlus3.setChecked(formula.little.contains(3));
                    littlePlus4.setChecked(formula.little.contains(4));
                    littleNeg1.setChecked(formula.little.contains(-1));
                    littleNeg2.setChecked(formula.little.contains(-2));
                    littleNeg3.setChecked(formula.little.contains(-3));
                    littleNeg4.setChecked(formula.little.contains(-4));
                }
                if (formula.big != null){
                    bigPlus1.setChecked(formula.big.contains(1));
                    bigPlus2.setChecked(formula.big.contains(2));
                    bigPlus3.setChecked(formula.big.contains(3));
                    bigPlus4.setChecked(formula.big.contains(4));
                    bigPlus5.setChecked(formula.big.contains(5));
                    bigPlus6.setChecked(formula.big.contains(6));
                    bigPlus7.setChecked(formula.big.contains(7));
                    bigPlus8.setChecked(formula.big.contains(8));
                    bigPlus9.setChecked(formula.big.contains(9));

                    bigNeg1.setChecked(formula.big.contains(-1));
                    bigNeg2.setChecked(formula.big.contains(-2));
                    bigNeg3.setChecked(formula.big.contains(-3));
                    bigNeg4.setChecked(formula.big.contains(-4));
                    bigNeg5.setChecked(formula.big.contains(-5));
                    bigNeg6.setChecked(formula.big.contains(-6));
                    bigNeg7.setChecked(formula.big.contains(-7));
                    bigNeg8.setChecked(formula.big.contains(-8));
                    bigNeg9.setChecked(formula.big.contains(-9));
                }
                if (formula.family != null){
                    familyPlus6.setChecked(formula.family.contains(6));
                    familyPlus7.setChecked(formula.family.contains(7));
                    familyPlus8.setChecked(formula.family.contains(8));
                    familyPlus9.setChecked(formula.family.contains(9));

                    familyNeg6.setChecked(formula.family.contains(-6));
                    familyNeg7.setChecked(formula.family.contains(-7));
                    familyNeg8.setChecked(formula.family.contains(-8));
                    familyNeg9.setChecked(formula.family.contains(-9));
                }
            }

            // After 500 ms the formula switch moves to the position whose chapter in lessonGroups,
            // index 1 to 3, is the required one. If none of them matches, the switch keeps its
            // current position.
            taskQueue.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (groups[1] == group) formulaSwitch.setPosition(1);
                    if (groups[2] == group) formulaSwitch.setPosition(2);
                    if (groups[3] == group) formulaSwitch.setPosition(3);

                }
            }, 500);

        } else {
            // Still in the first chapter: lower values are always on, five turns on above level 9
            // and combo above level 12. For example, level 10 checks lower and five but not combo.
            ToggleButton lowerToggle = findViewById(R.id.number_lower);
            ToggleButton fiveToggle = findViewById(R.id.number_5);
            ToggleButton comboToggle = findViewById(R.id.number_combo);

            formulaSwitch.setPosition(0);
            lowerToggle.setChecked(true);
            fiveToggle.setChecked(maxLesson > 9);
            comboToggle.setChecked(maxLesson > 12);
        }


    }


    /**
     * Looks up the lesson's index with indexOf, giving -1 when the lesson list is null or does not
     * contain it. When store is true that index is saved through setLessonIndex. lesson itself
     * must be non-null because its name is read.
     */
    public void selectLesson(Lesson lesson, boolean store){
        List<Lesson> lessons = AppStore.INSTANCE.lessons;
        int i = lessons == null ? -1 : lessons.indexOf(lesson);
        if (store) AppSettings.INSTANCE.setLessonIndex(i);
        lessonNameText.setText(lesson.name);
    }

    /**
     * Parses the saved JSON map of view id to checked state and applies it to every MyToggleButton
     * in the check container. After 500 ms it restores the formula switch position. The TypeToken
     * keeps the Map<Integer, Boolean> element types that Java generics would otherwise erase.
     */
    public void restoreCheckStates(){
        Type type = new TypeToken<Map<Integer, Boolean>>(){}.getType();
        JsonHelper jsonHelper = JsonHelper.getInstance();
        String state = AppSettings.INSTANCE.createLessonState;
        Map<Integer, Boolean> stateMap = null;
        try {
            // stateMap stays null when parsing fails.
            stateMap = jsonHelper.gson.fromJson(state, type);
        } catch (JsonSyntaxException e) {
            // an unreadable saved state leaves every button unchecked
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.check_container);
        List<MyToggleButton> buttons = ViewMorph.findChildrenOfType(container, MyToggleButton.class);
        for (MyToggleButton button : buttons) {

            // A button whose id is missing from the map ends up unchecked. containsKey is tested
            // first so get is never unboxed for a missing key.
            boolean isChecked = stateMap != null && stateMap.containsKey(button.getId()) && stateMap.get(button.getId());
            button.setChecked(isChecked);
        }

        taskQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
                formulaSwitch.setPosition(AppSettings.INSTANCE.createLessonAutoFormulaIndex);
            }
        }, 500);
    }

    /**
     * Snapshots every toggle in the check container by view id and saves the map as JSON in both
     * the AppSettings field and SharedPreferences. It then saves the formula switch position the
     * same way. Toggles sharing an id collapse into one map entry, and the last one read wins.
     */
    public void saveCheckStates(){
        ViewGroup container = (ViewGroup) findViewById(R.id.check_container);
        List<MyToggleButton> buttons = ViewMorph.findChildrenOfType(container, MyToggleButton.class);

        Map<Integer, Boolean> stateMap = new HashMap<>();
        for (MyToggleButton button : buttons) {
            stateMap.put(button.getId(), button.isChecked());
        }

        AppSettings settings = AppSettings.INSTANCE;
        // The chained assignment updates the in-memory setting and the local copy that is written
        // to preferences.
        String state = settings.createLessonState = JsonHelper.getInstance().toJson(stateMap);
        SharedPreferences.Editor editor = settings.getEditor();
        // Keys are the setting name, a space, then the profile id, so each profile keeps its own
        // state; profile 7, for instance, uses "create_lesson_state 7".
        editor.putString("create_lesson_state " + settings.currentProfileId, state);
        editor.commit();

        int formulaPosition = settings.createLessonAutoFormulaIndex = formulaSwitch.getPosition();
        SharedPreferences.Editor formulaEditor = settings.getEditor();
        formulaEditor.putInt("create_lesson_auto_formula_index " + settings.currentProfileId, formulaPosition);
        formulaEditor.commit();

    }

    @Override
    public void onPositionChanged(SwitchView v, int oldPosition, int newPosition) {
        if (v == methodSwitch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.createLessonMethod = newPosition;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("create_lesson_method " + settings.currentProfileId, newPosition);
            editor.commit();
            speedSwitch.setEnabled(1 == settings.createLessonMethod);
            speedSwitch.animate().alpha(1 == settings.createLessonMethod ? 1f : 0.3f).setDuration(200).start();
        }

        if (v == speedSwitch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.createLessonSpeed = newPosition;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("create_lesson_speed " + settings.currentProfileId, newPosition);
            editor.commit();
        }

        if (v == rangeSwitch) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.createLessonRange = newPosition;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("create_lesson_range " + settings.currentProfileId, newPosition);
            editor.commit();
        }

        if (v == suggestionSwitch) {
            AppSettings settings = AppSettings.INSTANCE;

            // Turning auto-suggest on clears the chosen lesson to -1, so updateFormulaButtons
            // falls back to the profile level. This test must run before createLessonAutoSuggest
            // is overwritten below, or it could never see the old value.
            if (!settings.createLessonAutoSuggest && newPosition == 1){
                settings.setLessonIndex(-1);
            }

            boolean autoSuggest = newPosition == 1;
            settings.createLessonAutoSuggest = autoSuggest;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putBoolean("create_lesson_auto_suggest " + settings.currentProfileId, autoSuggest);
            editor.commit();

            // Entering auto mode refills the toggles from lesson data. Leaving it stores the
            // toggles, as they currently stand, as the hand-set state.
            if (oldPosition != newPosition) {
                if (newPosition == 1) {
                    updateFormulaButtons();
                } else {
                    saveCheckStates();
                }


                // Visibility is read back from the switch, so the two panels stay in line with
                // whatever position it now reports.
                lessonsView.setVisibility(suggestionSwitch.getPosition() == 1 ? View.VISIBLE : View.GONE);
                formulasView.setVisibility(suggestionSwitch.getPosition() == 1 ? View.GONE : View.VISIBLE);
            }
        }


    }

    @Override
    public void onValueChanged(NumberChooserView view, int newValue) {
        if (view == rowChooser) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.createLessonRow = newValue;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("create_lesson_row " + settings.currentProfileId, newValue);
            editor.commit();
        }
        if (view == questionChooser) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.createLessonQuestion = newValue;
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putInt("create_lesson_question " + settings.currentProfileId, newValue);
            editor.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (suggestionSwitch.getPosition() != 1) {
            saveCheckStates();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (suggestionSwitch.getPosition() != 1) {
            restoreCheckStates();
        }




    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_change_lesson:
                if (debounceClick()) return;

                LessonChooseDialog chooseDialog = new LessonChooseDialog();
                chooseDialog.listener = this;
                chooseDialog.show(getSupportFragmentManager(), "choose lesson");

                break;
            case R.id.btn_start:
                if (debounceClick()) return;
                runIfPurchased(new PracticeSettingsRunnable(this), 5);
                break;
        }

    }


}
