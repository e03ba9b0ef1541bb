/*
 * Fragment base that turns numbers and words into timed audio clips and passes container size
 * changes to subclass hooks. Each play call posts a task at a running offset and advances that
 * offset by the clip's duration, so callers can chain calls using the returned total.
 * numberToWords spells an integer in Vietnamese, then rewrites word pairs into numeral clip names.
 * onCreate must run before any play call, because it creates the queue and the id list.
 */
package lesson;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrivio.math.soroban.R;

import app.backend.AppStore;
import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.backend.TextNormalizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules spoken-number clips on a delay queue. Every playback id goes into results so that onDestroy
 * can stop the clips.
 */
public class NumberSpeechFragment extends Fragment {
    /**
     * Created in onCreate; every play method posts through it, so a call made before onCreate
     * fails on null.
     */
    public DelayedTaskQueue soundPlayer;
    public List<Integer> results;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public boolean playing;

    public ViewGroup containerLayout;
    /**
     * Last nonzero container size accepted by the layout listener; a new callback fires only when
     * the width or height differs from it.
     */
    public int lastWidth;
    public int lastHeight;
    /**
     * True until the first accepted layout, which sends that layout to onFirstLayout instead of
     * onLayoutChanged.
     */
    public boolean firstLayout;

    public NumberSpeechFragment() {
        this.getClass().getCanonicalName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundPlayer = new DelayedTaskQueue();
        results = new ArrayList<>();
        firstLayout = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        setupLayoutListener(view);

        // Called right after the listener is attached and before the first layout pass, so
        // subclasses cannot count on container sizes here.
        onContainerReady();
    }

    /**
     * Looks up container_layout in the given view; without it, no layout callbacks fire and only a
     * debug log is written.
     */
    public void setupLayoutListener(@NonNull View view) {
        containerLayout = view.findViewById(R.id.container_layout);

        if (containerLayout != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = containerLayout.getWidth();
                    int height = containerLayout.getHeight();

                    // Global layout fires on every layout pass, so this skips unmeasured zero
                    // sizes and repeated sizes. For example, 1080×1920, then 1080×1920 again, then
                    // 1920×1080 gives onFirstLayout once, then nothing, then onLayoutChanged.
                    if (width > 0 && height > 0 && (width != lastWidth || height != lastHeight)) {
                        lastWidth = width;
                        lastHeight = height;

                        if (firstLayout) {
                            firstLayout = false;
                            onFirstLayout();
                        } else {
                            onLayoutChanged();
                        }
                    }
                }
            };

            containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            String canonicalName = getClass().getCanonicalName();
            Log.d("No Container layout", canonicalName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener sits on the window's observer, so it goes with the view it measures.
        if (containerLayout != null) {
            containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (soundPlayer != null) {
            soundPlayer.cancelAll();
        }
        SoundPlayer.instance.stopAll(results);
    }

    public void onContainerReady() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    public void onSaveState(Bundle outState) {
    }

    public void onLayoutChanged() {

    }

    public void onFirstLayout() {

    }

    public long playWordsNow(String... words) {
        return playWords(0, words);
    }

    /**
     * Words play back to back: each is posted at the running offset, which then grows by that
     * word's duration. A word whose parsed value is above 101 is not played but is added as a gap,
     * so ("hai", "500", "ba") posts ba 500 after hai ends. Null or empty words are skipped.
     */
    public long playWords(long startTimeOffset, String... words) {
        long offset = startTimeOffset;
        for (String word : words) {
            if (word == null || word.length() == 0)
                continue;

            long duration;
            int number = StringUtils.parseIntOrZero(word);

            if (number == 0 || number <= 101) {
                duration = playWord(word, offset);
            } else {
                duration = number;
            }
            offset += duration;
        }

        return offset - startTimeOffset;
    }

    /**
     * Values from 0 to 99 play as one clip from quicknumber/; other values are spelled by
     * numberToWords, and each token also plays from that folder.
     */
    public long speakNumberQuick(int number, long startTimeOffset) {

        if (number >= 0 && number < 100) {
            return playQuickNumber(String.valueOf(number), startTimeOffset);
        }
        String[] words = numberToWords(number);
        return playQuickWords(startTimeOffset, words);
    }

    /**
     * Values from 0 to 99 play as one clip named by the digits, so 42 plays "42"; other values are
     * spelled out and chained through playWords.
     */
    public long speakNumber(int number, long startTimeOffset) {

        if (number >= 0 && number < 100) {
            return playWord(String.valueOf(number), startTimeOffset);
        }
        String[] words = numberToWords(number);
        return playWords(startTimeOffset, words);
    }

    public long speakNumberNow(int number) {
        return speakNumber(number, 0);
    }

    /**
     * The task is only posted; its duration is returned at once so the caller can place the next
     * word.
     */
    public long playWord(final String word, long offset) {
        soundPlayer.postDelayed(new PlayWordTask(this, word), offset);
        return getAudioDuration(word);
    }

    public long playQuickNumber(String word, long offset) {

        soundPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String quickNumPath = "quicknumber/";
                Integer result = SoundPlayer.instance.playSound(quickNumPath + word);
                results.add(result);
            }
        }, offset);


        return getAudioDuration("quicknumber/" + word);
    }

    /**
     * Uses the same gap rule as playWords: a parsed value above 101 adds that amount of silence
     * instead of a clip.
     */
    public long playQuickWords(long startTime, String... words) {
        long offset = startTime;

        for (String word : words) {
            if (word == null || word.length() == 0)
                continue;

            int number = StringUtils.parseIntOrZero(word);

            if (number == 0 || number <= 101) {
                offset += playQuickNumber(word, offset);
            } else {
                offset += number;
            }
        }

        return offset - startTime;
    }

    /**
     * Tries the profile's language folder first, then the bare name: for language L and word 50,
     * it asks for L/50.mp3, then for 50.mp3 if that gives 0 or less.
     */
    public long getAudioDuration(String word) {
        AppStore appStore = AppStore.INSTANCE;
        final String ext = ".mp3";
        String sound = appStore.profile.getLanguage() + "/" + word + ext;
        SoundPlayer player = SoundPlayer.instance;

        int duration = player.getDuration(sound);
        if (duration > 0) {

            return duration;
        }

        return player.getDuration(word + ext);
    }

    /**
     * Builds Vietnamese words from the most to the least significant digit, then rewrites pairs
     * into clip names. Before normalization, 250 gives "hai trăm năm mươi", which becomes "hai
     * trăm 50", and 115 gives "một trăm mười lăm", which becomes "mot2 trăm 15".
     */
    public String[] numberToWords(int number) {
        String result = "";

        float val = number;

        try {
            int n1 = Math.round(val);
            String[] bangso = new String[]{"không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín"};
            String[] dvisan = new String[]{"linh", "mốt", "", "", "", "lăm"};
            String[] hvisan = new String[]{"", "mươi", "trăm", "nghìn", "", "", "triệu", "", "", "tỷ", "", "", "nghìn", "", "", "triệu"}; // duvi, muoi, tram, nghin, trieu, ty, nghin, trieu
            String So = n1 + "";
            int dodai = So.length();
            // Digits are stored in reverse so that index j is the power of ten: 250 becomes [0, 5,
            // 2].
            int[] chuoiso = new int[dodai];
            for (int i = 0; i < dodai; i++) {
                // For a negative number, parseInt fails on the '-' sign, so the catch leaves
                // result empty.
                chuoiso[dodai - 1 - i] = Integer.parseInt(So.substring(i, i + 1));
            }
            int i = dodai - 1;
            // j % 3 gives a digit's role inside its three-digit group: 2 is hundreds, 1 is tens
            // and 0 is units, and at units hvisan[j] adds the group word.
            for (int j = i; j >= 0; j--) {
                if (j % 3 == 2) {
                    if (chuoiso[j] == 0 && chuoiso[j - 1] == 0 && chuoiso[j - 2] == 0) {
                        continue;
                    } else {
                        result += " " + bangso[chuoiso[j]] + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                    }
                } else if (j % 3 == 1) {
                    // A zero tens digit is silent if the units digit is also zero; otherwise it
                    // says linh, as in 105 → "một trăm linh năm".
                    if (chuoiso[j] == 0) {
                        if (chuoiso[j - 1] == 0) {
                            continue;
                        }
                        result = result + " " + dvisan[chuoiso[j]];
                    } else if (chuoiso[j] == 1) {
                        result = result + " " + "mười";
                    } else {
                        result += " " + bangso[chuoiso[j]] + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                    }
                } else {
                    if (j != i) {
                        if (chuoiso[j] == 0) {
                            // Zero units add only the group word, unless the whole group is zero;
                            // the j + 2 ≤ i check covers a short top group, as in 10000 → "mười
                            // nghìn".
                            if (j + 2 <= i && chuoiso[j + 2] == 0 && chuoiso[j + 1] == 0) {
                                continue;
                            }
                            result = result + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                        } else if (chuoiso[j] == 1) {
                            // A units digit of 1 says mốt after a tens digit from 2 to 9, and một
                            // otherwise: 121 → "một trăm hai mươi mốt".
                            result = result + " " + (chuoiso[j + 1] != 1 && chuoiso[j + 1] != 0 ? dvisan[chuoiso[j]] : bangso[chuoiso[j]]);
                            result = result + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                        } else if (chuoiso[j] == 5 && chuoiso[j + 1] != 0) {
                            result += " " + dvisan[chuoiso[j]] + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                        } else {
                            result += " " + bangso[chuoiso[j]] + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                        }
                    } else {
                        result += " " + bangso[chuoiso[j]] + " " + (j % 3 == 0 ? hvisan[j] : hvisan[j % 3]);
                    }
                }
            }
            result = result.trim();
            result = result.replace("mười một", "11");
            result = result.replace("mười hai", "12");
            result = result.replace("mười ba", "13");
            result = result.replace("mười bốn", "14");
            result = result.replace("mười lăm", "15");
            result = result.replace("mười sáu", "16");
            result = result.replace("mười bảy", "17");
            result = result.replace("mười tám", "18");
            result = result.replace("mười chín", "19");
            result = result.replace("lẻ,", "lẻ");

            result = result.replace("mươi,", "mươi");
            result = result.replace("trăm,", "trăm");
            result = result.replace("mười,", "mười");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // phoneme đặc biệt
        result = result.toLowerCase();
        // Tens pairs become numerals such as 50, which the players treat as single clips because
        // they are at most 101.
        result = result.replace("hai mươi", "20");
        result = result.replace("ba mươi", "30");
        result = result.replace("bốn mươi", "40");
        result = result.replace("năm mươi", "50");
        result = result.replace("sáu mươi", "60");
        result = result.replace("bảy mươi", "70");
        result = result.replace("tám mươi", "80");
        result = result.replace("chín mươi", "90");
        // Runs after the teen replacements; if it ran earlier, it would break "mười một" and the
        // other teen pairs before they became 11–19.
        result = result.replace("một", "mot2");
        result = result.replace("mười", "muoi2");

        result = TextNormalizer.normalize(result).trim();
        String[] words = result.split(" ");

        return words;
    }

}
