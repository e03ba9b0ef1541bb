/*
 * Turns the practice settings screen into a Formula and opens the study screen with it. run reads
 * the activity's switches, choosers and number toggles directly, so it must run while that
 * screen's views exist. Either the suggestion switch selects a lesson's own test, or formulaIndex
 * picks one of four toggle groups whose checked values fill the formula lists. Row, question,
 * range and speed are then added from the shared controls. A formula with no lists set, or a
 * lesson without tests, ends in an alert dialog instead of navigation.
 */
package app.listeners;

import android.content.Intent;
import android.widget.ToggleButton;

import app.backend.AppSettings;
import app.backend.AppStore;
import app.backend.JsonHelper;
import app.course.model.Range;
import app.course.model.lesson.Formula;
import app.course.model.lesson.Lesson;
import app.payment.dialog.MessageDialog;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.PracticeSettingsActivity;
import com.obrivio.math.soroban.activity.StudyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The Runnable that starts a practice session from the practice settings screen.
 */
public final class PracticeSettingsRunnable implements Runnable {
    /**
     * Only keeps the screen; nothing on it is read until run.
     */
    public PracticeSettingsRunnable(PracticeSettingsActivity practiceSettingsActivity) {
        this.activity = practiceSettingsActivity;
    }

    /**
     * The screen whose views, switches and choosers are read on every run.
     */
    private final PracticeSettingsActivity activity;

