/*
 * Implements the activation listener while holding a fixed reference to the NeedBuyDialog it was
 * created for.
 */
package app.payment.dialog;

public class PaymentDialogCallbackHolder implements ActivationDialog.ActivationListener{
    public final NeedBuyDialog fragment;

    public PaymentDialogCallbackHolder(NeedBuyDialog fragment) {
        this.fragment = fragment;
    }
}
