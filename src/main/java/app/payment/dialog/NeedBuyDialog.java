/*
 * Prompts the user to buy. It inflates the need-buy layout, gives the buy, activation-code and
 * later buttons press feedback, and gives each of them a listener that receives this dialog. It
 * then plays the register sound. The activation-code button is shown only when AppSettings reports
 * Vietnam.
 */
package app.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backend.AppSettings;
import app.touch.TouchFeedback;

import com.obrivio.math.soroban.R;

public class NeedBuyDialog extends PopupDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_payment_need_buy, container, false);
        // setupClickListeners runs before the three button listeners are set, so
        // setOnClickListener below replaces anything it attached to those buttons.
        setupClickListeners(view);

        View btnBuy = view.findViewById(R.id.btn_buy);
        View btnEnterCode = view.findViewById(R.id.btn_activation);
        View btnDismiss = view.findViewById(R.id.btn_later);

        TouchFeedback.attachPressFeedbackAll(btnDismiss, btnBuy, btnEnterCode);

        btnBuy.setOnClickListener(new PaymentClickListener(NeedBuyDialog.this));
        btnEnterCode.setOnClickListener(new EnterCodeClickListener(NeedBuyDialog.this));
        btnDismiss.setOnClickListener(new DismissClickListener(NeedBuyDialog.this));
        if(!AppSettings.INSTANCE.isVietnam())
            view.findViewById(R.id.btn_activation).setVisibility(View.GONE);

        playSounds("register");
        return view;
    }
}
