/*
 * Plays a lesson as a series of slides. showSection resets the shared state and schedules the
 * slide's sound, its animation steps and its text elements on soundPlayer with delays. playStep
 * handles each step according to its name: "complex" soroban narration, "asknumber", "custom" XAML
 * animation and "game" fragment. Three flags (timerDone, textDone, stepsDone) are set as those
 * parts finish, and checkFinished asks the StudyActivity listener to show its bottom view only
 * once all three are true. showNext advances to the next slide, or hands control back to the
 * activity after the last one. The slide list is saved as JSON in onSaveState and restored in
 * onCreateView.
 */
package lesson;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.MathView;
import com.obrivio.math.soroban.view.XamlAnimationView;
import com.obrivio.math.soroban.view.introview.IntroView;
import com.obrivio.math.soroban.view.introview.SorobanAskNumberView;
import com.obrivio.math.soroban.view.introview.SorobanStepView;

import app.backend.AppUtils;
import app.backend.JsonHelper;
import app.backend.StringUtils;
import app.backend.TextNormalizer;
import app.course.model.lesson.Slide;
import app.course.model.lesson.SlideElement;
import app.game.GameFragment;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

public class LessonFragment extends BaseLessonFragment {

    /**
     * Slides of the lesson in play order; restored from saved JSON in onCreateView when null and
     * written back in onSaveState.
     */
    public List<Slide> sections;
    /**
     * Index of the slide on screen; showSection sets it and showNext increments it.
     */
    public int sectionIndex;

    public FrameLayout viewContainer;
    public TextView nameText;

    /**
     * Sum of the delays returned by timed steps in the current slide; showSection resets it to
     * zero.
     */
    public long totalDelay = 0;
    /**
     * Completion flags for the slide's sound timer, text elements and animation steps; showSection
     * clears all three and checkFinished needs all of them true.
     */
    public boolean timerDone = false;
    public boolean textDone;
    public boolean stepsDone;

    public Slide currentSection;
    /**
     * Next position in currentSection.animations for the sequential path driven by playNextStep.
     */
    public int stepIndex;
    /**
     * True when the slide's steps run back to back instead of at their own times; set in
     * showSection.
     */
    public boolean runInstantly;
    public SorobanAskNumberView askView;
    /**
     * These views are created lazily by the first step that needs them and then reused across
     * slides; showSection only hides them.
     */
    public View complexView;
    public SorobanStepView sorobanView;
    public XamlAnimationView animationView;
    public TextView valueText;
    public SlideElement currentStep;
    public MathView mathView;
    public GameFragment gameFragment;
    /**
     * Path of the XAML animation last loaded into animationView; a step with the same path
     * (ignoring case) skips reloading, and showSection clears it so each slide reloads.
     */
    public String currentAnimation;
    /**
     * Repeat count of the last custom step; a different count forces the animation to reload.
     */
    public int lastRepeat;

    @Override
    public void startLesson() {
        showSection(sectionIndex);
    }

