/*
 * On click, shows a fresh PaymentDialog under the tag "payment dialog", using the fragment manager
 * of the NeedBuyDialog passed in.
 */
package app.payment.dialog;

import android.view.View;

public final class PaymentClickListener implements View.OnClickListener {
    public final NeedBuyDialog fragment;

    public PaymentClickListener(NeedBuyDialog needBuyDialog) {
        this.fragment = needBuyDialog;
    }

    @Override
    public final void onClick(View view) {
        new PaymentDialog().show(this.fragment.getFragmentManager(), "payment dialog");
    }
}
