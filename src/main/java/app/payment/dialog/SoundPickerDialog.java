/*
 * Shows a volume popup for the music stream. The seek bar's range is the stream's maximum and it
 * starts at the current level. Dragging sets the system volume and switches the thumb among three
 * icons using 50% and 80% thresholds. onResume and onPause attach and remove a VolumeMonitor
 * observer on system settings, with this dialog as its listener. showIfLowVolume opens the dialog
 * as non-cancelable when the volume is under half.
 */
package app.payment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.backend.VolumeMonitor;

import com.obrivio.math.soroban.R;

public class SoundPickerDialog extends PopupDialog implements View.OnClickListener, VolumeMonitor.VolumeListener {

    /**
     * currentVolume holds the latest level: the stream volume at creation, then the seek bar
     * position.
     */
    public int currentVolume;
    public SeekBar volumeSeekBar;
    public Drawable volumeLowIcon;
    public Drawable volumeMidIcon;
    public Drawable volumeHighIcon;
    public Drawable currentIcon;

    public VolumeMonitor volumeMonitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_sound_picker, container, false);
        // Clicks on the root view go to onClick, which dismisses the dialog for views with no id.
        view.setOnClickListener(this);

        TextView nameTextView  = view.findViewById(R.id.text_name);
        TextView descTextView  = view.findViewById(R.id.text_desc);
        volumeSeekBar = view.findViewById(R.id.seek_bar);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(streamVolume);
        currentVolume = streamVolume;

        volumeLowIcon = getResources().getDrawable(R.drawable.volume1);
        volumeMidIcon = getResources().getDrawable(R.drawable.volume2);
        volumeHighIcon = getResources().getDrawable(R.drawable.volume3);
        // With integer thresholds and a maximum of 15, the cut-offs are 7 and 12: levels 0 to 6
        // show the low icon, 7 to 11 the mid icon, and 12 to 15 the high icon.
        currentIcon = (this.currentVolume < 50 * maxVolume / 100)
                ? volumeLowIcon
                : (this.currentVolume < 80 * maxVolume / 100) ? volumeMidIcon : volumeHighIcon;

        this.setCancelable(true);
        volumeSeekBar.setThumb(currentIcon);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Activity activity = getActivity();
                // The listener can fire after the dialog is detached, so it returns when there is
                // no activity.
                if (activity == null)
                    return;

                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = seekBar.getProgress();
                currentVolume = seekBar.getProgress();
                // The progress value is used directly as the volume because the bar's maximum
                // equals the stream maximum. Flags 0 means no system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                Drawable newIcon = (currentVolume < 50 * maxVolume / 100)
                        ? volumeLowIcon
                        : (currentVolume < 80 * maxVolume / 100) ? volumeMidIcon : volumeHighIcon;
                // Any slider change makes the dialog cancelable again, even after showIfLowVolume
                // has made it non-cancelable.
                setCancelable(true);
                // The thumb is replaced only when the level moves into a different icon band.
                if (newIcon != currentIcon) {
                    currentIcon = newIcon;
                    seekBar.setThumb(newIcon);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        View popupbg = view.findViewById(R.id.popupbg);
        popupbg.setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        VolumeMonitor monitor = volumeMonitor;
        // Unregister and clear the observer so the next onResume() starts from an empty slot.
        if (monitor != null && monitor.volumeObserver != null) {
            // The content observer is removed before the field is cleared.
            monitor.context.getContentResolver().unregisterContentObserver(monitor.volumeObserver);
            monitor.volumeObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The monitor is built once and reused. Each onResume() attaches a fresh observer, so
        // onPause() must run before the next onResume().
        if (volumeMonitor == null) {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;

            volumeMonitor = new VolumeMonitor(activity);
        }
        // watch the system settings for volume changes
        VolumeMonitor monitor = volumeMonitor;
        Handler handler = new Handler();
        // The observer is registered with descendants included on Settings.System.CONTENT_URI, and
        // calls back on the handler of the thread running onResume.
        monitor.volumeObserver = monitor.new VolumeObserver(handler, monitor.audioManager, AudioManager.STREAM_MUSIC, this);
        monitor.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, monitor.volumeObserver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only a view with no id takes this branch, and only while the dialog is cancelable.
        if (id == View.NO_ID) {
            if (isCancelable())
                dismiss();
        }
    }

    public static void showIfLowVolume(FragmentActivity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The same 50% cut-off as the low icon applies here; with a maximum of 15, levels below 7
        // open the dialog.
        if (currentVolume < 50 * maxVolume / 100) {
            SoundPickerDialog fragment = new SoundPickerDialog();
            try {
                fragment.show(activity.getSupportFragmentManager(), "sound_fragment");
                // The dialog is non-cancelable until the slider moves. Any exception from show is
                // swallowed, and the dialog is then not shown.
                fragment.setCancelable(false);
            } catch (Exception e) {

            }
        }
    }
}
