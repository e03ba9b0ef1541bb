/*
 * Asks for a phone number and email address and posts them, with activateCode, to
 * device/unlockGift. The dialog cannot be cancelled by a back press or an outside touch. It closes
 * on a successful response, on the close button or on a positive click. requestInProgress blocks
 * repeated update taps: it is set on a tap and cleared by either response or by a timer after one
 * second, whichever comes first.
 */
package app.payment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;

import java.util.HashMap;

import app.backend.ApiRequest;

public class UpdateInfoDialog extends PopupDialog implements View.OnClickListener {

    public EditText phoneInput;
    public EditText emailInput;

    /**
     * Set by the caller before the update tap and sent unchanged as activate_code.
     */
    public String activateCode = "";
    public boolean requestInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fragment_payment_update_info, container, false);
        Button btnUpdate = (Button) view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        emailInput = view.findViewById(R.id.text_email);
        phoneInput = view.findViewById(R.id.text_phone);

        TouchFeedback.attachPressFeedback(btnUpdate);
        view.setOnClickListener(this);
        // popupbg's id matches no branch in onClick, so taps on the background are taken and
        // ignored.
        view.findViewById(R.id.popupbg).setOnClickListener(this);

        // Back presses and outside touches do nothing, so the paths in onClick are the only ways
        // the dialog closes.
        setCancelable(false);

        // Hints are set in code and override any the layout gives.
        phoneInput.setHint("phone");
        emailInput.setHint("email");

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_update) {
            // Ignores taps while a request is marked in progress.
            if (requestInProgress) return;

            final LoadingDialog loading = new LoadingDialog();
            requestInProgress = true;
            // Clears the flag after 1000 ms even if no response has come, so a tap after one
            // second can start a second request while the first is still pending.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInProgress = false;
                }
            }, 1000);

            loading.show(getActivity().getSupportFragmentManager(), "dialog_loading");

            ApiRequest.request(
                    "device/unlockGift",
                    new HashMap<String, String>() {
                        {
                            put("activate_code", activateCode);
                            put("email", emailInput.getText().toString());
                            put("phone", phoneInput.getText().toString());
                        }
                    },
                    new ApiRequest.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Cleared here too, so a quick error allows an immediate retry.
                            requestInProgress = false;
                            loading.dismissSafely();

                            MessageDialog alertDialog = new MessageDialog();
                            alertDialog.setLogoResource(R.drawable.icon_alert);
                            alertDialog.title = "Lỗi";
                            // The server's message is shown as it is.
                            alertDialog.description = message;
                            alertDialog.showConfirm = false;

                            alertDialog.show(getActivity().getSupportFragmentManager(), "dialog_error");
                        }

                        @Override
                        public void onSuccess(String data) {
                            requestInProgress = false;
                            loading.dismissSafely();
                            // On success the loading dialog and this dialog both close, and no
                            // message is shown.
                            dismissSafely();
                        }
                    }
            );
        }

        if (id == R.id.btn_close) {
            // Close waits 200 ms before dismissing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSafely();
                }
            }, 200);
        }

        // Dialog.BUTTON_POSITIVE is -1, equal to View.NO_ID, so a click on the root or another
        // listened view without an id also dismisses.
        if (id == Dialog.BUTTON_POSITIVE) {
            dismissSafely();
        }
    }

}
