/*
 * Opens the Android developer settings screen when the message dialog is confirmed, using the
 * activity passed at construction; result callbacks are ignored.
 */
package app.listeners;

import android.content.Intent;
import android.provider.Settings;

import app.payment.dialog.MessageDialog;

import com.obrivio.math.soroban.activity.MainActivity;

/**
 * Config the listener to open the Android developer settings.
 *
 */
public class DevSettingsListener implements MessageDialog.MessageDialogListener {

    public DevSettingsListener(MainActivity activity) {
        this.activity = activity;
    }
    
    private final MainActivity activity;

    @Override
    public void onConfirm() {
        // Any exception while starting the screen, such as no activity handling the action, is
        // swallowed, so confirming then does nothing.
        try {
            this.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (Exception e) {
            
        }
        
    }

    @Override
    public void onResult(int whichButton) {

    }
}
