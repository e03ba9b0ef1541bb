/*
 * Handles the server's answer to an activation request: errors clear or expire the out-of-app
 * entitlement in AppSettings, and a success turns it on with the expiry from the parsed
 * Entitlement. ApiRequest calls both methods from onPostExecute, so the dialog in onError is shown
 * on the main thread, and each path ends by logging the "paid" event.
 */
package app.backend;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import app.course.model.Entitlement;
import app.payment.dialog.MessageDialog;

import java.util.Date;

public final class ActivationCallback implements ApiRequest.ResponseCallback {
    /**
     * Used only to get the fragment manager for the removal dialog.
     */
    public final FragmentActivity activity;

    public ActivationCallback(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public void onError(int code, String message) {
        // The activation code was removed from the app
        if (code == -1001) {
            AppSettings settings = AppSettings.INSTANCE;
            settings.setOutAppFull(false);
            settings.activateCode = null;
            // The pref is cleared with commit, which writes synchronously, so the removal is
            // stored before the dialog appears.
            SharedPreferences.Editor editor = settings.getEditor();
            editor.putString("activate_code", null);
            editor.commit();
            // Epoch 0 lies in the past, so the expiry check in ApiRequest.isPremium fails for it
            // as well.
            settings.setExpiresAt(new Date(0));
            MessageDialog dialog = new MessageDialog();
            dialog.title = "Chú ý";
            dialog.description = "Đã gỡ mã kích hoạt khỏi ứng dụng thành công!";
            dialog.closeLabel = "Đóng";
            dialog.showConfirm = false;
            dialog.show(this.activity.getSupportFragmentManager(), "info_dialog");
        }
        // The activation has expired: set the expiry to one day ago
        if (code == -1002) {
            AppSettings settings2 = AppSettings.INSTANCE;
            settings2.setOutAppFull(false);
            settings2.setExpiresAt(new Date(new Date().getTime() - 86400000));
        }
        // Runs for every error code, not just the two handled above; a -1 network failure, for
        // example, also logs paid=false.
        EventLogger.instance.logEvent("paid", "false");
    }

    @Override
    public void onSuccess(String str) {
        Entitlement entitlement = JsonHelper.getInstance().fromJson(str, Entitlement.class);
        AppSettings settings = AppSettings.INSTANCE;
        settings.setOutAppFull(true);
        String id = entitlement.id;
        long expiresAt = entitlement.expiresAt;
        // A "full" entitlement is stored with expiry -1, which ApiRequest.isPremium reads as never
        // expiring.
        if (StringUtils.equals(id, "full")) {
            expiresAt = -1;
        }
        settings.setExpiresAt(new Date(expiresAt));
        EventLogger.instance.logEvent("paid", "true");
    }
}
