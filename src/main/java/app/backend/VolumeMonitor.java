/*
 * Watches a system audio stream's volume and keeps a sound dialog's slider in step. VolumeObserver
 * records the stream's volume when it is built and reads it again on each content change. Only
 * when the volume differs from the last value seen does it touch the slider, and it skips
 * setProgress when the slider already shows that value.
 */
package app.backend;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import app.payment.dialog.SoundPickerDialog;

public class VolumeMonitor {

    public final Context context;
    public final AudioManager audioManager;
    public VolumeObserver volumeObserver;

    public VolumeMonitor(Context context) {
        this.context = context;
        // Obtained once from the context's audio system service.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A marker type with no methods. onChange casts the listener to SoundPickerDialog, so the
     * listener passed in must be one.
     */
    public interface VolumeListener {
    }
    public class VolumeObserver extends ContentObserver {

        public final VolumeListener listener;
        public final AudioManager audioManager;
        public final int streamType;
        /**
         * The last volume seen, so notifications that bring no change do nothing.
         */
        public int lastVolume;

        public VolumeObserver(Handler handler, AudioManager audio, int streamType, VolumeListener listener) {
            super(handler);
            this.audioManager = audio;
            this.streamType = streamType;
            this.listener = listener;
            this.lastVolume = audio.getStreamVolume(streamType);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Does nothing when the audio manager or the listener is null.
            if (audioManager != null && listener != null) {
                audioManager.getStreamMaxVolume(streamType);
                int currentVolume = audioManager.getStreamVolume(streamType);
                if (currentVolume != lastVolume) {
                    lastVolume = currentVolume;
                    // Keep the dialog's volume slider in sync with the system volume.
                    SoundPickerDialog dialog = (SoundPickerDialog) listener;
                    // Skips the update when the slider already shows this volume.
                    if (currentVolume != dialog.volumeSeekBar.getProgress()) {
                        dialog.volumeSeekBar.setProgress(currentVolume);
                    }
                }
            }
        }
    }
}
