/*
 * Handles the server reply to an activation-code unlock request started by ActivationDialog.
 * Either way the loading dialog is dismissed first, and an activate event tagged with method
 * "code" is logged. On error a message dialog shows the server's text. On success the code is
 * saved to AppSettings and shared preferences, and the reply is parsed as an Entitlement that sets
 * the expiry. An optional gift-info dialog may run before the success dialog, and dismissing the
 * success dialog closes both the activation dialog and the payment fragment behind it.
 */
package app.payment.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.obrivio.math.soroban.R;

import java.util.Date;

import app.backend.ApiRequest;
import app.backend.AppSettings;
import app.backend.EventLogger;
import app.backend.JsonHelper;
import app.backend.StringUtils;
import app.course.model.Entitlement;
import app.course.model.EventParam;
import app.course.model.EventType;

public class ActivationCallback implements ApiRequest.ResponseCallback {
	public final ActivationDialog owner;
	public final LoadingDialog loadingDialog;
	/**
	 * The code as the user typed it, kept so it is stored only once the server accepts it.
	 */
	public final String code;

	public ActivationCallback(ActivationDialog dialog, LoadingDialog loadingDialog, String code) {
		this.owner = dialog;
		this.loadingDialog = loadingDialog;
		this.code = code;
	}
	@Override
	public void onError(int errorCode, String message) {
		loadingDialog.dismissSafely();
		// The owner may already be detached when the reply arrives; then no dialog is shown, but
		// the failure is still logged.
		if (owner.getActivity() != null) {
			final MessageDialog errorDialog = new MessageDialog();
			errorDialog.setLogoResource(R.drawable.icon_alert);
			errorDialog.title = "Lỗi";
			errorDialog.description = message;
			errorDialog.showConfirm = false;
			errorDialog.show(owner.getActivity().getSupportFragmentManager(), "dialog_error");
		}
		Bundle bundle = new Bundle();
		bundle.putString(EventParam.activationMethod.toString(), "code");
		bundle.putBoolean(EventParam.success.toString(), false);
		EventLogger.instance.logBundle(EventType.activate.toString(), bundle);
	}

	@Override
	public void onSuccess(String responseText) {
		loadingDialog.dismissSafely();

		final AppSettings inst = AppSettings.INSTANCE;
		inst.setOutAppFull(true);
		inst.activateCode = code;
		// commit writes synchronously, and it runs before parsing, so the code stays saved even if
		// the reply later fails to parse.
		final SharedPreferences.Editor editor = inst.getEditor();
		editor.putString("activate_code", code);
		editor.commit();
		final Entitlement entitlement = JsonHelper.getInstance().fromJson(responseText, Entitlement.class);
		inst.setOutAppFull(true);
		// An entitlement with id "full" gets the fixed Date(-1) as its expiry; any other id uses
		// expiresAt as epoch milliseconds.
		if (StringUtils.equals(entitlement.id, "full")) {
			inst.setExpiresAt(new Date(-1));
		} else {
			inst.setExpiresAt(new Date(entitlement.expiresAt));
		}
		// With unlockGift the success dialog waits until the update-info dialog, which also
		// receives the code, is dismissed.
		if (entitlement.unlockGift) {
			final UpdateInfoDialog updateDialog = new UpdateInfoDialog();
			updateDialog.activateCode = code;
			updateDialog.dismissListener = new PopupDialog.DismissListener() {
				@Override
				public void onDismiss() {
					showSuccess(entitlement);
				}
			};
			updateDialog.show(owner.getActivity().getSupportFragmentManager(), "dialog_update_info");
		} else {
			showSuccess(entitlement);
		}

	}

	public final void showSuccess(Entitlement entitlement) {
		final PaymentSuccessDialog completeDialog = new PaymentSuccessDialog();
		completeDialog.subscription = entitlement;
		// Without an activity nothing is shown, yet the success event below is still logged.
		if (owner.getActivity() != null) {
			completeDialog.show(owner.getActivity().getSupportFragmentManager(), "comptete");
			completeDialog.dismissListener = new PopupDialog.DismissListener() {
				@Override
				public void onDismiss() {
					// owner.listener must be a PaymentDialogCallbackHolder, or this cast throws.
					if (owner.listener != null) {
						((PaymentDialogCallbackHolder) owner.listener).fragment.dismissSafely();
					}
					owner.dismissSafely();
				}
			};
		}
		Bundle bundle = new Bundle();
		bundle.putString(EventParam.activationMethod.toString(), "code");
		bundle.putBoolean(EventParam.success.toString(), true);
		EventLogger.instance.logBundle(EventType.activate.toString(), bundle);
	}
}
