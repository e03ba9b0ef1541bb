package app.payment.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrivio.math.soroban.R;

import app.backend.AppUtils;
import app.backend.DelayedTaskQueue;
import app.backend.SoundPlayer;
import app.backend.StringUtils;
import app.backend.AppStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base for full-screen popups. It owns a task queue and the ids of sounds it started, so both can
 * be stopped together, and it tracks shown instances in openDialogs.
 */
public class PopupDialog extends d.k.a.c_2
{
    public interface DismissListener
    {
        void onDismiss();
    }

    public List<Integer> soundIds;
    public boolean busy;
    public DelayedTaskQueue scheduler;
    public DismissListener dismissListener;
    /**
     * Added to only in show and removed from only in dismissSafely. Dialogs closed any other way
     * stay listed.
     */
    public static List<PopupDialog> openDialogs = new ArrayList<>();

    @Override
    public void H(Bundle savedInstanceState)
    {
        super.H(savedInstanceState);
        // playSound depends on both of these, so it must not run before this point.
        this.scheduler = new DelayedTaskQueue();
        this.soundIds = new ArrayList<>();
    }

    @Override
    public void J() {
        this.D = true;
        // Pending sound tasks are cancelled first, so none starts after the playing sounds are
        // stopped.
        if (this.scheduler != null) {
            this.scheduler.cancelAll();
        }
        SoundPlayer.instance.stopAll(this.soundIds);
    }

    @Override
    public void O() {
        this.D = true;
    }

    @Override
    public void P() {
        this.D = true;
    }

    @Override
    public void R() {
        this.D = true;
        if (this.c0 != null) {
            this.d0 = false;
            this.c0.show();
        }
        if (this.c0 != null) {
            // -1 is MATCH_PARENT and ColorDrawable(0) is transparent, so the window fills the
            // screen with no backing color.
            this.c0.getWindow().setLayout(-1, -1);
            this.c0.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public void T(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.D = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!this.d0) {
            k0(true, true);
        }
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    public void dismissSafely() {
        // An IllegalStateException here is ignored. The dialog then stays in openDialogs, because
        // removal comes after.
        try {
            k0(false, false);
            openDialogs.remove(this);
        } catch (IllegalStateException e) {
        }
    }

    public void hideKeyboard(EditText editText) {
        Random random = AppUtils.random;
        ((InputMethodManager) editText.getContext().getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Returns the duration at once, while the sound itself starts after the delay. The file under
     * the audio path is tried first, and the bare name is used when that gives no positive
     * duration.
     */
    public long playSound(final String soundName, long delay) {
        this.scheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundIds.add(SoundPlayer.instance.playSound(soundName));
            }
        }, delay);
        String fileUri = AppStore.INSTANCE.profile.getLanguage() + "/" + soundName + ".mp3";
        int duration = SoundPlayer.instance.getDuration(fileUri);
        if (duration > 0) {
            return (long) duration;
        }
        return (long) SoundPlayer.instance.getDuration(soundName + ".mp3");
    }

    // Numeric entries above 101 are pauses in milliseconds; other entries are sound names
    public long playSounds(String... soundNames) {
        long totalDuration = 0;
        for (String soundName : soundNames) {
            // Null and empty entries are skipped.
            if (soundName != null && soundName.length() != 0) {
                int intOrZero = StringUtils.parseIntOrZero(soundName);
                // Non-numeric entries, and numbers up to 101 including negatives, are played as
                // sound names. For example, ("hi", "500", "bye") starts "bye" at the duration of
                // "hi" plus 500.
                if (intOrZero == 0 || intOrZero <= 101) {
                    totalDuration += playSound(soundName, totalDuration);
                } else {
                    totalDuration += (long) intOrZero;
                }
            }
        }
        return totalDuration - 0;
    }

    public void setupClickListeners(View rootView) {
        // The empty listener consumes taps on the panel, so only taps outside it reach the root's
        // dismiss handler.
        rootView.findViewById(R.id.popupbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Z) {
                    dismissSafely();
                }
            }
        });
    }

    /**
     * A null manager is ignored. If the commit throws IllegalStateException, the dialog is not
     * added to openDialogs.
     */
    public void show(d.k.a.i_2 manager, String tag) {
        if (manager != null) {
            try {
                this.e0 = false;
                this.f0 = true;
                d.k.a.j_2 fragmentManager = (d.k.a.j_2) manager;
                d.k.a.a backStackRecord = new d.k.a.a(fragmentManager);
                backStackRecord.e(0, this, tag, 1);
                backStackRecord.c();
                openDialogs.add(this);
            } catch (IllegalStateException e) {
            }
        }
    }
}
