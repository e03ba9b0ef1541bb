/*
 * Keeps the billing state of one product type: the SKUs to load, the last loaded product and a
 * checkout bound to the activity of the latest purchase. hasPurchases and isPurchased read
 * product, so both answer false until an inventory load has set it. The host activity has to
 * forward onActivityResult here so the purchase result reaches that checkout.
 */
package app.backend;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.UiCheckout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * One product type of Google Play billing, on the Checkout library. MyApplication connects IN_APP's
 * billing and loads its inventory; BillingListener stores the loaded product and notifies observers.
 */
public class PurchaseManager extends Observable {
    public static final PurchaseManager IN_APP = new PurchaseManager(ProductTypes.IN_APP);
    /**
     * INSTANCE is the same object as IN_APP, not a third manager.
     */
    public static final PurchaseManager INSTANCE = IN_APP;
    public static final PurchaseManager SUBS = new PurchaseManager(ProductTypes.SUBSCRIPTION);

    public final String itemType;
    public final String className = "PurchaseManager";
    public List<String> productIds = new ArrayList<>();
    public boolean ready;
    public boolean setupDone;
    public BillingListener listener;
    public Billing billing;
    public Checkout checkout;
    public Inventory.Product product;
    public UiCheckout billingClient;
    public FragmentActivity boundActivity;

    public PurchaseManager(String itemType) {
        this.itemType = itemType;
    }

    public static void notifyChanged(PurchaseManager manager) {
        // Only marks the manager changed; observers hear of it on a later notifyObservers call.
        manager.setChanged();
    }

    public void reloadInventory() {
        // Asks for all purchases and the productIds SKUs of this type, and hands the result to
        // listener.
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases().loadSkus(itemType, productIds), listener);
    }

    public boolean hasPurchases() {
        return product != null && !product.getPurchases().isEmpty();
    }

    public boolean isPurchased(String sku) {
        return product != null && product.isPurchased(sku);
    }

    public boolean isActive(Purchase purchase) {
        return purchase.state == Purchase.State.PURCHASED;
    }

    // The purchase runs on the app's one billing connection, which MyApplication gives IN_APP.
    public void launchPurchaseFlow(String sku, FragmentActivity activity) {
        // SUBS uses IN_APP's billing too, and each call replaces the checkout and activity of the
        // last one.
        billingClient = Checkout.forActivity(activity, IN_APP.billing);
        boundActivity = activity;
        billingClient.start();
        billingClient.startPurchaseFlow(itemType, sku, null, new EmptyRequestListener<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // A success reloads IN_APP's inventory even when this manager is SUBS.
                IN_APP.reloadInventory();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until a purchase flow starts there is no checkout, so results are dropped.
        if (billingClient != null) {
            billingClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
