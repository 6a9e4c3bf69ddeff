/*
 * Applies the result of an inventory query to the skin picker. For each purchasable SKU the
 * account owns, it marks that page's label as apply and records the purchase in the encrypted
 * store. A failed query changes nothing.
 */
package gears.widget.animclock.skiner;

import gears.widget.animclock.R;
import gears.widget.animclock.billing.BillingResult;
import gears.widget.animclock.billing.Inventory;
import gears.widget.animclock.billing.OnInventoryListener;
import gears.widget.animclock.billing.Purchase;
import gears.widget.animclock.helpers.Root;

class InventoryListener implements OnInventoryListener {
    final Skiner activity;

    InventoryListener(final Skiner activity) {
        this.activity = activity;
    }

    @Override  
    public void onInventoryReceived(final BillingResult result, final Inventory inventory) {
        // On failure the labels stay as onCreate built them from the encrypted store.
        if (result.isFailure()) return;
        for (int i = 0; i < activity.skuList.length; i++) {
            Purchase purchase = inventory.getPurchase(activity.skuList[i]);
            if (purchase != null) {
                // Purchasable pages follow the free ones, so with ownedCount 5 the SKU at index 1
                // belongs to page 6.
                int index = activity.ownedCount + i;
                // Only the label list changes here; the visible button text follows when
                // PageChangeListener next fires.
                activity.buttonLabels.set(index, activity.getString(R.string.apply));
                Root.putEncrypted(purchase.getSku(), "purchase");
            }
        }
    }
}
