/*
 * Handles taps on the part regions of a NameGameFragment, reading and writing its playing flag,
 * views, sound player and random source. A correct tap plays praise, blinks the matching part view
 * and pauses the game, then two seconds later resumes it and asks the next part. A wrong tap plays
 * a fail clip followed by the tapped part's name.
 */
package app.game;

import android.view.View;
import android.view.animation.LinearInterpolator;

import app.backend.StringUtils;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import lesson.ResetPlayingRunnable;

public class NamePartClickListener implements View.OnClickListener {

    public final NameGameFragment nameGameFragment;

    public NamePartClickListener(NameGameFragment nameGameFragment) {
        this.nameGameFragment = nameGameFragment;
    }

    @Override
    public void onClick(View v) {
        // ignore taps until the previous one has been handled
        if (nameGameFragment.playing) {
            return;
        } else {
            // The flag is raised here and a ResetPlayingRunnable is posted for one second later,
            // so taps in between return early.
            nameGameFragment.playing = true;
            nameGameFragment.soundPlayer.postDelayed(new ResetPlayingRunnable(nameGameFragment), 1000);
        }
        String tag = (String)v.getTag();
        if (StringUtils.equals(nameGameFragment.currentPart, tag)) {
            // Picks true1 or true2 at random, then queues the plain true clip.
            nameGameFragment.playWords(0, "true" + (nameGameFragment.random.nextInt(2) + 1));
            nameGameFragment.playWords(0, "true");
            View animationView = null;
            // Maps the part name to its view. A name with no matching view, such as one supplied
            // only by config, leaves animationView null and skips the blink.
            if (StringUtils.equals(nameGameFragment.currentPart, "beam")) {
                animationView = nameGameFragment.beamView;
            }
            if (StringUtils.equals(nameGameFragment.currentPart, "rod")) {
                animationView = nameGameFragment.rodView;
            }
            if (StringUtils.equals(nameGameFragment.currentPart, "frame")) {
                animationView = nameGameFragment.frameView;
            }
            if (StringUtils.equals(nameGameFragment.currentPart, "dot")) {
                animationView = nameGameFragment.dotView;
            }
            if (StringUtils.equals(nameGameFragment.currentPart, "bead")) {
                animationView = nameGameFragment.beadView;
            }
            if (animationView != null) {
                AnimationBuilder animation = ViewAnimator.animate(animationView);
                // Seven alpha keyframes over 2000 ms blink the part out three times and leave it
                // fully visible.
                animation.property("alpha", 1f, 0f, 1f, 0f, 1f, 0f, 1f);
                animation.interpolator(new LinearInterpolator());
                animation.duration(2000);
                animation.start();
            }
            // The 2000 ms delay equals the blink animation's duration. Taps stay locked until
            // resume, and only then is the next part asked.
            nameGameFragment.pause();
            nameGameFragment.soundPlayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nameGameFragment.resume();
                    nameGameFragment.showNextPart();
                }
            }, 2000);
        } else {
            // Plays one of game_fail1 to game_fail3, then the clip named by the tapped region's
            // tag.
            nameGameFragment.playWords(0,
                    "game_fail" + (nameGameFragment.random.nextInt(3) + 1),
                    "games/doc-ten-bo-phan/" + tag);
        }
    }

}
