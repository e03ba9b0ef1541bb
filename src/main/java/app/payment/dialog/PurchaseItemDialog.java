/*
 * Base for purchase dialogs: keeps the selected PurchaseItem across fragment recreation under the
 * key "defaultPurchaseItem", and holds a listener typed as the empty PurchaseListener, which
 * subclasses cast to ResultCallback to report completion.
 */
package app.payment.dialog;

import android.os.Bundle;

import app.course.model.PurchaseItem;

public class PurchaseItemDialog extends PopupDialog {
	public PurchaseItem purchaseItem;

	public interface PurchaseListener {

	}

	public interface ResultCallback extends PurchaseListener {
		void onResult();
	}

	public PurchaseListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			purchaseItem = savedInstanceState.getParcelable("defaultPurchaseItem");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("defaultPurchaseItem", purchaseItem);
	}
}
