/*
 * On click, opens a new ActivationDialog through the owning NeedBuyDialog's fragment manager,
 * under the tag "enter code dialog". Before showing it, the code sets the activation dialog's
 * listener to a PaymentDialogCallbackHolder that wraps the owner.
 */
package app.payment.dialog;

import android.view.View;

public final class EnterCodeClickListener implements View.OnClickListener {
    public final NeedBuyDialog owner;

    public EnterCodeClickListener(NeedBuyDialog needBuyDialog) {
        this.owner = needBuyDialog;
    }

    @Override
    public final void onClick(View view) {
        NeedBuyDialog needBuyDialog = this.owner;
        ActivationDialog activationDialog = new ActivationDialog();
        activationDialog.listener = new PaymentDialogCallbackHolder(needBuyDialog);
        activationDialog.show(needBuyDialog.getFragmentManager(), "enter code dialog");
    }
}
