/*
 * Runnable posted after a solved round's closing audio, to call advanceRound on its fragment.
 */
package lesson;

public class NextStepTask implements Runnable
{
	public final LessonTestFragment lessonFragment;
	
	public NextStepTask(LessonTestFragment lessonFragment)
	{
		this.lessonFragment = lessonFragment;
	}

	@Override
	public void run()
	{
		LessonTestFragment.advanceRound(lessonFragment);
	}
}
