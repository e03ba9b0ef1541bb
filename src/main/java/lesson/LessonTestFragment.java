/*
 * Runs a timed abacus test made of rounds, each a list of signed numbers that the learner adds up
 * on the soroban one term at a time. startRound loads the round, shows its numbers and calls
 * prepareStep, which turns the current term into a set of expected bead-move deltas. The soroban
 * listener removes matching moves and advances the step when the set empties; any other move ends
 * the round early. When a round ends, advanceRound updates progress and either starts the next
 * round or hands control back to StudyActivity. Timing comes from soundPlayer delays chained from
 * audio lengths.
 */
package lesson;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivio.math.soroban.R;
import com.obrivio.math.soroban.activity.StudyActivity;
import com.obrivio.math.soroban.view.NumberListView;
import com.obrivio.math.soroban.view.SorobanView;

import app.backend.AppUtils;
import app.backend.ProblemGenerator;
import app.backend.ProblemGenerator.Step;
import app.backend.StatsLogger;

import app.text.builder.util.BuilderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LessonTestFragment extends BaseLessonFragment
{
    public NumberListView numberListView;
    public TextView answerText;
    public View numberContainer;
    
    public SorobanView sorobanView;
    
    /**
     * Terms of the current round, taken from rounds at roundIndex; prefixSums at i is the running
     * total after term i.
     */
    public List<Integer> problems;
    public List<Integer> prefixSums;
    public int stepIndex;
    /**
     * Bead-move deltas still expected for the current term; prepareStep fills it and the soroban
     * listener empties it.
     */
    public List<Integer> pendingValues;
    
    /**
     * previousSum and targetValue describe the current term: the total before it and the term
     * itself, both set by prepareStep.
     */
    public int previousSum;
    public int targetValue;
    
    /**
     * Decomposition of the current term, kept so the formula can be detected when the step is
     * logged.
     */
    public List<Step> steps;
    public int roundIndex;

	public boolean answered = true;
	
	@Override
	public void startLesson()
	{
		roundIndex = 0;
		
		this.startRound();
	}
	
	@Override
	public void onFirstLayout()
	{
		// The first round waits until the intro audio has finished.
		long duration = playWords(0, "intro_test");
		this.soundPlayer.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LessonTestFragment.this.startRound();
			}
		}, duration);
		
	}
	
	@Override
	public void onContainerReady() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * roundCount bounds roundIndex in advanceRound. sorobanValue is the last value seen from the
	 * soroban and is used to compute each move's delta.
	 */
	public int roundCount;
	public int sorobanValue;
	public List<List<Integer>> rounds;
	
	public final void startRound()
	{
		// Announces "san sang" after one second, then waits for its length plus that second before
		// building the round, while the old numbers fade out.
		this.soundPlayer.postDelayed(new PlayWordTask(this, "san sang"), 1000);
		long pause = this.getAudioDuration("san sang") + 1000;
		
		this.numberContainer.animate().alpha(0).setDuration(200).setStartDelay(500).start();
		this.soundPlayer.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				LessonTestFragment.this.answerText.animate().alpha(0).setDuration(200).start();
				
				sorobanValue = 0;
				
				sorobanView.setEnabled(false);
				
				Random random = new Random();
				// rounds must hold an entry for roundIndex.
				problems = rounds.get(roundIndex);
				
				prefixSums = new ArrayList<>();
				// Running totals; for example, problems [3, 5, -2] give prefixSums [3, 8, 6].
				int total = 0;
				for (int number : problems)
				{
					total += number;
					prefixSums.add(total);
				}
				
				
				LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) numberListView.getLayoutParams();
				// The list grows by 40 dp per number but stops at five rows, so a round of eight
				// numbers is 200 dp tall.
				numberParams.height = (int) AppUtils.dpToPx(Math.min(5, problems.size()) * 40, numberListView.getContext());
				numberListView.setLayoutParams(numberParams);
				
				numberListView.setProblems(LessonTestFragment.this.problems);
				numberListView.setSelectedIndex(0);
				numberListView.updateSizes();
				
				// Sizes are recomputed once more 100 ms later, after the new layout params take
				// effect.
				LessonTestFragment.this.soundPlayer.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						numberListView.updateSizes();
					}
				}, 100);
				
		    	numberContainer.animate().alpha(1).setDuration(200).start();
		    	
		    	stepIndex = 0;
		    	
				// The answer is written now but stays invisible until the round is solved, because
				// its fade-out started above.
				answerText.setText("" + total);
				sorobanView.reset();
				
				// Input opens one second later, at the same time as the first number is spoken.
				soundPlayer.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						speakNumberNow(problems.get(0));
						sorobanView.setEnabled(true);
					}
				}, 1000);
		    	
				// Step 0 is prepared right away, before input is enabled.
				prepareStep(LessonTestFragment.this);
			}
		}, pause);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_lesson_test, container, false);

		answerText = view.findViewById(R.id.text_answer);
		numberListView = view.findViewById(R.id.number_list_view);
		numberContainer = view.findViewById(R.id.number_container);
		numberContainer.setAlpha(0);
		
		sorobanView = view.findViewById(R.id.soroban_view);
		sorobanView.setEnabled(false);
		sorobanView.setListener(new SorobanView.OnValueChangeListener()
		{
			@Override
			public void onValueChanged(SorobanView changedView, int oldValue, int newValue)
			{
				StatsLogger logger = StatsLogger.instance;
				
				// Each move must match one of the bead moves expected for the current step
				int delta = newValue - sorobanValue;
				sorobanValue = newValue;
				
				if (pendingValues.contains(delta))
				{
					// The cast to Integer makes remove drop one matching value instead of treating
					// delta as an index, and duplicates are consumed one at a time. With pending
					// {10, -3}, either +10 then -3 or -3 then +10 completes the term, while +7
					// fails.
					pendingValues.remove((Integer) delta);
					if (pendingValues.size() == 0)
					{				
						stepIndex++;
						numberListView.setSelectedIndex(stepIndex);
		
						if (stepIndex < problems.size())
						{
							// Positive terms are announced with "cong" and all others with "tru",
							// followed by the absolute value.
							long pause = LessonTestFragment.this.playWords(0, problems.get(stepIndex) > 0 ? "cong" : "tru");
							LessonTestFragment.this.speakNumber(Math.abs(problems.get(stepIndex)), pause);
						}
						
						// This is logged before prepareStep, so previousSum, targetValue and steps
						// still describe the term just finished.
						Enum formula = ProblemGenerator.detectFormula(steps);
						int result = ProblemGenerator.computeAnswer(previousSum, targetValue);
						logger.logFormula(formula.toString(), result, true);
						
						prepareStep(LessonTestFragment.this);
						
						// After the last term, prepareStep changed nothing and pendingValues stays
						// empty, so the round ends here.
						if (stepIndex >= prefixSums.size())
						{				
							if (listener != null)
								((StudyActivity) listener).onAnswer(answered);
							
							logger.logTest(0);

							playWords(0, "true");
							
							// The audio is chained: "bang" half a second in, then the final total,
							// then one of six random praise clips. The next round starts one
							// second after all of it.
							long pause = playWords(500, "bang") + 500;
							pause += LessonTestFragment.this.speakNumber((Integer) BuilderUtils.fromEnd(prefixSums, 1), pause);
							pause += playWord(BuilderUtils.newBuilder("true").append(
									(new Integer[]{1, 2, 3, 4, 5, 6})[AppUtils.random.nextInt(6)]).toString(), pause + 500);
							
							sorobanView.setEnabled(false);
							
							answerText.animate().alpha(1).setDuration(200).start();
							soundPlayer.postDelayed(new NextStepTask(LessonTestFragment.this), pause + 1000);
							return;
						}
					}
				}
				else
				{
					if (listener != null)
					{
						// The failed term is recorded as its starting total plus the term, and it
						// is added to the activity's list only once.
						int start = stepIndex == 0 ? 0 : prefixSums.get(stepIndex - 1);
						int term = problems.get(stepIndex);
						StudyActivity activity = (StudyActivity) listener;
						StudyActivity.NumberPair pair = activity.new NumberPair(start, term);
						if (!activity.answers.contains(pair))
							activity.answers.add(pair);
					}
					
					LessonTestFragment.this.playWords(0, "fail");
					
					Enum formula = ProblemGenerator.detectFormula(steps);
					int result = ProblemGenerator.computeAnswer(previousSum, targetValue);
					logger.logFormula(formula.toString(), result, false);
					
					numberListView.digitViews[numberListView.selectedIndex].setTextColor(Color.parseColor("#FF5C88"));
					sorobanView.setEnabled(false);
					
					// A wrong move ends the round after 500 ms without finishing the remaining
					// terms.
					Handler handler = new Handler();
					ArrayList<Runnable> tasks = new ArrayList<>();
					Runnable task = new Runnable()
					{
						@Override
						public void run()
						{
							advanceRound(LessonTestFragment.this);
						}
					};
					tasks.add(task);
					handler.postDelayed(task, 500);
					
					answered = false;
				}
			}
		});
		
		// Consumes every touch, so nothing behind this background receives it.
		view.findViewById(R.id.fake_bg).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

        if (listener != null) {
            ((StudyActivity) listener).updateProgress(0);
        }
		
		return view;
	}
	
	/**
	 * Does nothing once stepIndex is past the last term. For prefixSums [3, 8, 6] and stepIndex 2,
	 * it sets previousSum to 8 and targetValue to -2.
	 */
	public static void prepareStep(LessonTestFragment f)
	{
		if (f.stepIndex < f.prefixSums.size())
		{
			f.previousSum = f.stepIndex == 0 ? 0 : f.prefixSums.get(f.stepIndex - 1);
			f.targetValue = f.problems.get(f.stepIndex);
			
			try
			{
				f.steps = ProblemGenerator.decomposeSteps(f.previousSum, f.targetValue);
				f.pendingValues = new ArrayList<>();
				for (Step step : f.steps)
					f.pendingValues.add(step.value);
			}
			catch (Exception ex)
			{
				// If decomposeSteps throws, steps and pendingValues keep their values from the
				// previous step.
				ex.printStackTrace();
			}
		}
	}
	
	public static void advanceRound(LessonTestFragment f)
	{
		f.answered = true;
		if (f.listener != null)
		{
			// Progress counts the finished round; for example, roundIndex 2 with roundCount 5
			// reports 0.6.
			float value = (float) (f.roundIndex + 1) / (float) f.roundCount;
			((StudyActivity) f.listener).updateProgress(value);
		}

		// The last round hands control back to the activity instead of starting another.
		if (f.roundIndex >= f.roundCount - 1)
		{
			if (f.listener != null)
			{
				((StudyActivity) f.listener).showCurrentStep();
			}
		}
		else
		{
			f.roundIndex++;
			
			f.startRound();
		}
	}
}
