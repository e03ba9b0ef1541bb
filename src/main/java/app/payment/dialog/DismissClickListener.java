/*
 * Click handler that closes the NeedBuyDialog it was built with by calling that dialog's
 * dismissSafely.
 */
package app.payment.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final NeedBuyDialog owner;

    public DismissClickListener(NeedBuyDialog needBuyDialog) {
        this.owner = needBuyDialog;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dismissSafely();
    }
}
