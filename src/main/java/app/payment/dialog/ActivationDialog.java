/*
 * Dialog where the user types an activation code; the activate button shows a loading dialog and
 * sends an "unlock" request built by ActivationRequest, and ActivationCallback handles the reply
 * and later dismisses this dialog.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrivio.math.soroban.R;

import app.backend.ApiRequest;
import app.touch.TouchFeedback;

public class ActivationDialog extends PopupDialog implements View.OnClickListener {
	public static interface  ActivationListener {

	}

	public EditText codeInput;
	/**
	 * Declares no methods; ActivationCallback casts it to PaymentDialogCallbackHolder to close the
	 * payment fragment after success.
	 */
	public ActivationListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_fragment_payment_enter_activation_code, container, false);

		codeInput = (EditText) v.findViewById(R.id.activation_code);
		View button = v.findViewById(R.id.button_activate);

		button.setOnClickListener(this);

		v.setOnClickListener(this);

		TouchFeedback.attachPressFeedback(button);

		return v;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.button_activate) {
			LoadingDialog loadingDialog = new LoadingDialog();
			loadingDialog.show(getActivity().getSupportFragmentManager(), "dialog_loading");
			String code = codeInput.getText().toString();

			ApiRequest.request("unlock", new ActivationRequest(this, code), new ActivationCallback(this, loadingDialog, code));
		} else if (id == R.id.btn_close || id == View.NO_ID) {
			dismissSafely();

		}
	}
}
