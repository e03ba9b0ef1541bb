package lesson;

import app.backend.SoundPlayer;

/**
 * Plays one word when the queue runs it and records the playback id, so the fragment's onDestroy can
 * stop it.
 */
public class PlayWordTask implements Runnable {
    public final String word;

    public final NumberSpeechFragment fragment;

    public PlayWordTask(NumberSpeechFragment fragment, final String word) {
        this.fragment = fragment;
        this.word = word;
    }

    @Override
    public void run() {
        Integer result = SoundPlayer.instance.playSound(word);
        fragment.results.add(result);
    }
}