    /**
     * Builds the formula from the numbers chosen on the settings screen, or from the test of the
     * current lesson when the suggestion switch is at position 1, then opens the study screen.
     * Shows a message instead when nothing can be practiced.
     */
    public void run() {
        // Each list is assigned only when there is something to put in it, and the null check near
        // the end relies on that to detect an empty selection.
        Formula formula = new Formula();

        // Any position other than 1 builds from the toggles; position 1 copies a lesson test and
        // ignores every toggle.
        if (this.activity.suggestionSwitch.getPosition() != 1) {
            // The four formulaIndex blocks are separate ifs on the values 0 to 3, so at most one
            // runs; any other value fills no list.
            if (this.activity.formulaIndex == 0) {
                ToggleButton lower = (ToggleButton) this.activity.findViewById(R.id.number_lower);
                ToggleButton fives = (ToggleButton) this.activity.findViewById(R.id.number_5);
                ToggleButton combo = (ToggleButton) this.activity.findViewById(R.id.number_combo);

                // Values go in the order fives, combos, lower, so with all three checked the list
                // starts 5, -5, 6, 7, 8, 9, -6 and so on.
                ArrayList<Integer> choicesNone = new ArrayList<Integer>();

                // No pattern
                if (fives.isChecked()) {
                    choicesNone.add(Integer.valueOf(5));
                    choicesNone.add(Integer.valueOf(-5));
                }

                if (combo.isChecked()) {
                    choicesNone.addAll(Arrays.asList(new Integer[]{6, 7, 8, 9, -6, -7, -8, -9}));
                }

                if (lower.isChecked()) {
                    choicesNone.addAll(Arrays.asList(new Integer[]{1, 2, 3, 4, -1, -2, -3, -4}));

                    // Range switch at position 1 adds every two-digit number whose digits are both
                    // 1 to 4, plus its negative: 16 positive and 16 negative values. For example i
                    // = 2, j = 3 gives 23 and -23. The contains checks keep each value in the list
                    // once.
                    if (this.activity.rangeSwitch.getPosition() == 1) {
                        for (int i = 1; i < 5; i++) {
                            for (int j = 1; j < 5; j++) {
                                Integer num = i * 10 + j;

                                if (!choicesNone.contains(num)) {
                                    choicesNone.add(num);
                                }

                                num = -i * 10 - j;

                                if (!choicesNone.contains(num)) {
                                    choicesNone.add(num);
                                }
                            }
                        }
                    }
                }

                // An empty selection leaves formula.none unassigned rather than setting an empty
                // list.
                if (choicesNone.size() > 0) {
                    formula.none = choicesNone;
                }
            }

            if (this.activity.formulaIndex == 1) {
                // Small
                ToggleButton little1 = (ToggleButton) this.activity.findViewById(R.id.number_little_1);
                ToggleButton little2 = (ToggleButton) this.activity.findViewById(R.id.number_little_2);
                ToggleButton little3 = (ToggleButton) this.activity.findViewById(R.id.number_little_3);
                ToggleButton little4 = (ToggleButton) this.activity.findViewById(R.id.number_little_4);
                ToggleButton littleMinus1 = (ToggleButton) this.activity.findViewById(R.id.number_little_minus_1);
                ToggleButton littleMinus2 = (ToggleButton) this.activity.findViewById(R.id.number_little_minus_2);
                ToggleButton littleMinus3 = (ToggleButton) this.activity.findViewById(R.id.number_little_minus_3);
                ToggleButton littleMinus4 = (ToggleButton) this.activity.findViewById(R.id.number_little_minus_4);

                // Checked small values go in as 1 to 4 then -1 to -4, whatever order they were
                // checked in.
                ArrayList<Integer> choicesLittle = new ArrayList<Integer>();
                if (little1.isChecked()) {
                    choicesLittle.add(1);
                }

                if (little2.isChecked()) {
                    choicesLittle.add(2);
                }

                if (little3.isChecked()) {
                    choicesLittle.add(3);
                }

                if (little4.isChecked()) {
                    choicesLittle.add(4);
                }

                if (littleMinus1.isChecked()) {
                    choicesLittle.add(-1);
                }

                if (littleMinus2.isChecked()) {
                    choicesLittle.add(-2);
                }

                if (littleMinus3.isChecked()) {
                    choicesLittle.add(-3);
                }

                if (littleMinus4.isChecked()) {
                    choicesLittle.add(-4);
                }

                if (choicesLittle.size() > 0) {
                    formula.little = choicesLittle;
                }
            }

            // The big toggles give 1 to 9 and the family toggles 6 to 9, each list assigned only
            // if it is non-empty.
            if (this.activity.formulaIndex == 2) {
                // Big
                ToggleButton big1 = (ToggleButton) this.activity.findViewById(R.id.number_big_1);
                ToggleButton big2 = (ToggleButton) this.activity.findViewById(R.id.number_big_2);
                ToggleButton big3 = (ToggleButton) this.activity.findViewById(R.id.number_big_3);
                ToggleButton big4 = (ToggleButton) this.activity.findViewById(R.id.number_big_4);
                ToggleButton big5 = (ToggleButton) this.activity.findViewById(R.id.number_big_5);
                ToggleButton big6 = (ToggleButton) this.activity.findViewById(R.id.number_big_6);
                ToggleButton big7 = (ToggleButton) this.activity.findViewById(R.id.number_big_7);
                ToggleButton big8 = (ToggleButton) this.activity.findViewById(R.id.number_big_8);
                ToggleButton big9 = (ToggleButton) this.activity.findViewById(R.id.number_big_9);

                // Family
                ToggleButton family6 = (ToggleButton) this.activity.findViewById(R.id.number_family_6);
                ToggleButton family7 = (ToggleButton) this.activity.findViewById(R.id.number_family_7);
                ToggleButton family8 = (ToggleButton) this.activity.findViewById(R.id.number_family_8);
                ToggleButton family9 = (ToggleButton) this.activity.findViewById(R.id.number_family_9);

                ArrayList<Integer> choicesBig = new ArrayList<Integer>();
                if (big1.isChecked()) {
                    choicesBig.add(1);
                }

                if (big2.isChecked()) {
                    choicesBig.add(2);
                }

                if (big3.isChecked()) {
                    choicesBig.add(3);
                }

                if (big4.isChecked()) {
                    choicesBig.add(4);
                }

                if (big5.isChecked()) {
                    choicesBig.add(5);
                }

                if (big6.isChecked()) {
                    choicesBig.add(6);
                }

                if (big7.isChecked()) {
                    choicesBig.add(7);
                }

                if (big8.isChecked()) {
                    choicesBig.add(8);
                }

                if (big9.isChecked()) {
                    choicesBig.add(9);
                }

                // big and family are set independently, so either may stay unassigned while the
                // other is filled.
                if (choicesBig.size() > 0) {
                    formula.big = choicesBig;
                }

                ArrayList<Integer> choicesFamily = new ArrayList<Integer>();

                if (family6.isChecked()) {
                    choicesFamily.add(6);
                }

                if (family7.isChecked()) {
                    choicesFamily.add(7);
                }

                if (family8.isChecked()) {
                    choicesFamily.add(8);
                }

                if (family9.isChecked()) {
                    choicesFamily.add(9);
                }

                if (choicesFamily.size() > 0) {
                    formula.family = choicesFamily;
                }
            }

            // Same as the block for index 2 but read from the minus toggles, so big holds -1 to -9
            // and family -6 to -9; the local names are reused without the minus.
            if (this.activity.formulaIndex == 3) {
                // Big
                ToggleButton big1 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_1);
                ToggleButton big2 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_2);
                ToggleButton big3 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_3);
                ToggleButton big4 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_4);
                ToggleButton big5 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_5);
                ToggleButton big6 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_6);
                ToggleButton big7 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_7);
                ToggleButton big8 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_8);
                ToggleButton big9 = (ToggleButton) this.activity.findViewById(R.id.number_big_minus_9);

                // Family
                ToggleButton family6 = (ToggleButton) this.activity.findViewById(R.id.number_family_minus_6);
                ToggleButton family7 = (ToggleButton) this.activity.findViewById(R.id.number_family_minus_7);
                ToggleButton family8 = (ToggleButton) this.activity.findViewById(R.id.number_family_minus_8);
                ToggleButton family9 = (ToggleButton) this.activity.findViewById(R.id.number_family_minus_9);

                ArrayList<Integer> choicesBig = new ArrayList<Integer>();
                if (big1.isChecked()) {
                    choicesBig.add(-1);
                }

                if (big2.isChecked()) {
                    choicesBig.add(-2);
                }

                if (big3.isChecked()) {
                    choicesBig.add(-3);
                }

                if (big4.isChecked()) {
                    choicesBig.add(-4);
                }

                if (big5.isChecked()) {
                    choicesBig.add(-5);
                }

                if (big6.isChecked()) {
                    choicesBig.add(-6);
                }

                if (big7.isChecked()) {
                    choicesBig.add(-7);
                }

                if (big8.isChecked()) {
                    choicesBig.add(-8);
                }

                if (big9.isChecked()) {
                    choicesBig.add(-9);
                }

                if (choicesBig.size() > 0) {
                    formula.big = choicesBig;
                }

                ArrayList<Integer> choicesFamily = new ArrayList<Integer>();

                if (family6.isChecked()) {
                    choicesFamily.add(-6);
                }

                if (family7.isChecked()) {
                    choicesFamily.add(-7);
                }

                if (family8.isChecked()) {
                    choicesFamily.add(-8);
                }

                if (family9.isChecked()) {
                    choicesFamily.add(-9);
                }

                if (choicesFamily.size() > 0) {
                    formula.family = choicesFamily;
                }
            }
        } else {
            // Lesson test
            int lessonIndex = AppSettings.INSTANCE.createLessonLessonIndex;

            // A stored index of -1 falls back to the profile's current level.
            if (lessonIndex == -1) {
                lessonIndex = AppStore.INSTANCE.profile.getLevel();
            }

            Lesson lesson = AppStore.INSTANCE.lessonAt(lessonIndex);

            // The lesson's single test takes precedence; the tests array is consulted only when
            // test is null.
            if (lesson.test != null) {
                formula.none = lesson.test.none;
                formula.little = lesson.test.little;
                formula.big = lesson.test.big;
                formula.family = lesson.test.family;
                formula.alias = lesson.test.alias;
                formula.multiple = lesson.test.multiple;
            } else if (lesson.tests != null && lesson.tests.length > 0 && lesson.tests[0] != null) {
                Random random = new Random();

                int pos = 0;

                do {
                    pos = random.nextInt(lesson.tests.length);
                } while (lesson.tests[pos] == null);

                formula.none = lesson.tests[pos].none;
                formula.little = lesson.tests[pos].little;
                formula.big = lesson.tests[pos].big;
                formula.family = lesson.tests[pos].family;
                formula.alias = lesson.tests[pos].alias;
                formula.multiple = lesson.tests[pos].multiple;
            } else {
                // With neither test nor a usable tests entry, an alert without a confirm button
                // names the lesson, and return skips the common settings and navigation.
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.closeLabel = "Đồng ý";
                messageDialog.setLogoResource(R.drawable.icon_alert);
                messageDialog.title = "Chú ý";
                messageDialog.description = String.format("\"%s\" không có phần kiểm tra, con chọn bài khác nhé", lesson.name);
                messageDialog.showConfirm = false;
                messageDialog.show(this.activity.getSupportFragmentManager(), "dialog");
                return;
            }
        }

        // common settings
        formula.row = Arrays.asList(this.activity.rowChooser.getValue());
        // Row and question come from the screen's choosers in both modes; the lesson copy above
        // sets only none, little, big, family, alias and multiple.
        formula.question = this.activity.questionChooser.getValue();
        Range range = new Range();

        int min = 0;
        // The range switch position is reused here as a selector: 0 picks the small maximum and
        // any other position 99.
        int max = this.activity.rangeSwitch.getPosition();

        // Without none or little values the small maximum is 20, otherwise 9; for example range
        // switch 0 with only big chosen gives 0 to 20, while with lower values checked it gives 0
        // to 9.
        if (formula.none == null && formula.little == null) {
            min = 0;
            max = max == 0 ? 20 : 99;
        } else {
            min = 0;
            max = max == 0 ? 9 : 99;
        }

        range.min = min;
        range.max = max;
        // min is 0 and multiple is 1 on every path.
        range.multiple = 1;
        formula.range = range;

        // Speed switch position 0 maps to 1600, 1 to 1300, 2 to 1000 and any other position to
        // -700.
        formula.mentalSpeed = this.activity.speedSwitch.getPosition() == 0 ? 1600 : this.activity.speedSwitch.getPosition() == 1 ? 1300 : this.activity.speedSwitch.getPosition() == 2 ? 1000 : -700;

        // multiple is not part of this test, so a formula whose only content is multiple still
        // gets this message. In lesson mode it fires when the copied test has all five of these
        // lists null.
        if (formula.none == null && formula.little == null && formula.big == null && formula.family == null && formula.alias == null) {
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.closeLabel = "Đồng ý";
            messageDialog.title = "Chú ý";
            messageDialog.setLogoResource(R.drawable.icon_alert);
            messageDialog.description = "Bạn phải chọn ít nhất một mục để tiếp tục.";
            messageDialog.showConfirm = false;
            messageDialog.show(this.activity.getSupportFragmentManager(), "dialog");
        } else {

            // The formula travels as JSON in the "data" extra, serialized by JsonHelper.
            Intent intent = new Intent(this.activity, StudyActivity.class);
            intent.putExtra("data", JsonHelper.getInstance().toJson(formula));
            // Method switch position 0 sends "test", 1 sends "mental" and any other position sends
            // "practice".
            intent.putExtra("method", this.activity.methodSwitch.getPosition() == 0 ? "test" : this.activity.methodSwitch.getPosition() == 1 ? "mental" : "practice");
            this.activity.startActivity(intent);
        }
    }
}
