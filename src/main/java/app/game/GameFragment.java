/*
 * Base class for game screens. It holds the slide config, the game id, a random source and a
 * GameState, and only the Playing state makes the root view clickable. create maps config.game ids
 * to subclasses and falls back to a title screen for unknown ids. onViewCreated keeps the root
 * view, lets the subclass find its views, has it build its data in onContainerReady, and then sets
 * the state to None. Config and id survive recreation as JSON in the saved bundle.
 */
package app.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obrivio.math.soroban.fragment.games.NumberMatrixFragment;

import app.backend.JsonHelper;
import app.backend.StringUtils;
import app.course.model.GameState;
import app.course.model.lesson.SlideElement;
import lesson.NumberSpeechFragment;

import java.util.Random;

public class GameFragment extends NumberSpeechFragment implements View.OnClickListener {
    public SlideElement config;
    public FinishListener finishListener;
    public GameState state;
    public Random random = new Random();
    public String gameId;
    public View rootView;
    public Handler handler;

    public void setState(GameState state) {
        this.state = state;
        if (rootView != null) {
            // Before onViewCreated sets rootView, only the state field is updated.
            rootView.setClickable(state == GameState.Playing);
        }
    }

    /**
     * throw null raises a NullPointerException, so a subclass that does not override this method
     * fails inside onViewCreated.
     */
    @Override
    public void onContainerReady() {
        // Not meant to be called on the base class.
        throw null;
    }

    public static GameFragment create(SlideElement config) {
        GameFragment gameFragment = null;
        // The checks are separate ifs rather than else-ifs; because the ids are distinct, at most
        // one of them matches.
        if (StringUtils.equals(config.game, "doc-ten-bo-phan")) {
            gameFragment = new NameGameFragment();
        }
        if (StringUtils.equals(config.game, "keo-tha-bo-phan")) {
            gameFragment = new PuzzlePartsFragment();
        }
        if (StringUtils.equals(config.game, "chon-dung-so")) {
            gameFragment = new ChooseNumberFragment();
        }
        if (StringUtils.equals(config.game, "chon-dung-the")) {
            gameFragment = new NumberToCardGameFragment();
        }
        if (StringUtils.equals(config.game, "day-so-0-9")) {
            gameFragment = new NumbersGameFragment();
        }
        if (StringUtils.equals(config.game, "day-so-tang-dan")) {
            gameFragment = new NumberMatrixFragment();
        }
        if (StringUtils.equals(config.game, "lat-cap-the")) {
            gameFragment = new TwinsGameFragment();
        }
        if (StringUtils.equals(config.game, "nhom-so")) {
            gameFragment = new NumberGroupGameFragment();
        }
        if (StringUtils.equals(config.game, "phep-toan")) {
            gameFragment = new EquationGameFragment();
        }
        if (StringUtils.equals(config.game, "gat-so")) {
            gameFragment = new NumberAskFragment();
        }
        if (StringUtils.equals(config.game, "flashcards")) {
            gameFragment = new FlashcardsFragment();
        }
        if (StringUtils.equals(config.game, "thao-tac-tay")) {
            gameFragment = new HandGestureFragment();
        }
        if (StringUtils.equals(config.game, "tap-viet-so")) {
            gameFragment = new WriteNumberFragment();
        }
        if (StringUtils.equals(config.game, "tap-viet-so-list")) {
            gameFragment = new BubbleGameFragment();
        }
        if (StringUtils.equals(config.game, "dem-so")) {
            gameFragment = new NumberGameFragment();
        }
        if (StringUtils.equals(config.game, "chon-so")) {
            gameFragment = new NumberBubbleFragment();
        }
        // Any id not listed above gets a GameTitleFragment that shows the id as its title.
        if (gameFragment == null) {
            GameTitleFragment titleFragment = new GameTitleFragment();
            titleFragment.titleText = config.game;
            gameFragment = titleFragment;
        }
        gameFragment.gameId = config.game;
        // A multiple of 0 becomes 1 so that min..max pools are not all zeros; this changes the
        // caller's config object.
        if (config.multiple == 0) {
            config.multiple = 1;
        }
        gameFragment.config = config;
        return gameFragment;
    }

    public void finish() {
        setState(GameState.Finished);
        // With no listener set, the state still becomes Finished.
        if (this.finishListener != null) {
            finishListener.onFinished(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        // Views are looked up before onContainerReady builds data from config.
        setupLayoutListener(view);
        onContainerReady();
        // The handler is created after onContainerReady, so it is still null while that method
        // runs.
        handler = new Handler();
        // The state stays None until a subclass calls markPlaying.
        setState(GameState.None);
    }

    public void pause() {
        // pause works only from Playing and resume only from Paused, so neither has any effect in
        // None or Finished.
        if (this.state == GameState.Playing) {
            setState(GameState.Paused);
        }
    }

    public void resume() {
        if (this.state == GameState.Paused) {
            setState(GameState.Playing);
        }
    }

    public void markPlaying() {
        setState(GameState.Playing);
    }

    @Override
    public void onClick(View v) {

    }

    public interface FinishListener {
        void onFinished(GameFragment fragment);
    }


    /**
     * Restores config and the game id that onSaveInstanceState writes under the "data" and "id"
     * keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String data = savedInstanceState.getString("data");
            this.config = JsonHelper.getInstance().fromJson(data, SlideElement.class);
            this.gameId = savedInstanceState.getString("id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Config is stored as a JSON string under "data" and read back in onCreate.
        String data = JsonHelper.getInstance().toJson(this.config);
        savedInstanceState.putString("data", data);
        savedInstanceState.putString("id", gameId);
    }
}
