/*
 * Form fields for the "unlock" request: the previously stored code (which may be null before any
 * activation), the new code, the device id, and the build's manufacturer and brand.
 */
package app.payment.dialog;

import android.os.Build;

import java.util.HashMap;

import app.backend.ApiRequest;
import app.backend.AppSettings;

public class ActivationRequest extends HashMap<String, String> {
	public final String activateCode;

	public ActivationRequest(ActivationDialog dialog, String activateCode) {
		this.activateCode = activateCode;
		put("old_activate_code", AppSettings.INSTANCE.activateCode);
		put("activate_code", activateCode);
		put("device", ApiRequest.deviceId());
		put("manufacturer", Build.MANUFACTURER);
		put("brand", Build.BRAND);
	}
}
