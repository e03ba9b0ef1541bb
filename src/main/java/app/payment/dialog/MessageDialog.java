/*
 * Alert popup whose text, labels, confirm visibility and logo are read from public fields when the
 * view is created, so they must be set before show. Confirm calls onConfirm, records result 1 and
 * dismisses; close records 0 and dismisses. onDismiss then reports the recorded result to the
 * listener.
 */
package app.payment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.math.soroban.R;

import app.touch.TouchFeedback;

public class MessageDialog extends PopupDialog implements View.OnClickListener {
	public static interface MessageDialogListener {
		void onConfirm();

		void onResult(int result);
	}

	public String title;
	public String description;

	public MessageDialogListener listener;
	public boolean showConfirm;
	/**
	 * Stays -1 when the dialog is dismissed by anything other than its two buttons, and that is
	 * the value onResult then receives.
	 */
	public int result = -1;
	public Button confirmButton;
	public Button closeButton;
	public TextView titleText;
	public TextView descText;
	public String confirmLabel = "Xác nhận";
	public String closeLabel = "Đóng";
	/**
	 * A value of 0 leaves the logo image as the layout defines it; any other value is set on the
	 * image and made visible.
	 */
	public int logoResId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dialog_message, container, false);
		confirmButton = v.findViewById(R.id.btn_confirm);
		closeButton = v.findViewById(R.id.btn_close);

		confirmButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		titleText = v.findViewById(R.id.text_title);
		descText = v.findViewById(R.id.text_desc);

		titleText.setText(title);
		descText.setText(description);
		confirmButton.setText(confirmLabel);
		closeButton.setText(closeLabel);

		confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);

		TouchFeedback.attachPressFeedbackAll(confirmButton, closeButton);
		setupClickListeners(v);

		if (logoResId != 0) {
			ImageView imageView = v.findViewById(R.id.logo_image);
			imageView.setImageResource(logoResId);
			imageView.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		if (id == R.id.btn_confirm) {
			result = 1;
			if (listener != null) {
				listener.onConfirm();
			}
			dismissSafely();
		}
		if (id == R.id.btn_close) {
			result = 0;
			dismissSafely();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal path, so the listener hears onResult after any dismissal,
		// following onConfirm when confirm was tapped.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public MessageDialog setLogoResource(int idLogo) {
		if (idLogo != R.drawable.icon_alert) {
			logoResId = idLogo;
		}
		return this;
	}

}