    /**
     * Shows one step chosen by its name and returns how long, in milliseconds, the caller waits
     * before the next step. That is the summed narration for "complex", the animation duration for
     * "custom", 1000000 for "asknumber" and "game" so the sequence effectively stops, and 0 for
     * any other name.
     */
    public final long playStep(final SlideElement step) {
        // Recorded first so the delayed counter updates can check which step is current when they
        // run.
        currentStep = step;

        if (StringUtils.equals(step.name, "complex")) {

            // A column of 0 is replaced with 2 before configuring the soroban; the step object
            // itself is changed.
            if (step.column == 0)
                step.column = 2;

            // The complex layout is inflated once, given 20 dp margins, added to the container and
            // kept; its math view starts gone until a math segment shows it.
            if (complexView == null) {
                complexView = View.inflate(viewContainer.getContext(), R.layout.layout_complex, null);
                valueText = complexView.findViewById(R.id.text_value);
                valueText.setText("");
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = (int) AppUtils.dpToPx(20f, viewContainer.getContext());
                frameParams.leftMargin = margin;
                frameParams.rightMargin = margin;
                frameParams.topMargin = margin;
                frameParams.bottomMargin = margin;
                complexView.setLayoutParams(frameParams);
                viewContainer.addView(complexView);
                sorobanView =complexView.findViewById(R.id.soroban_view);
                mathView = complexView.findViewById(R.id.math_view);

                mathView.setVisibility(View.GONE);
            }


            // Configures the soroban and moves it to the step's starting value; when hideKeyboard
            // is set it is hidden, but the value is still applied.
            sorobanView.configure(step.column, step.value, 0, step.hand);
            if(step.hideKeyboard){
                sorobanView.setVisibility(View.GONE);
            }else{
                sorobanView.setVisibility(View.VISIBLE);
            }
            sorobanView.animateToValue(step.value, 0);

            // The text is split on '#' into spoken segments, and the appended '#' makes the loop
            // flush the last one. For example "three [+3]#plus ~two [math:1+2]" gives a segment
            // "three" with value 3, and a segment "plus two" with name math, path 1+2 and nextStep
            // true.
            String variableComplete = step.text + "#";

            ArrayList<SlideElement>variableSections = new ArrayList<>();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < variableComplete.length(); i++) {
                char ch = variableComplete.charAt(i);
                if (ch == '#') {
                    String variableName = buffer.toString();
                    SlideElement key = new SlideElement();
                    key.text = variableName.trim();
                    if (variableName.contains("[") && variableName.contains("]")) {
                        // text between the square brackets is either "name:path[:storyboard]" or a value change
                        String command = variableName.substring(variableName.indexOf("[") + 1);
                        // Only the text up to the first ']' after the first '[' becomes the
                        // command; later bracket pairs are not parsed as commands.
                        command = command.substring(0, command.indexOf("]"));
                        if (command.contains(":")) {
                            // After a colon split, the first part is the command name and the
                            // second its path; for "animation" only, a third part names the
                            // storyboard to play.
                            String[] parts = command.split(":");
                            key.name = parts[0];
                            if (parts.length > 1) {
                                key.path = parts[1];
                            }
                            if (StringUtils.equals(key.name, "animation")) {
                                if (parts.length > 2) {
                                    key.speechBubble = parts[2];
                                }
                            }
                        } else {
                            try {
                                // A bare number is a counter change with an optional leading '+',
                                // so "[-2]" gives -2; text that fails to parse leaves the value at
                                // 0, so no move is made.
                                key.value = Integer.parseInt((command.startsWith("+")) ? command.substring(1) : command);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The bracketed command is removed so only the words are spoken.
                        key.text = variableName.replace("[" + command + "]", "").trim();

                    }

                    // A '~' marks a segment that advances the highlighted operand in the math
                    // view; it and the characters ! , . are stripped before the text is spoken.
                    key.nextStep = key.text.contains("~");
                    key.text = key.text.replace("~", "").replace("!", "").replace(",", "").replace(".", "");

                    variableSections.add(key);

                    buffer.setLength(0);
                } else {
                    buffer.append(ch);
                }
            }

            // Segments that parse to a number above 99 are split by numberToWords. The first piece
            // replaces the segment's text and the rest are inserted right after it as plain spoken
            // segments with no command or value, so this same loop visits them later.
            for (int i = 0; i < variableSections.size(); i++) {
                SlideElement entry = variableSections.get(i);
                int l = StringUtils.parseIntOrZero(entry.text);
                if (l > 99) {

                    String[] multiple = numberToWords(l);
                    String value = entry.text;
                    if (multiple.length > 0) {
                        ArrayList<SlideElement> newEntries = new ArrayList<>();
                        for (int j = 0; j < multiple.length; j++) {
                            value = multiple[j];

                            if (j == 0) {
                                entry.text = value;
                            } else {
                                SlideElement newEntry = new SlideElement();
                                newEntry.text = value;


                                newEntries.add(newEntry);
                            }
                        }

                        if (newEntries.size() > 0) {
                            variableSections.addAll(i + 1, newEntries);
                        }
                    }

                }
            }

            // Cumulative start time in milliseconds: each segment's commands and speech are posted
            // at the current delay, which then grows by the audio length of its normalized text.
            long delay = 0;
            for (final SlideElement item : variableSections) {
                if (StringUtils.equals(item.name, "math")) {
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mathView.setVisibility(View.VISIBLE);
                            mathView.setAlpha(1.0f);
                            mathView.setData(item.path);
                        }
                    }, delay);
                }

                // An animation segment plays as a nested "custom" step at its time; that call also
                // replaces currentStep, so later counter updates in this step keep valueText
                // hidden.
                if (StringUtils.equals(item.name, "animation")) {
                    final SlideElement anim = new SlideElement();
                    anim.name = "custom";
                    anim.path = item.path;
                    anim.speechBubble = item.speechBubble;
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                             playStep(anim);
                        }
                    }, delay);
                }
                // A reset segment calls playWords with "reset" and animates the soroban back to 0.
                if (StringUtils.equals(item.name, "reset")) {
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playWords(0, "reset");
                            sorobanView.animateToValue(0, 200);
                        }
                    }, delay);
                }

                if (item.nextStep) {
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MathView view = mathView;
                            // Each '~' moves the highlight one operand forward. Operand i is drawn
                            // in textViews[i + 1], yellow when current and -1 (opaque white)
                            // otherwise. Once the index reaches the operand count, the sum is
                            // highlighted and faded in over 200 ms.
                            view.highlightIndex++;
                            // highlight the active operand, reset the others to white
                            for (int i = 0; i < view.operands.size(); i++) {
                                int color = -1;
                                if (i == view.highlightIndex) {
                                    color = Color.parseColor("#FFF200");
                                }
                                view.textViews[i + 1].setTextColor(color);
                            }
                            if (view.highlightIndex == view.operands.size()) {
                                view.sumText.setTextColor(Color.parseColor("#FFF200"));
                                AnimationBuilder fadeIn = ViewAnimator.animate(view.sumText);
                                fadeIn.property("alpha", 1.0f);
                                fadeIn.duration(200L);
                                fadeIn.start();
                            } else {
                                view.sumText.setTextColor(Color.WHITE);
                            }
                        }
                    }, delay);

                }



                String correct = item.text.toLowerCase();
                correct = TextNormalizer.normalize(correct);

                // Segments whose normalized text is empty stop here, after their commands were
                // posted: they add no delay and their counter change is never applied.
                if (correct.length() == 0)
                    continue;
                // The counter move is posted 1000 ms earlier when the step uses a hand, clamped at
                // zero; for example, a segment at 2500 ms moves at 1500 ms.
                if (item.value != 0)
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Computed from the value before moveBy runs, e.g. a current 4 with
                            // item.value 3 gives 7.
                            int newValue = sorobanView.getCurrentValue() + item.value;

                            if (valueText != null) {
                                // The number is shown only for a current complex step with the
                                // keyboard visible and the math view gone, invisible or nearly
                                // transparent; otherwise it is hidden. It is blanked now and
                                // filled in 150 ms later by CounterUpdater.
                                if (currentStep != null && StringUtils.equals(currentStep.name, "complex") && !StringUtils.equals(currentStep.name, "game") && !currentStep.hideKeyboard)
                                    if (mathView == null || mathView.getVisibility() == View.GONE || mathView.getVisibility() == View.INVISIBLE || mathView.getAlpha() < 0.001) {
                                        valueText.setVisibility(View.VISIBLE);

                                    } else{
                                        valueText.setVisibility(View.INVISIBLE);
                                    }
                                else
                                    valueText.setVisibility(View.INVISIBLE);

                                valueText.setText("");
                                soundPlayer.postDelayed(new CounterUpdater(LessonFragment.this, newValue), 150);
                            }
                            sorobanView.moveBy(item.value);
                        }
                    }, step.hand ? Math.max(0, delay - 1000) : delay);
                // Speech for the segment starts at the same delay as its commands.
                soundPlayer.postDelayed(new PlayWordTask(this, correct), delay);
                delay += getAudioDuration(correct);
            }

            if (valueText != null)
                valueText.setText("");

            // Total narration length, which playNextStep or the timed path waits before the next
            // step or completion.
            return delay;
        }

        if (StringUtils.equals(step.name, "asknumber")) {
            // The ask-number view is built once; finishing it shows the activity's bottom view
            // directly, without going through checkFinished.
            if (askView == null) {
                askView = new SorobanAskNumberView(viewContainer.getContext());
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = (int) AppUtils.dpToPx(20f, viewContainer.getContext());
                frameParams.leftMargin = margin;
                frameParams.rightMargin = margin;
                frameParams.topMargin = margin;
                frameParams.bottomMargin = margin;
                askView.setLayoutParams(frameParams);

                askView.setIntroViewListener(new IntroView.IntroViewListener() {
                    @Override
                    public void onFinished() {
                        if (listener != null) {
                            ((StudyActivity) listener).showBottomView();
                        }
                    }

                    @Override
                    public void onResult(boolean extraWrong) {

                    }
                });
                viewContainer.addView(askView);
            }


            askView.askNumber(step.value);

            if (valueText != null)
                valueText.setText("");

            // A very long delay keeps the step sequence from moving on; the listener above shows
            // the bottom view instead.
            return 1000000;
        }

        // Names starting with "custom" play a XAML animation from the step's path.
        if (step.name != null && step.name.indexOf("custom") == 0) {
            if (animationView == null) {
                animationView = new XamlAnimationView(viewContainer.getContext());
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int margin = (int) AppUtils.dpToPx(20f, viewContainer.getContext());
                frameParams.leftMargin = margin;
                frameParams.rightMargin = margin;
                frameParams.topMargin = margin;
                frameParams.bottomMargin = margin;
                animationView.setLayoutParams(frameParams);
                viewContainer.addView(animationView);
            }

            animationView.setVisibility(View.VISIBLE);

            // A new repeat count clears currentAnimation so the file is reloaded below.
            if (lastRepeat != step.repeat) {
                currentAnimation = null;
                lastRepeat = step.repeat;
            }

            if (step.repeat > 0) {
                animationView.setRepeat(step.repeat);
            } else {
                animationView.setRepeat(null);
            }

            String animName = step.path;
            // The view stays nearly transparent while loading; 10 ms later it becomes opaque and
            // plays either the named storyboard or the first one.
            animationView.setAlpha(0.01f);

            if (!StringUtils.equalsIgnoreCase(currentAnimation, animName))
                animationView.loadXaml(animName.substring(1) + ".xaml");

            currentAnimation = animName;

            soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationView.setAlpha(1);
                    if (step.speechBubble == null) {
                        animationView.playFirstStoryboard();
                    } else {
                        animationView.playStoryboard(step.speechBubble);
                    }
                }
            }, 10);

            // The soroban is hidden while the animation is shown.
            if (sorobanView != null) {
                sorobanView.setVisibility(View.INVISIBLE);
            }
            animationView.setVisibility(View.VISIBLE);

            if (valueText != null)
                valueText.setText("");

            // The animation's duration becomes the wait before the next step.
            return animationView.getDuration();
        }

        // Game steps replace the container's content with a GameFragment; its finish callback
        // shows the bottom view, and showNext removes the fragment.
        if (step.name != null && step.name.indexOf("game") == 0) {

            if (valueText != null)
                valueText.setText("");

            gameFragment = GameFragment.create(step);
            gameFragment.finishListener = new GameFragment.FinishListener() {
                @Override
                public void onFinished(GameFragment gameFragment) {
                    if (listener != null)
                        ((StudyActivity) listener).showBottomView();
                }
            };
            getFragmentManager().beginTransaction().replace(R.id.view_container, gameFragment).commitAllowingStateLoss();

            return 1000000;
        }

        return 0;
    }

    /**
     * Starts a slide from a clean state: pending posts from the previous slide are cancelled,
     * flags cleared and views hidden, then the slide's sound, steps and text are scheduled.
     */
    public void showSection(int index) {
        totalDelay = 0;
        textDone = false;
        stepsDone = false;
        timerDone = false;
        soundPlayer.cancelAll();

        currentAnimation = null;

        if (listener != null) {
            // Progress is the share of slides before this one, e.g. index 2 of 5 gives 0.4.
            float progress = (float) index / sections.size();

            ((StudyActivity) listener).updateProgress(progress);
        }

        sectionIndex = index;

        if (valueText != null)
            valueText.setText("");

        if (animationView != null)
            animationView.setVisibility(View.INVISIBLE);

        if (sorobanView != null)
            sorobanView.setVisibility(View.INVISIBLE);

        if (mathView != null) {
            mathView.setAlpha(0);
            mathView.setVisibility(View.INVISIBLE);
        }

        currentSection = sections.get(sectionIndex);

        long delay = 0;
        // timerDone becomes true after the delay playWords returns, or after a zero delay when the
        // slide has no sound.
        if (currentSection.sound != null)
            delay = playWords(delay, currentSection.sound);



        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerDone = true;
                checkFinished();
            }
        }, delay);

        // Steps run back to back only when there are two or more and every one has time 0; a
        // single step, or any step with a non-zero time, uses the timed path.
        runInstantly = true;

        if (currentSection.animations != null && currentSection.animations.size() > 0) {
            if (currentSection.animations.size() == 1)
                runInstantly = false;
            else
                for (SlideElement anim : currentSection.animations) {
                    if (anim.time != 0)
                        runInstantly = false;
                }

            if (runInstantly) {
                stepIndex = 0;
                playNextStep();
            } else {
                // Each step is posted at its time in seconds (1.5 gives 1500 ms). Completion is
                // tied to the last step in list order, not the latest in time, and fires once that
                // step's returned delay has passed.
                for (final SlideElement item : currentSection.animations) {
                    soundPlayer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long stepDelay = playStep(item);
                            totalDelay = totalDelay + stepDelay;
                            if (item == currentSection.animations.get(currentSection.animations.size() - 1))
                                soundPlayer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSequenceDone();
                                    }
                                }, stepDelay);
                        }
                    }, (int) (item.time * 1000));
                }
            }
        } else {
            // A slide without steps counts its steps as done at once.
            onSequenceDone();
        }

        if (currentSection.text != null && currentSection.text.size() > 0) {
            // Each text element is shown at its own time with its colour and position; the last
            // one in list order sets textDone.
            for (final SlideElement textElement : currentSection.text) {
                soundPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setText(textElement.text);
                        if (textElement.textColor != null)
                            nameText.setTextColor(Color.parseColor(textElement.textColor));
                        else
                            nameText.setTextColor(Color.WHITE);

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) nameText.getLayoutParams();

                        // Position maps to gravity: top and bottom are centred horizontally, and
                        // left and right vertically; any other value, or none, centres the text.
                        if (textElement.position != null) {
                            if (StringUtils.equals(textElement.position, "top")) {
                                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            } else if (StringUtils.equals(textElement.position, "bottom")) {
                                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            } else if (StringUtils.equals(textElement.position, "left")) {
                                lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                            } else if (StringUtils.equals(textElement.position, "right")) {
                                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                            } else
                                lp.gravity = Gravity.CENTER;
                        } else
                            lp.gravity = Gravity.CENTER;
                        nameText.setLayoutParams(lp);

                        if (textElement == currentSection.text.get(currentSection.text.size() - 1)) {
                            textDone = true;
                            checkFinished();
                        }
                    }
                }, (int) (textElement.time * 1000));
            }
        } else {
            textDone = true;
            checkFinished();
        }
    }

    /**
     * The bottom view appears only once text, sound timer and steps have all finished; each
     * completion path calls this, so whichever finishes last triggers it.
     */
    public void checkFinished() {
        if (textDone && timerDone && stepsDone) {
            if (listener != null)
                ((StudyActivity) listener).showBottomView();
        }
    }

    public void onSequenceDone() {
        stepsDone = true;
        checkFinished();
    }

    /**
     * Plays steps one after another: each step runs, then the next is posted after its returned
     * delay plus a 200 ms gap; running past the end marks the steps done.
     */
    public final void playNextStep() {
        if (stepIndex >= currentSection.animations.size()) {
            onSequenceDone();
            return;
        }


        SlideElement step = currentSection.animations.get(stepIndex);

        long stepDelay = playStep(step);

        stepIndex++;

        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                playNextStep();
            }
        }, stepDelay + 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sections are restored from the JSON written by onSaveState only when the fragment has
        // none; malformed JSON leaves them null.
        if (savedInstanceState != null && sections == null) {
            Type type = new TypeToken<List<Slide>>() {
            }.getType();
            JsonHelper helper = JsonHelper.getInstance();
            String json = savedInstanceState.getString("sections");
            Object parsed = null;
            try {
                parsed = helper.gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                // malformed saved state leaves the sections unset
            }
            sections = (List<Slide>) parsed;
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_lesson_intro, container, false);

        viewContainer = view.findViewById(R.id.view_container);
        nameText = view.findViewById(R.id.text_name);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupLayoutListener(view);

        // Every newly created view starts at the first slide.
        showSection(0);

        if (listener != null) {
            ((StudyActivity) listener).updateProgress(0);
        }
    }

    @Override
    public void showNext() {
        // A running game is removed before moving on, so its fragment no longer fills the
        // container.
        if (gameFragment != null) {
            getFragmentManager().beginTransaction().remove(gameFragment).commitAllowingStateLoss();
            gameFragment = null;
        }


        // On the last slide (e.g. index 2 of 3) control returns to the activity; otherwise the
        // next slide is shown.
        if (sections.size() <= sectionIndex + 1) {
            if (listener != null) {
                ((StudyActivity) listener).showCurrentStep();
            }
        } else {
            sectionIndex++;
            showSection(sectionIndex);
        }
    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {
        // Stored under "sections", the key onCreateView reads back.
        savedInstanceState.putString("sections", JsonHelper.getInstance().toJson(sections));
    }

}
