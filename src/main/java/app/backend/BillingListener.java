/*
 * Receives the loaded product inventory for a PurchaseManager and stores the product for the
 * manager's itemType. It marks setup done only when that product lists at least one SKU, and then
 * notifies observers.
 */
package app.backend;

import android.util.Log;

import org.solovyev.android.checkout.Inventory;

public class BillingListener implements Inventory.Callback {
    public final PurchaseManager store;

    public BillingListener(PurchaseManager store) {
        this.store = store;
    }

    @Override
    public void onLoaded(Inventory.Products products) {
        // A null result leaves the manager unchanged, including setupDone.
        if (products == null) {
            return;
        }
        PurchaseManager manager = this.store;
        String itemType = manager.itemType;
        manager.product = products.get(itemType);
        PurchaseManager current = this.store;
        boolean hasSkus = false;
        if (current.product != null) {
            Log.i(current.className, new StringBuilder("skus: ").append(this.store.product.getSkus()).toString());
            PurchaseManager target = this.store;
            // An empty SKU list still notifies observers, but with setupDone false.
            if (target.product.getSkus() != null && this.store.product.getSkus().size() > 0) {
                hasSkus = true;
            }
            target.setupDone = hasSkus;
            PurchaseManager.notifyChanged(this.store);
            this.store.notifyObservers();
            return;
        }
        Log.i(current.className, "xxx");
        // When there is no product of this type, setupDone is cleared and, unlike the branch
        // above, no observers are told.
        this.store.setupDone = false;
    }
}
