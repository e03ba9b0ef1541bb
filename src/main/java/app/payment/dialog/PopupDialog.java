/*
 * Base full-screen dialog fragment that ties sounds and delayed work to the dialog's lifetime and
 * keeps shown instances in a shared static list. onCreate builds the scheduler and the list of
 * played sound ids. playSound and playSounds queue sounds on that scheduler and return durations,
 * so callers can chain their timing. onDestroy cancels queued work, stops the collected sounds and
 * drops the dialog from openDialogs. Subclasses call setupClickListeners on their inflated view to
 * get tap-outside-to-dismiss behaviour.
 */
package app.payment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.obrivio.math.soroban.R;

import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.backend.AppStore;

import java.util.ArrayList;
import java.util.List;

public class PopupDialog extends DialogFragment
{
    public interface DismissListener
    {
        void onDismiss();
    }

    /**
     * Ids returned by SoundPlayer for sounds that playSound has started; onDestroy passes them to
     * stopAll.
     */
    public List<Integer> soundIds;
    /**
     * ResetBusyRunnable sets this back to false.
     */
    public boolean busy;
    /**
     * Created in onCreate, so playSound must not run before onCreate; cancelled in onDestroy.
     */
    public DelayedTaskQueue scheduler;
    /**
     * Called from onDismiss after the framework's own handling, when one is set.
     */
    public DismissListener dismissListener;
    /**
     * Added to in show, removed from in dismissSafely and, however the dialog closed, in onDestroy.
     */
    public static List<PopupDialog> openDialogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.scheduler = new DelayedTaskQueue();
        this.soundIds = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.scheduler != null) {
            // Cancelling pending tasks keeps sounds that playSound queued from starting after the
            // dialog is gone.
            this.scheduler.cancelAll();
        }
        SoundPlayer.instance.stopAll(this.soundIds);
        openDialogs.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // MATCH_PARENT both ways and a transparent background, so the window fills the
            // screen with no backing color.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    public void dismissSafely() {
        // An IllegalStateException here is ignored. The dialog then stays in openDialogs until it is
        // destroyed, because removal comes after.
        try {
            dismiss();
            openDialogs.remove(this);
        } catch (IllegalStateException e) {
        }
    }

    public void hideKeyboard(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Schedules soundName to play after delay ms and returns its length without waiting for it.
     * The length is looked up first under the profile's language folder. For example, language
     * "en" and name "ok" give "en/ok.mp3", and the lookup falls back to "ok.mp3" when that result
     * is not positive.
     */
    public long playSound(final String soundName, long delay) {
        this.scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The id is recorded only when the sound actually starts; sounds still queued are
                // dropped by cancelling the scheduler instead.
                soundIds.add(SoundPlayer.instance.playSound(soundName));
            }
        }, delay);
        String fileUri = AppStore.INSTANCE.profile.getLanguage() + "/" + soundName + ".mp3";
        int duration = SoundPlayer.instance.getDuration(fileUri);
        if (duration > 0) {
            return duration;
        }
        return SoundPlayer.instance.getDuration(soundName + ".mp3");
    }

    // Numeric entries above 101 are pauses in milliseconds; other entries are sound names
    public long playSounds(String... soundNames) {
        // Each sound is delayed by the running total, so entries play one after another. For ("a",
        // "500", "b"), where a lasts 800 ms: a starts at 0 and the total becomes 800, the pause
        // raises it to 1300, and b starts at 1300. The return value is 1300 plus b's length. Null
        // and empty entries are skipped.
        long totalDuration = 0;
        for (String soundName : soundNames) {
            if (soundName != null && soundName.length() != 0) {
                int intOrZero = StringUtils.parseIntOrZero(soundName);
                // Any value up to 101, zero included, takes the sound branch, so a numeric entry
                // such as "50" is played as a sound name rather than treated as a pause.
                if (intOrZero == 0 || intOrZero <= 101) {
                    totalDuration += playSound(soundName, totalDuration);
                } else {
                    totalDuration += intOrZero;
                }
            }
        }
        return totalDuration;
    }

    public void setupClickListeners(View rootView) {
        // Taps on popupbg hit its empty listener and are consumed there. Only taps on the
        // surrounding root view dismiss the dialog, and only while it is cancelable.
        rootView.findViewById(R.id.popupbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable()) {
                    dismissSafely();
                }
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A null manager shows nothing. An IllegalStateException from the framework is swallowed,
        // and the dialog is then not added to openDialogs.
        if (manager != null) {
            try {
                super.show(manager, tag);
                openDialogs.add(this);
            } catch (IllegalStateException e) {
            }
        }
    }
}
