package app.backend;

import android.util.Log;

import k.a.a.a.e0;

public class BillingListener implements k.a.a.a.x.a {
    public final PurchaseManager store;

    public BillingListener(PurchaseManager store) {
        this.store = store;
    }

    @Override // k.a.a.a.x.a
    public void a(k.a.a.a.x.c_2 products) {
        if (products == null) {
            return;
        }
        PurchaseManager manager = this.store;
        String itemType = manager.itemType;
        e0.a.contains(itemType);
        manager.inventory = products.b.get(itemType);
        PurchaseManager current = this.store;
        boolean hasSkus = false;
        if (current.inventory != null) {
            Log.i(current.className, new StringBuilder("skus: ").append(this.store.inventory.a()).toString());
            PurchaseManager target = this.store;
            if (target.inventory.a() != null && this.store.inventory.a().size() > 0) {
                hasSkus = true;
            }
            target.setupDone = hasSkus;
            PurchaseManager.notifyChanged(this.store);
            this.store.notifyObservers();
            return;
        }
        Log.i(current.className, "xxx");
        this.store.setupDone = false;
    }
}
